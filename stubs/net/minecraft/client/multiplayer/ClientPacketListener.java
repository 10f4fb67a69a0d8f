// Stand-in for Minecraft 1.21.1, not the game's code: the client's side of the connection. What it
// sends goes to the in-process server; the vanilla chat handlers print what the plain game shows.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInMixins;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final GameProfile localProfile;
    private final Map<UUID, PlayerInfo> playerInfo = new LinkedHashMap<>();

    /** Stand-in: connected to SERVER as the player of LOCALPROFILE. */
    public ClientPacketListener(MinecraftServer server, GameProfile localProfile) {
        this.server = server;
        this.localProfile = localProfile;
    }

    /**
     * This prints the text instead of adding it to the chat window, and it ignores the unsigned
     * content and filter mask, which the game applies first.
     */
    public void handlePlayerChat(ClientboundPlayerChatPacket packet) {
        if (StandInMixins.cancelled(this, "handlePlayerChat", packet)) return;
        String text = packet.chatType().decorate(Component.literal(packet.body().content())).getString();
        System.out.println("[vanilla chat] " + text);
    }

    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        if (StandInMixins.cancelled(this, "handleSystemChat", packet)) return;
        System.out.println((packet.overlay() ? "[vanilla action bar] " : "[vanilla chat] ") + packet.content().getString());
    }

    public void sendChat(String message) {
        server.receive(localProfile.getName() + " says: " + message);
    }

    public void sendCommand(String command) {
        server.receive(localProfile.getName() + " runs: /" + command);
    }

    /** Stand-in: the tab list gains a player, as the server's player info update does. */
    public void addPlayerInfo(GameProfile profile) {
        playerInfo.put(profile.getId(), new PlayerInfo(profile));
    }

    public PlayerInfo getPlayerInfo(UUID id) { return playerInfo.get(id); }

    public Collection<PlayerInfo> getOnlinePlayers() { return playerInfo.values(); }
}
