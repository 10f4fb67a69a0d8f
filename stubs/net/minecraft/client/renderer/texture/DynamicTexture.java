// Stand-in for Minecraft 1.21.1, not the game's code: a texture made from an image in memory; no
// GPU is here to upload it to.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() { return pixels; }

    public void upload() {}
}
