// Stand-in for Minecraft 1.21.1, not the game's code: an entry's name in a registry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {}
