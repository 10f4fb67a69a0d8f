// Stand-in for Minecraft 1.21.1, not the game's code: what the mod asks of an entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class Entity {
    public abstract UUID getUUID();

    public abstract Component getDisplayName();
}
