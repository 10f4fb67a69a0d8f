// Stand-in for Minecraft 1.21.1, not the game's code: it draws nothing and only notes the text
// drawn, with its position, leaving out what the scissor hides.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record Text(String text, int x, int y) {}

    private final PoseStack pose = new PoseStack();
    private final List<Text> drawn = new ArrayList<>();
    private int[] scissor;

    /** Stand-in: the text drawn so far, in order. */
    public List<Text> drawnText() { return drawn; }

    public PoseStack pose() { return pose; }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // Only y is checked against the scissor, and only one scissor is kept, whereas the game's
        // GuiGraphics clips both axes through a stack of scissors.
        if (scissor == null || (y + font.lineHeight > scissor[1] && y < scissor[3])) {
            drawn.add(new Text(text, x, y));
        }
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { scissor = new int[] {x1, y1, x2, y2}; }

    public void disableScissor() { scissor = null; }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
                     int vHeight, int textureWidth, int textureHeight) {}

    public void setColor(float r, float g, float b, float a) {}
}
