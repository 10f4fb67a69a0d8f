/*
 * Loads the emoji pack from the config folder into a shortcode-ordered map, registers one game
 * texture per emoji and keeps animated ones moving. load clears the map and reads each .png as a
 * single frame and each .gif through readGif, which composes its frames on a canvas; both end in
 * add, which copies the first frame into a texture, registers it under a hex-named resource path
 * and stores an Emoji. updateAnimatedTexture later picks the frame due at the current time from
 * the frame end times and uploads only when that frame changes. A file that fails to load is
 * logged and skipped while the rest still load.
 */
package cn.garrotra.diversifiedchatbar.emoji;

import cn.garrotra.diversifiedchatbar.DiversifiedChatBar;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The emoji pack, loaded from config/diversifiedchatbar/emoji/: each .png is a still emoji, each
 * .gif an animated one, and a file's name without its extension is its shortcode.
 */
public class EmojiManager {
    /**
     * Made on first use by getInstance; load refills the same instance rather than replacing it.
     */
    private static EmojiManager instance;

    /** By shortcode, so getAllEmojis is in shortcode order. */
    private final Map<String, Emoji> emojis = new TreeMap<>();
    /**
     * Set at the end of every load, even one that found no folder or hit errors; a reload keeps it
     * true.
     */
    private boolean loaded = false;

    private EmojiManager() {}

    public static EmojiManager getInstance() {
        if (instance == null) instance = new EmojiManager();
        return instance;
    }

