// Stand-in for Minecraft 1.21.1, not the game's code: a player's chat message, unsigned here, with
// the text the server decorated it with, if any, and its filter mask.
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String signedContent, Component unsignedContent, FilterMask filterMask) {
    public static PlayerChatMessage unsigned(UUID sender, String content) {
        return new PlayerChatMessage(sender, content, null, FilterMask.PASS_THROUGH);
    }

    public PlayerChatMessage withUnsignedContent(Component content) {
        return new PlayerChatMessage(sender, signedContent, content, filterMask);
    }

    public PlayerChatMessage filter(FilterMask mask) {
        return new PlayerChatMessage(sender, signedContent, unsignedContent, mask);
    }

    /** The mask applies only to a player whose messages the server filters. */
    public PlayerChatMessage filter(boolean filtered) {
        return filter(filtered ? filterMask : FilterMask.PASS_THROUGH);
    }
}
