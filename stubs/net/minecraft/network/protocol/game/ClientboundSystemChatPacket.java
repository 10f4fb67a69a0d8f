// Stand-in for Minecraft 1.21.1, not the game's code: a system chat packet; overlay is the action bar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSystemChatPacket(Component content, boolean overlay) {}
