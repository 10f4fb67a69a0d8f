/*
 * Splits chat text into plain codepoints, unicode emoji glyphs and :shortcode: emoji, then
 * measures, wraps and draws them with the chat font. parse produces the segment list, wrap packs
 * it greedily into Lines using segmentWidth, and drawLine walks one Line, batching consecutive
 * text into single drawString calls and drawing each emoji as a textured quad. The emoji advances
 * in segmentWidth and drawLine use the same formulas, so callers should pass the same emojiMax to
 * wrap, drawLine and lineHeight for lines to fit as measured.
 */
package cn.garrotra.diversifiedchatbar.client.render;

import cn.garrotra.diversifiedchatbar.emoji.Emoji;
import cn.garrotra.diversifiedchatbar.emoji.EmojiManager;
import cn.garrotra.diversifiedchatbar.emoji.UnicodeEmojiManager;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Segment-based rendering so shortcode AND unicode emoji can be laid out
 * together with the real chat font.
 */
public class ChatTextRenderer {

    // ---------- segment model ----------
    public interface Segment {}
    /**
     * Holds exactly one codepoint, which may be two chars when it lies outside the basic plane.
     */
    public record TextSegment(String codepoint) implements Segment {}            // single codepoint as String
    public record UnicodeEmojiSegment(UnicodeEmojiManager.EmojiGlyph glyph) implements Segment {}
    public record ShortcodeSegment(Emoji emoji) implements Segment {}

    public record Line(List<Segment> segments) {}

    // ---------- parsing ----------
    public static List<Segment> parse(String text) {
        List<Segment> out = new ArrayList<>();
        // Indexing by codepoint keeps a supplementary character such as most emoji at a single
        // index, which matchAt and the shortcode scan rely on.
        int[] cps = text.codePoints().toArray();
        int i = 0;
        boolean unicodeLoaded = UnicodeEmojiManager.getInstance().isLoaded();
        boolean shortcodesLoaded = EmojiManager.getInstance().isLoaded();

        while (i < cps.length) {
            int cp = cps[i];
            // Unicode glyphs are tried before shortcodes, and a match consumes as many codepoints
            // as the glyph has, so multi-codepoint sequences become one segment.
            if (unicodeLoaded) {
                UnicodeEmojiManager.EmojiGlyph g = UnicodeEmojiManager.getInstance().matchAt(cps, i);
                if (g != null) {
                    out.add(new UnicodeEmojiSegment(g));
                    i += g.codePoints().length;
                    continue;
                }
            }
            // A shortcode needs at least one letter, digit or underscore and a closing colon. For
            // example, with "smile" known, ":smile:x" yields one ShortcodeSegment and then "x".
            // "::", an unclosed ":smile" or an unknown name fall through, so only the colon
            // becomes text and scanning resumes on the next codepoint.
            if (cp == ':' && shortcodesLoaded) {
                int j = i + 1;
                int start = j;
                while (j < cps.length && (Character.isLetterOrDigit(cps[j]) || cps[j] == '_')) j++;
                if (j > start && j < cps.length && cps[j] == ':') {
                    String shortcode = new String(cps, start, j - start);
                    Emoji e = EmojiManager.getInstance().getEmoji(shortcode);
                    if (e != null) {
                        out.add(new ShortcodeSegment(e));
                        i = j + 1;
                        continue;
                    }
                }
            }
            out.add(new TextSegment(new String(cps, i, 1)));
            i++;
        }
        return out;
    }

    // ---------- width computation ----------
    public static int segmentWidth(Font font, Segment seg, int emojiMax) {
        // Unicode emoji advance emojiMax plus a 1 px gap; shortcodes advance their scaled width
        // plus 2 px.
        if (seg instanceof TextSegment t) return font.width(t.codepoint());
        if (seg instanceof UnicodeEmojiSegment u) return emojiMax + 1;
        if (seg instanceof ShortcodeSegment s) return scaledWidth(s.emoji(), emojiMax) + 2;
        // Any other Segment type is measured as zero width.
        return 0;
    }

    public static List<Line> wrap(Font font, String text, int maxWidth, int emojiMax) {
        List<Segment> segs = parse(text);
        List<Line> lines = new ArrayList<>();
        List<Segment> current = new ArrayList<>();
        int currentWidth = 0;
        for (Segment seg : segs) {
            int w = segmentWidth(font, seg, emojiMax);
            // Breaks before a segment that would overflow. The non-empty check puts an oversized
            // segment alone on a line instead of emitting an empty line; with maxWidth 10 and
            // widths 6, 6, 12 this gives three lines.
            if (currentWidth + w > maxWidth && !current.isEmpty()) {
                lines.add(new Line(current));
                current = new ArrayList<>();
                currentWidth = 0;
            }
            current.add(seg);
            currentWidth += w;
        }
        // Empty text still yields one empty Line, so callers always get at least one line.
        if (!current.isEmpty() || lines.isEmpty()) lines.add(new Line(current));
        return lines;
    }

