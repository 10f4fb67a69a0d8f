// Stand-in for Minecraft 1.21.1, not the game's code: a chat message on its way to one player.
package net.minecraft.network.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.server.level.ServerPlayer;

public interface OutgoingChatMessage {
    void sendToPlayer(ServerPlayer player, boolean filtered, ChatType.Bound boundType);

    static OutgoingChatMessage create(PlayerChatMessage message) {
        return new Player(message);
    }

    /** The local player's client gets the chat packet; any other player's screen is printed. */
    record Player(PlayerChatMessage message) implements OutgoingChatMessage {
        @Override
        public void sendToPlayer(ServerPlayer player, boolean filtered, ChatType.Bound boundType) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
                PlayerChatMessage sent = message.filter(filtered);
                mc.getConnection().handlePlayerChat(new ClientboundPlayerChatPacket(sent.sender(),
                        new SignedMessageBody.Packed(sent.signedContent()), sent.unsignedContent(), sent.filterMask(),
                        boundType));
            } else {
                System.out.println("[" + player.getGameProfile().getName() + " sees] "
                        + boundType.decorate(Component.literal(message.signedContent())).getString());
            }
        }
    }
}
