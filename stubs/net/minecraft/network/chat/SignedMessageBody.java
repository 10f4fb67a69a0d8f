// Stand-in for Minecraft 1.21.1, not the game's code: the body of a chat message, as sent.
package net.minecraft.network.chat;

public final class SignedMessageBody {
    public record Packed(String content) {}
}
