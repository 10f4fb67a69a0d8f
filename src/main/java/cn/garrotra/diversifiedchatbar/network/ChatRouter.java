package cn.garrotra.diversifiedchatbar.network;

import cn.garrotra.diversifiedchatbar.chat.ChatManager;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;

/**
 * Parses incoming chat packets and routes them to the appropriate channel
 * in {@link ChatManager} based on {@code ChatType} metadata.
 *
 * <h3>Routing</h3>
 * <ul>
 *   <li>{@code ChatType.MSG_COMMAND_INCOMING} → DM inbound</li>
 *   <li>{@code ChatType.MSG_COMMAND_OUTGOING} → ignored</li>
 *   <li>Other player chat types → Public (own messages skipped)</li>
 *   <li>System / game messages → System channel</li>
 * </ul>
 */
public class ChatRouter {

    // ---- player chat ----

    public static void routePlayerChat(ClientboundPlayerChatPacket packet) {
        // The bound chat type carries both the type checked below and the sender name used for
        // display.
        Holder<ChatType> chatType = packet.chatType().chatType();
        // The server's decorated text is shown where it sent one, and its filter mask hides what it
        // masks; a fully filtered message is not shown.
        String content = packet.filterMask().isEmpty() && packet.unsignedContent() != null
                ? packet.unsignedContent().getString() : packet.filterMask().apply(packet.body().content());
        if (content == null) return;

        // Determine the sender UUID.
        UUID sender = packet.sender();

        // Check if this is a DM (MsgCommand) or a public message.
        if (chatType.is(ChatType.MSG_COMMAND_INCOMING)) {
            // For incoming direct messages the sender's name comes from the bound chat type, not
            // from a UUID lookup.
            String name = packet.chatType().name().getString();
            ChatManager.getInstance().routeDmIn(name, content);
        } else if (chatType.is(ChatType.MSG_COMMAND_OUTGOING)) {
            // Outgoing DM echo — skipped.
            return;
        } else {
            // Public chat. Messages from our own player are skipped to avoid duplicates.
            Minecraft mc = Minecraft.getInstance();
            // Both the sender and the local player can be null, so each is checked before
            // comparing UUIDs.
            if (sender != null && mc.player != null && sender.equals(mc.player.getUUID())) {
                return;
            }
            // Sender display name from the bound chat type.
            String name = packet.chatType().name().getString();
            ChatManager.getInstance().routePublicIn(sender, name, content);
        }
    }

    // ---- system chat ----

    public static void routeSystemChat(Component content, boolean overlay) {
        // Skip overlays / action bar messages.
        if (overlay) return;

        // The flattened plain text is used, so styling and click events are lost at this point.
        String text = content.getString();
        if (text == null || text.isEmpty()) return;

        // Skip messages that look like outgoing /msg echoes.
        // Patterns: "→ Name: msg" or "To Name: msg".
        if (text.startsWith("\u2192") || text.startsWith("To ")) return;

        ChatManager.getInstance().routeSystem(text);
    }
}