    public static Path folder() {
        return FMLPaths.CONFIGDIR.get().resolve("diversifiedchatbar").resolve("emoji");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Emoji getEmoji(String shortcode) {
        return emojis.get(shortcode);
    }

    public List<Emoji> getAllEmojis() {
        // A fresh list in shortcode order, so callers can hold it across a reload that clears the
        // map.
        return new ArrayList<>(emojis.values());
    }

    /** Reads the folder anew; an absent folder is an empty pack. */
    public void load() {
        // Clearing first means an emoji whose file was removed is gone after a reload.
        emojis.clear();
        Path dir = folder();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                for (Path file : files) {
                    String name = file.getFileName().toString();
                    int dot = name.lastIndexOf('.');
                    // Names with no dot, or only a leading one such as ".hidden", are skipped; the
                    // shortcode is all before the last dot, so "smile.face.PNG" gives "smile.face"
                    // with extension png.
                    if (dot <= 0) continue;
                    String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
                    try {
                        if (ext.equals("png")) {
                            try (InputStream in = Files.newInputStream(file)) {
                                // A still emoji is one frame with end time 0; add keeps no frames
                                // for a one-frame list, so it is never animated.
                                add(name.substring(0, dot), List.of(NativeImage.read(in)), new int[] {0});
                            }
                        } else if (ext.equals("gif")) {
                            readGif(name.substring(0, dot), file);
                        }
                    } catch (IOException | RuntimeException e) {
                        DiversifiedChatBar.LOGGER.warn("Failed to load emoji {}: {}", name, e.getMessage());
                    }
                }
            } catch (IOException e) {
                // Emoji added before the folder read failed stay in the pack.
                DiversifiedChatBar.LOGGER.error("Failed to read the emoji folder {}", dir, e);
            }
        }
        loaded = true;
        DiversifiedChatBar.LOGGER.info("Emoji pack loaded: {} emoji from {}", emojis.size(), dir);
    }

    /** Each frame is drawn over the ones before it, as GIF frames are, and shown for its own delay. */
    private void readGif(String shortcode, Path file) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile())) {
            reader.setInput(in);
            IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
                    "LogicalScreenDescriptor");
            // The canvas has the GIF's logical screen size, so frames placed at an offset land
            // where the GIF puts them.
            BufferedImage canvas = new BufferedImage(Integer.parseInt(screen.getAttribute("logicalScreenWidth")),
                    Integer.parseInt(screen.getAttribute("logicalScreenHeight")), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            int count = reader.getNumImages(true);
            List<NativeImage> frames = new ArrayList<>();
            int[] ends = new int[count];
            int time = 0;
            for (int i = 0; i < count; i++) {
                org.w3c.dom.Node meta = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode image = node(meta, "ImageDescriptor");
                IIOMetadataNode control = node(meta, "GraphicControlExtension");
                BufferedImage frame = reader.read(i);
                int x = Integer.parseInt(image.getAttribute("imageLeftPosition"));
                int y = Integer.parseInt(image.getAttribute("imageTopPosition"));
                String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
                // For restoreToPrevious the canvas is saved before drawing and put back after the
                // frame is captured.
                Raster before = disposal.equals("restoreToPrevious") ? canvas.getData() : null;
                g.drawImage(frame, x, y, null);
                // Each stored frame is the whole canvas after drawing, so a partial frame shows
                // over what came before.
                frames.add(toNativeImage(canvas));
                // The delay is in hundredths of a second; none is taken as a tenth, as browsers do.
                int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime"));
                // Delays of 5, 0 and 20 give end times 50, 150 and 350 ms; every frame adds at
                // least 10 ms, so the last end is above zero.
                time += delay > 0 ? delay * 10 : 100;
                ends[i] = time;
                // Disposal runs after capture: the frame's own rectangle is cleared to transparent
                // before the next frame is drawn.
                if (disposal.equals("restoreToBackgroundColor")) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(x, y, frame.getWidth(), frame.getHeight());
                    g.setComposite(AlphaComposite.SrcOver);
                } else if (before != null) {
                    canvas.setData(before);
                }
            }
            g.dispose();
            add(shortcode, frames, ends);
        } finally {
            reader.dispose();
        }
    }

    private static IIOMetadataNode node(org.w3c.dom.Node tree, String name) {
        // Takes the first element of that name anywhere in the tree, or null when there is none;
        // GraphicControlExtension may be absent, which readGif allows for.
        return (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(name).item(0);
    }

    /** The game's images are read from PNG, so a GIF frame goes to it as one. */
    private static NativeImage toNativeImage(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return NativeImage.read(new ByteArrayInputStream(png.toByteArray()));
    }

    private void add(String shortcode, List<NativeImage> frames, int[] frameEnds) {
        NativeImage first = frames.get(0);
        // The texture gets its own copy of the first frame, since updateAnimatedTexture writes
        // other frames into the texture's pixels while the stored frames must stay as read.
        NativeImage shown = new NativeImage(first.getWidth(), first.getHeight(), false);
        shown.copyFrom(first);
        DynamicTexture texture = new DynamicTexture(shown);
        // The path spells the shortcode in hex, since a shortcode may hold characters that a
        // resource path may not.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(DiversifiedChatBar.MODID,
                "emoji/" + HexFormat.of().formatHex(shortcode.getBytes(StandardCharsets.UTF_8)));
        Minecraft.getInstance().getTextureManager().register(location, texture);
        // Frames are kept only for an animated emoji, which is what updateAnimatedTexture tests
        // for.
        emojis.put(shortcode, new Emoji(shortcode, location, texture, frames.size() > 1 ? frames : List.of(), frameEnds));
    }

    /** Puts the frame that is due now into an animated emoji's texture and uploads it. */
    public void updateAnimatedTexture(Emoji emoji) {
        if (emoji.frames.isEmpty()) return;
        // Position in the loop: with ends 50, 150 and 350 at 1000 ms, 1000 % 350 = 300, and the
        // scan passes 50 and 150 and stops at 350, giving frame 2; since now is below the last
        // end, the scan always stops inside the array.
        long now = System.currentTimeMillis() % emoji.frameEnds[emoji.frameEnds.length - 1];
        int frame = 0;
        while (emoji.frameEnds[frame] <= now) frame++;
        // Same frame as last time: no copy and no upload.
        if (frame == emoji.shownFrame) return;
        emoji.shownFrame = frame;
        emoji.texture.getPixels().copyFrom(emoji.frames.get(frame));
        emoji.texture.upload();
    }
}
