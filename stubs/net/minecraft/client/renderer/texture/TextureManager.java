// Stand-in for Minecraft 1.21.1, not the game's code: the textures registered, by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /**
     * This gives null for a location that was never registered, while the game creates and
     * registers a texture for it.
     */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }
}
