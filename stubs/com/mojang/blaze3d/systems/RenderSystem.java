// Stand-in for Minecraft 1.21.1, not the game's code: the renderer is plain and draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    public static void setShaderTexture(int unit, ResourceLocation texture) {}

    public static void setShader(Supplier<ShaderInstance> shader) {}
}
