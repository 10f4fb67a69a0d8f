package cn.garrotra.diversifiedchatbar.client.render;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared affordances: rounded rects, hover helpers, circular avatars —
 * and the "glass" primitives of the Ink & Steel style.
 *
 * All colors are {@code 0xAARRGGBB} — see {@link Theme} for the palette.
 *
 * 主题颜色类别（按需取用，色值、类别由 Theme 管理）:
 * - 背景/填充: fillRounded(gui, x1,y1,x2,y2, radius, Theme.*)
 * - 渐变:     fillGradientRounded(gui, x1,y1,x2,y2, radius, topColor, bottomColor)
 * - 边框:     drawRoundedBorder(gui, x1,y1,x2,y2, radius, Theme.BORDER)
 * - 圆形:     fillRounded(..., radius >= min(w,h)/2 ..)  （完全圆角）
 * - 文本:     文本颜色直接用 Theme.TEXT / Theme.TEXT_SECONDARY 等常量传给 drawString
 */
public class UiUtils {

    /**
     * Solid rectangle approximated with rounded corners (pixel-precise circular arcs).
     * @param radius approx corner radius; clamped to half the smaller dimension
     */
    public static void fillRounded(GuiGraphics gui, int x1, int y1, int x2, int y2, int radius, int color) {
        int w = x2 - x1, h = y2 - y1;
        if (w <= 0 || h <= 0) return;
        // The radius is clamped to half the smaller side; a 10x4 rect asks for r=5 and gets 2.
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));

        // A middle column and two side strips cover everything except the four r x r corner
        // boxes, which fillCorner fills, so no pixel is painted twice.
        gui.fill(x1 + r, y1,     x2 - r, y2,     color);
        gui.fill(x1,     y1 + r, x1 + r, y2 - r, color);
        gui.fill(x2 - r, y1 + r, x2,     y2 - r, color);

        fillCorner(gui, x1,     y1,     r,  1,  1, color);
        fillCorner(gui, x2 - r, y1,     r, -1,  1, color);
        fillCorner(gui, x1,     y2 - r, r,  1, -1, color);
        fillCorner(gui, x2 - r, y2 - r, r, -1, -1, color);
    }

    private static void fillCorner(GuiGraphics gui, int cornerX, int cornerY, int r, int dirX, int dirY, int color) {
        fillCorner(gui, cornerX, cornerY, r, dirX, dirY, color, false);
    }

    /** With outside set, paints the pixels of the r x r box that lie outside the quarter disc. */
    private static void fillCorner(GuiGraphics gui, int cornerX, int cornerY, int r, int dirX, int dirY, int color,
                                   boolean outside) {
        // The circle center is the inner corner of the r x r box, picked by which way the box
        // faces.
        int cx = dirX > 0 ? cornerX + r : cornerX;
        int cy = dirY > 0 ? cornerY + r : cornerY;
        double r2 = (double) r * r;
        for (int y = 0; y < r; y++) {
            for (int x = 0; x < r; x++) {
                int px = cornerX + x, py = cornerY + y;
                // Tests each pixel's center (+0.5), so the arc is symmetric across all four
                // corners.
                double dx = px + 0.5 - cx, dy = py + 0.5 - cy;
                if ((dx * dx + dy * dy <= r2) != outside) gui.fill(px, py, px + 1, py + 1, color);
            }
        }
    }

    public static String formatTime(long millis) {
        // Uses the system time zone and a 24-hour HH:mm format.
        LocalTime t = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalTime();
        return String.format("%02d:%02d", t.getHour(), t.getMinute());
    }

    /** Rounded rect with vertical linear gradient (top → bottom). */
    public static void fillGradientRounded(GuiGraphics gui, int x1, int y1, int x2, int y2, int radius, int top, int bottom) {
        int w = x2 - x1, h = y2 - y1;
        if (w <= 0 || h <= 0) return;
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        // The gradient fills the whole rect, and corner pixels are painted over it, so the rounded
        // corners add to the square rect instead of cutting it.
        gui.fillGradient(x1, y1, x2, y2, top, bottom);
        fillCorner(gui, x1,     y1,     r,  1,  1, top);
        fillCorner(gui, x2 - r, y1,     r, -1,  1, top);
        fillCorner(gui, x1,     y2 - r, r,  1, -1, bottom);
        fillCorner(gui, x2 - r, y2 - r, r, -1, -1, bottom);
    }

    public static void drawAvatar(GuiGraphics gui, ResourceLocation tex, int x, int y, int size, int radius, int bg) {
        // Samples the 8x8 face region at (8,8) of a 64x64 skin texture, scaled to size.
        gui.blit(tex, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        // The corners are masked by painting bg outside each quarter disc, so bg must match the
        // surface behind the avatar to look round.
        fillCorner(gui, x,              y,              radius,  1,  1, bg, true);
        fillCorner(gui, x + size - radius, y,           radius, -1,  1, bg, true);
        fillCorner(gui, x,              y + size - radius, radius,  1, -1, bg, true);
        fillCorner(gui, x + size - radius, y + size - radius, radius, -1, -1, bg, true);
    }

    public static void drawLetterAvatar(GuiGraphics gui, Font font, String letter, int x, int y, int size, int radius, int bg) {
        fillRounded(gui, x, y, x + size, y + size, radius, bg);
        int lw = font.width(letter);
        // Centered with integer division; odd leftover pixels go to the right and below.
        gui.drawString(font, letter, x + (size - lw) / 2, y + (size - font.lineHeight) / 2, Theme.TEXT, true);
    }

    public static boolean inRect(int mx, int my, int x1, int y1, int x2, int y2) {
        // Both edges are inclusive, so a point on x2 or y2 counts as inside.
        return mx >= x1 && mx <= x2 && my >= y1 && my <= y2;
    }

    // -----------------------------------------------------------------------
    // Ink & Steel — glass primitives
    // -----------------------------------------------------------------------

    /**
     * Hairline rounded border. Draws 1 px edges on each straight segment,
     * then paints the four rounded corners (quarter-rings) at 1 px width.
     */
    public static void drawRoundedBorder(GuiGraphics gui, int x1, int y1, int x2, int y2, int r, int color) {
        // A radius of 0 or less fills the whole rect solid instead of drawing an outline.
        if (r <= 0) { gui.fill(x1, y1, x2, y2, color); return; }
        // Straight edges
        gui.fill(x1 + r, y1,     x2 - r, y1 + 1, color); // top
        gui.fill(x1 + r, y2 - 1, x2 - r, y2,     color); // bottom
        gui.fill(x1,     y1 + r, x1 + 1, y2 - r, color); // left
        gui.fill(x2 - 1, y1 + r, x2,     y2 - r, color); // right
        // Corner quarter-rings (1 px thick)
        cornerArc(gui, x1,     y1,     r,  1,  1, color);
        cornerArc(gui, x2 - r, y1,     r, -1,  1, color);
        cornerArc(gui, x1,     y2 - r, r,  1, -1, color);
        cornerArc(gui, x2 - r, y2 - r, r, -1, -1, color);
    }

    /** Paints a 1-px ring arc inside the corner bounding box. */
    private static void cornerArc(GuiGraphics gui, int cornerX, int cornerY, int r, int dirX, int dirY, int color) {
        int cx = dirX > 0 ? cornerX + r : cornerX;
        int cy = dirY > 0 ? cornerY + r : cornerY;
        double outer2 = (double) r * r;
        double inner2 = (double) (r - 1) * (r - 1);
        // Loops run to r inclusive, one pixel past the fill box, so the ring reaches the straight
        // edges with no gap.
        for (int y = 0; y <= r; y++) {
            for (int x = 0; x <= r; x++) {
                int px = cornerX + x, py = cornerY + y;
                double dx = px + 0.5 - cx, dy = py + 0.5 - cy;
                double d2 = dx * dx + dy * dy;
                // Keeps pixels whose center lies between radius r-1 and r, a ring about 1 px
                // thick.
                if (d2 >= inner2 && d2 <= outer2) gui.fill(px, py, px + 1, py + 1, color);
            }
        }
    }

    /**
     * Full glass panel: soft shadow → body fill → top highlight → top rim highlight
     * → bottom shadow stroke → border stroke.
     */
    public static void drawGlassPanel(GuiGraphics gui, int x1, int y1, int x2, int y2, int radius, int glassFill) {
        // Soft outer shadow (three rows below, alpha ramps down)
        gui.fill(x1 + 3, y2 + 1, x2 + 3, y2 + 2, 0x26030712);
        // Each shadow row is offset 1 px further right and fades in alpha, giving a diagonal drop
        // shadow.
        gui.fill(x1 + 4, y2 + 2, x2 + 4, y2 + 3, 0x1A030712);
        gui.fill(x1 + 5, y2 + 3, x2 + 5, y2 + 4, 0x10030712);
        // Body fill
        fillRounded(gui, x1, y1, x2, y2, radius, glassFill);
        // Top highlight (subtle vertical gradient fading to transparent)
        int midY = y1 + (y2 - y1) / 2;
        // Only the top half gets the highlight, fading from GLASS_STRONG to fully transparent
        // white.
        fillGradientRounded(gui, x1, y1, x2, midY, radius, Theme.GLASS_STRONG, 0x00FFFFFF);
        // Top rim highlight (keep line)
        int r = Math.max(1, Math.min(radius, Math.min(x2 - x1, y2 - y1) / 2));
        gui.fill(x1 + r, y1, x2 - r, y1 + 1, Theme.TOP_HIGHLIGHT);
        // Bottom shadow stroke
        gui.fill(x1 + r, y2 - 1, x2 - r, y2, Theme.BOTTOM_SHADE);
        // Border stroke
        drawRoundedBorder(gui, x1, y1, x2, y2, r, Theme.BORDER);
    }

}
