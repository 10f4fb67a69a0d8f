package cn.garrotra.diversifiedchatbar.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Procedural film-grain texture. A per-pixel noise tile repeated across
 * the GUI to add a subtle "dither" feel between flat colors.
 *
 * Generated once and registered with the TextureManager the first time it's
 * fetched (client-only).
 */
public class GrainTexture {
    public static final int TILE = 512;
    private static ResourceLocation location;

    public static ResourceLocation get() {
        // Built lazily on first call and cached; later calls return the same registered location.
        if (location != null) return location;
        NativeImage img = new NativeImage(TILE, TILE, true);
        // A fixed seed makes the grain pattern the same on every run.
        Random rnd = new Random(3531L);
        for (int y = 0; y < TILE; y++) {
            for (int x = 0; x < TILE; x++) {
                // Per-pixel noise: bias neutral, alpha 0..6 (very subtle)
                int v = rnd.nextInt(256);
                // Alpha is 0..6 out of 255, so even the strongest pixel is under 3% opaque.
                int a = rnd.nextInt(7);
                // Alpha in the top byte, same gray value in the three color bytes
                int color = (a << 24) | (v << 16) | (v << 8) | v;
                img.setPixelRGBA(x, y, color);
            }
        }
        // Texture path under textures/
        location = ResourceLocation.fromNamespaceAndPath(
                "diversifiedchatbar", "textures/grain");
        Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(img));
        return location;
    }

    /**
     * Repeat-tile the grain texture across the given screen rect.
     */
    public static void draw(GuiGraphics gui, int x1, int y1, int x2, int y2) {
        if (x2 <= x1 || y2 <= y1) return;
        ResourceLocation loc = get();
        for (int y = y1; y < y2; y += TILE) {
            int bh = Math.min(TILE, y2 - y);
            for (int x = x1; x < x2; x += TILE) {
                int bw = Math.min(TILE, x2 - x);
                // Each block blits the top-left bw x bh of the tile at 1:1, so edge blocks are
                // cropped rather than stretched.
                gui.blit(loc, x, y, 0.0F, 0.0F, bw, bh, TILE, TILE);
            }
        }
    }
}
