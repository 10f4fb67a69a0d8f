// Stand-in for Minecraft 1.21.1, not the game's code: a player chat packet, with the members the
// mod reads.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FilterMask;
import net.minecraft.network.chat.SignedMessageBody;

public record ClientboundPlayerChatPacket(UUID sender, SignedMessageBody.Packed body, Component unsignedContent,
        FilterMask filterMask, ChatType.Bound chatType) {}
