package cn.garrotra.diversifiedchatbar.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Procedural soft radial light "well" texture, used to paint a soft halo
 * of light.
 *
 * Generated once (client-only) and registered on first use.
 */
public class LightTexture {
    public static final int SIZE = 256;
    private static ResourceLocation location;

    public static ResourceLocation get() {
        if (location != null) return location;
        NativeImage img = new NativeImage(SIZE, SIZE, true);
        // Coordinates are normalized so d is 0 at the center and 1 at the inscribed circle edge.
        int c = SIZE / 2;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                double dx = (x - c) / (double) c;
                double dy = (y - c) / (double) c;
                double d = Math.sqrt(dx * dx + dy * dy);
                // Alpha falls off as (1-d)^2.2: full 255 at the center, about 55 at d=0.5, and 0
                // outside the circle.
                int a = (d >= 1.0) ? 0 : (int) (255 * Math.pow(1.0 - d, 2.2));
                // White, with the falloff alpha in the top byte
                int color = (a << 24) | 0x00FFFFFF;
                img.setPixelRGBA(x, y, color);
            }
        }
        location = ResourceLocation.fromNamespaceAndPath("diversifiedchatbar",
                "textures/light_well");
        Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(img));
        return location;
    }

    /** Draw centered at (cx, cy) with the given diameter, tinted by ARGB a/r/g/b. */
    public static void draw(GuiGraphics gui, int cx, int cy, int diameter, float r, float g, float b, float a) {
        if (diameter <= 0) return;
        gui.setColor(r, g, b, a);
        // The 256px texture is scaled to the diameter; odd diameters put the extra pixel right and
        // below of center.
        gui.blit(get(), cx - diameter / 2, cy - diameter / 2, diameter, diameter, 0.0F, 0.0F,
                SIZE, SIZE, SIZE, SIZE);
        // Reset the tint so later draws are not colored by this one.
        gui.setColor(1f, 1f, 1f, 1f);
    }
}
