// Stand-in for Minecraft 1.21.1, not the game's code: a skin's texture.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {}
