/*
 * Checks the emoji picker and emoji parsing on a started DevClient: Unicode tab paging and
 * insertion, images in the config emoji folder becoming :shortcode: emoji, text split into
 * segments, a GIF changing frames, and the emoji screen listing a file after a reload. Three tests
 * write their image before start, expecting it to be loaded by then; the last writes it while the
 * screen is open and clicks to reload.
 */
package cn.garrotra.diversifiedchatbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.garrotra.diversifiedchatbar.client.render.ChatTextRenderer;
import cn.garrotra.diversifiedchatbar.emoji.Emoji;
import cn.garrotra.diversifiedchatbar.emoji.EmojiManager;
import cn.garrotra.diversifiedchatbar.emoji.UnicodeEmojiManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.renderer.texture.DynamicTexture;

import org.junit.jupiter.api.Test;

class EmojiTest extends GameTest {
    private static final String NEXT_PAGE = "click 145 212";
    private static final String PACK_TAB = "click 120 110";
    private static final String FIRST_CELL = "click 60 130";
    /**
     * Prefix that the render output puts before the input field's text; tests follow it with the
     * expected text and a newline, so the whole line must match.
     */
    private static final String INPUT_TEXT = "  56,246 ";

    private Path pack(String file) throws IOException {
        // Creates the emoji folder first, as ImageIO.write fails when the file's folder is
        // missing.
        Path path = gameDir.resolve("config/diversifiedchatbar/emoji").resolve(file);
        Files.createDirectories(path.getParent());
        return path;
    }

    @Test
    void theUnicodeTabShowsTheGlyphsItsArrowsPageAndAClickInsertsOne() {
        start();
        assertTrue(run("open", EMOJI_BUTTON, "render").contains(" 1 / 11\n"));
        assertTrue(run(NEXT_PAGE, "render").contains(" 2 / 11\n"));
        // Twelve more clicks from page 2 would pass page 11, so reading 11 / 11 shows that paging
        // stops at the end.
        for (int i = 0; i < 12; i++) run(NEXT_PAGE);
        assertTrue(run("render").contains(" 11 / 11\n"));
        // Nine clicks here take page 11 back to page 2, the page that the glyph check below
        // expects.
        run("click 78 212", "click 78 212", "click 78 212", "click 78 212", "click 78 212", "click 78 212", "click 78 212",
                "click 78 212", "click 78 212");
        String shown = run(FIRST_CELL, "render");
        // The second page starts at the 13th glyph, four columns by three rows a page.
        var glyph = new ArrayList<>(UnicodeEmojiManager.getInstance().allGlyphs()).get(12);
        assertTrue(shown.contains(INPUT_TEXT + UnicodeEmojiManager.glyphToString(glyph) + "\n"), shown);
    }

    @Test
    void thePackTabInsertsTheShortcode() throws IOException {
        // A blank 8x8 PNG is the only pack image, so the tab has one page and :wave: fills its
        // first cell.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", pack("wave.png").toFile());
        start();
        String shown = run("open", "type hi ", EMOJI_BUTTON, PACK_TAB, FIRST_CELL, "render");
        assertTrue(shown.contains(" 1 / 1\n") && shown.contains(INPUT_TEXT + "hi :wave:\n"), shown);
    }

    @Test
    void faceEmojiAndKnownShortcodesAreParsedAndUnknownOnesStayText() throws IOException {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", pack("wave.png").toFile());
        start();
        // Each plain character becomes its own text segment: h, i and a space give three T's, and
        // the eight characters of space, :nope:, space give eight more, as nope names no loaded
        // image.
        String parsed = ChatTextRenderer.parse("hi \uD83D\uDE00:wave: :nope: \uD83E\uDD26\uD83C\uDFFB\u200D\u2640\uFE0F").stream()
                .map(s -> s instanceof ChatTextRenderer.UnicodeEmojiSegment u ? "U:" + u.glyph().key()
                        : s instanceof ChatTextRenderer.ShortcodeSegment c ? "S:" + c.emoji().shortcode() : "T")
                .collect(Collectors.joining(" "));
        // The five-code-point sequence joined by U+200D parses as one glyph, whose key joins its
        // hex code points with hyphens.
        assertEquals("T T T U:1f600 S:wave T T T T T T T T U:1f926-1f3fb-200d-2640-fe0f", parsed);
    }

    @Test
    void anAnimatedEmojiChangesFrameAsTimePasses() throws Exception {
        writeGif(pack("blink.gif"), 0xFF0000, 0x0000FF);
        start();
        Emoji blink = EmojiManager.getInstance().getEmoji("blink");
        // The texture is fetched once; the loop reads its pixels after each render, expecting the
        // animation to rewrite them in place.
        DynamicTexture texture = (DynamicTexture) dev.mc.getTextureManager().getTexture(blink.textureLocation());
        run("join Bob", "chat Bob look :blink:", "open");
        Set<Integer> seen = new HashSet<>();
        // Renders every 3 ms until pixel (1,1) has shown two colours or two seconds pass; with 20
        // ms frames that leaves ample time.
        for (long end = System.currentTimeMillis() + 2000; seen.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(3)) {
            run("render");
            seen.add(texture.getPixels().getPixelRGBA(1, 1));
        }
        // NativeImage packs ABGR: red, then blue.
        assertEquals(Set.of(0xFF0000FF, 0xFFFF0000), seen);
    }

    @Test
    void theEmojiScreenListsAnEmojiAddedToTheFolderAfterAReload() throws IOException {
        start();
        String before = run("open", GEAR, "render");
        assertTrue(before.contains("screen: Emoji pack") && before.contains(EmojiManager.folder().toString()), before);
        assertFalse(before.contains(":wave:"), before);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", pack("wave.png").toFile());
        // The file was written while the screen was open, so this click must reload the folder for
        // :wave: to appear.
        assertTrue(run("click 150 250", "render").contains(" :wave:\n"));
        // Escape, key 256, leads back to the chat screen.
        assertTrue(run("key 256").contains("screen: Chat"));
    }

    /** Two-colour frames of 4x4 pixels, each shown for 20 ms. */
    private static void writeGif(Path file, int... colors) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int color : colors) {
                BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 16; i++) frame.setRGB(i % 4, i / 4, color);
                // Each frame takes the default metadata plus a GraphicControlExtension in the GIF
                // native format; delayTime counts hundredths of a second, so 2 is 20 ms.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "2");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        }
    }
}
