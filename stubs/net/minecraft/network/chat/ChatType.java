// Stand-in for Minecraft 1.21.1, not the game's code: the chat types the mod reads, and a chat type
// bound to its sender, which decorates a message as the plain game shows it.
package net.minecraft.network.chat;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class ChatType {
    public static final ResourceKey<ChatType> CHAT = key("chat");
    public static final ResourceKey<ChatType> MSG_COMMAND_INCOMING = key("msg_command_incoming");
    public static final ResourceKey<ChatType> MSG_COMMAND_OUTGOING = key("msg_command_outgoing");

    private static ResourceKey<ChatType> key(String name) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("chat_type"), ResourceLocation.withDefaultNamespace(name));
    }

    public static Bound bind(ResourceKey<ChatType> key, Entity entity) {
        return new Bound(new Holder.Reference<>(key), entity.getDisplayName());
    }

    public record Bound(Holder<ChatType> chatType, Component name) {
        public Component decorate(Component content) {
            // These are fixed English formats, while the game reads each chat type's translation.
            String pattern = chatType.is(MSG_COMMAND_INCOMING) ? "%s whispers to you: %s"
                    : chatType.is(MSG_COMMAND_OUTGOING) ? "You whisper to %s: %s" : "<%s> %s";
            return Component.literal(String.format(pattern, name.getString(), content.getString()));
        }
    }
}