    // ---------- drawing ----------
    public static int drawLine(GuiGraphics gui, Font font, Line line, int x, int y, int color, int emojiMax) {
        int cx = x;
        StringBuilder textRun = new StringBuilder();
        for (Segment seg : line.segments()) {
            if (seg instanceof TextSegment t) {
                textRun.append(t.codepoint());
            } else {
                // Pending text is flushed before an emoji so the emoji is placed after the text's
                // measured width.
                if (!textRun.isEmpty()) {
                    String run = textRun.toString();
                    gui.drawString(font, run, cx, y, color, false);
                    cx += font.width(run);
                    textRun.setLength(0);
                }
                if (seg instanceof UnicodeEmojiSegment u) {
                    drawUnicodeEmoji(gui, u.glyph(), cx, y, emojiMax);
                    cx += emojiMax + 1;
                } else if (seg instanceof ShortcodeSegment s) {
                    drawShortcode(gui, s.emoji(), cx, y, emojiMax);
                    cx += scaledWidth(s.emoji(), emojiMax) + 2;
                }
            }
        }
        if (!textRun.isEmpty()) {
            String run = textRun.toString();
            gui.drawString(font, run, cx, y, color, false);
            cx += font.width(run);
        }
        // Returns the total advance drawn, measured from x.
        return cx - x;
    }

    public static void drawUnicodeEmoji(GuiGraphics gui, UnicodeEmojiManager.EmojiGlyph glyph, int x, int y, int size) {
        drawTextureRegion(gui, UnicodeEmojiManager.getInstance().atlasLocation(), x, y, size, size,
                glyph.u0(), glyph.v0(), glyph.u1(), glyph.v1());
    }

    public static void drawShortcode(GuiGraphics gui, Emoji emoji, int x, int y, int emojiMax) {
        // The animation frame is advanced before the texture is bound, so the current frame is
        // what gets drawn.
        if (EmojiManager.getInstance().isLoaded()) {
            EmojiManager.getInstance().updateAnimatedTexture(emoji);
        }
        int h = Math.min(emoji.height(), emojiMax);
        int w = scaledWidth(emoji, emojiMax);
        drawFullTexture(gui, emoji.textureLocation(), x, y, w, h);
    }

    // ---------- texture quad helpers ----------
    public static void drawFullTexture(GuiGraphics gui, ResourceLocation texture, int x, int y, int width, int height) {
        drawTextureRegion(gui, texture, x, y, width, height, 0f, 0f, 1f, 1f);
    }

    public static void drawTextureRegion(GuiGraphics gui,
                                         ResourceLocation texture,
                                         int x, int y, int width, int height,
                                         float u0, float v0, float u1, float v1) {
        // Zero or negative sizes, such as a shortcode whose scaled width rounds to 0, draw
        // nothing.
        if (width <= 0 || height <= 0) return;
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        // Using the GUI pose matrix makes the quad follow the current translation and scale like
        // the surrounding text.
        Matrix4f pose = gui.pose().last().pose();
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Corners go bottom-left, bottom-right, top-right, top-left, with v1 at the bottom edge,
        // so the texture appears upright.
        builder.addVertex(pose, x,         y + height, 0).setUv(u0, v1);
        builder.addVertex(pose, x + width, y + height, 0).setUv(u1, v1);
        builder.addVertex(pose, x + width, y,          0).setUv(u1, v0);
        builder.addVertex(pose, x,         y,          0).setUv(u0, v0);
        BufferUploader.drawWithShader(builder.build());
    }

    public static int scaledWidth(Emoji emoji, int emojiMax) {
        int h = Math.min(emoji.height(), emojiMax);
        // Caps the height at emojiMax and keeps the aspect ratio with integer division; a 32x16
        // emoji at emojiMax 9 gives 9 * 32 / 16 = 18. The max guards against a zero height.
        return h * emoji.width() / Math.max(emoji.height(), 1);
    }

    public static int lineHeight(Font font, int emojiMax) {
        // Rows are as tall as the taller of a font line or an emoji, plus 1 px spacing.
        return Math.max(font.lineHeight + 1, emojiMax + 1);
    }
}
