// Stand-in for Minecraft 1.21.1, not the game's code: a player, known by its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final GameProfile gameProfile;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public UUID getUUID() { return gameProfile.getId(); }

    @Override
    public Component getDisplayName() { return Component.literal(gameProfile.getName()); }
}
