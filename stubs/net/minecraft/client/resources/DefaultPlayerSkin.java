// Stand-in for Minecraft 1.21.1, not the game's code: a default skin picked by the player's id.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    public static PlayerSkin get(UUID id) {
        // Only two wide skins are chosen from here, while the game picks among more, slim ones
        // included.
        String name = (id.hashCode() & 1) == 0 ? "steve" : "alex";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/" + name + ".png"));
    }
}
