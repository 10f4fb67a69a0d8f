/*
 * Reads a JSON list of PNG file names, keeps the ones whose first hex segment falls in a fixed set
 * of code point ranges, and copies each kept image into one cell of a grid that is registered as a
 * dynamic texture. Each kept name becomes an EmojiGlyph holding its code points and its cell's
 * texture coordinates, stored by key and by first code point. matchAt uses the second map to find
 * the longest glyph at a position in text. The maps stay empty and isLoaded stays false until load
 * runs without returning early.
 */
package cn.garrotra.diversifiedchatbar.emoji;

import cn.garrotra.diversifiedchatbar.DiversifiedChatBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Loads Twemoji PNG glyphs from the resource manager into a single GPU texture atlas.
 *
 * Atlas layout (ATLAS_COLS columns, as many rows as needed, each cell {@link #CELL}x{@link #CELL}):
 *   i = 0 .. n-1 placed left-to-right, top-to-bottom.
 */

public class UnicodeEmojiManager {


    /**
     * Side in pixels of each atlas cell; source images larger than this are clipped to the
     * top-left corner.
     */
    public static final int CELL = 72;

    /**
     * Fixes the atlas width at 32 * 72 = 2304 pixels; only the row count grows with the number of
     * glyphs.
     */
    private static final int ATLAS_COLS = 32;


    /**
     * u0/v0 and u1/v1 are the cell's top-left and bottom-right corners as fractions of the atlas
     * size.
     */
    public record EmojiGlyph(String key, int[] codePoints, float u0, float v0, float u1, float v1) {
    }

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UnicodeEmojiManager instance;

    private final Map<String, EmojiGlyph> glyphsByKey = new HashMap<>();

    /**
     * Several glyphs can share a first code point (a single code point and longer sequences
     * starting with it), so each entry holds a list that matchAt scans.
     */
    private final Map<Integer, List<EmojiGlyph>> glyphsByFirstCp = new HashMap<>();

    private ResourceLocation atlasLocation;

    private DynamicTexture atlasTexture;

    /**
     * Remain 1 until load computes the real atlas size.
     */
    private int atlasWidth = 1;
    private int atlasHeight = 1;

    private boolean loaded = false;

    private UnicodeEmojiManager() {
    }

    public static UnicodeEmojiManager getInstance() {
        if (instance == null) {
            instance = new UnicodeEmojiManager();
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public int atlasWidth() {
        return atlasWidth;
    }

    public int atlasHeight() {
        return atlasHeight;
    }

    /**
     * Load the twemoji index and build the atlas texture.
     */
    public void load() {
        Minecraft mc = Minecraft.getInstance();
        ResourceLocation indexLoc = ResourceLocation.fromNamespaceAndPath(
                "diversifiedchatbar", "twemoji/index.json");
        Optional<Resource> indexRes = mc.getResourceManager().getResource(indexLoc);
        if (indexRes.isEmpty()) {
            DiversifiedChatBar.LOGGER.warn("twemoji/index.json not found; Unicode emoji disabled");
            return;
        }

        List<String> names;
        try (InputStream in = indexRes.get().open()) {
            names = new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (IOException e) {
            DiversifiedChatBar.LOGGER.error("Failed to read twemoji index", e);
            return;
        }
        if (names == null || names.isEmpty()) {
            return;
        }

        // The ".png" suffix is stripped before the test because isChatFaceKey parses the name's
        // first hex segment.
        names.removeIf(entry -> !isChatFaceKey(entry.endsWith(".png") ? entry.substring(0, entry.length() - 4) : entry));
        if (names.isEmpty()) {
            DiversifiedChatBar.LOGGER.warn("No chat-face emoji found in twemoji index");
            return;
        }

        // Sorting fixes each glyph's cell, whatever order the index file lists the names in.
        names.sort(String::compareTo);
        // Example: 100 names give ceil(100 / 32) = 4 rows, so the atlas is 2304 x 288.
        int rows = (int) Math.ceil(names.size() / (double) ATLAS_COLS);
        atlasWidth = ATLAS_COLS * CELL;
        atlasHeight = Math.max(1, rows * CELL);

        NativeImage atlas = new NativeImage(atlasWidth, atlasHeight, true);

        // Clearing first keeps a repeated load from leaving glyphs from an earlier index in the
        // maps.
        glyphsByKey.clear();
        glyphsByFirstCp.clear();

        int i = 0;
        for (String name : names) {
            String key = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
            // Example: i = 33 gives col 1, row 1, so the cell starts at pixel (72, 72).
            int col = i % ATLAS_COLS;
            int row = i / ATLAS_COLS;

            ResourceLocation imgLoc = ResourceLocation.fromNamespaceAndPath(
                    "diversifiedchatbar", "twemoji/" + name);
            Optional<Resource> img = mc.getResourceManager().getResource(imgLoc);
            // A missing or unreadable image leaves its cell untouched, yet the glyph below is
            // still registered and points at that cell.
            if (img.isPresent()) {
                try (InputStream in = img.get().open()) {
                    NativeImage ni = NativeImage.read(in);
                    // Copy at most one cell; larger images are clipped.
                    int w = Math.min(ni.getWidth(), CELL);
                    int h = Math.min(ni.getHeight(), CELL);
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            atlas.setPixelRGBA(col * CELL + x, row * CELL + y, ni.getPixelRGBA(x, y));
                        }
                    }
                    ni.close();
                } catch (IOException e) {
                    DiversifiedChatBar.LOGGER.error("Failed to load twemoji {}: {}", name, e.getMessage());
                }
            }

            // The filter parsed only the first segment, so a later segment that is not hex makes
            // parseInt throw a NumberFormatException here.
            int[] cps = keyToCodePoints(key);
            // Example: col 1, row 1 in a 2304 x 288 atlas gives u0 = 72/2304 = 0.03125, v0 =
            // 72/288 = 0.25, u1 = 0.0625, v1 = 0.5.
            EmojiGlyph g = new EmojiGlyph(
                    key,
                    cps,
                    (float) (col * CELL) / atlasWidth,
                    (float) (row * CELL) / atlasHeight,
                    (float) (col * CELL + CELL) / atlasWidth,
                    (float) (row * CELL + CELL) / atlasHeight);
            glyphsByKey.put(key, g);

            if (cps.length > 0) {
                glyphsByFirstCp.computeIfAbsent(cps[0], k -> new ArrayList<>()).add(g);
            }
            i++;
        }

        // The atlas is registered under this location, which the atlasLocation getter returns for
        // drawing with these coordinates.
        atlasLocation = ResourceLocation.fromNamespaceAndPath(
                "diversifiedchatbar", "textures/twemoji_atlas");
        atlasTexture = new DynamicTexture(atlas);
        mc.getTextureManager().register(atlasLocation, atlasTexture);

        loaded = true;
        DiversifiedChatBar.LOGGER.info("Unicode emoji atlas loaded: {} glyphs ({}x{})",
                glyphsByKey.size(), atlasWidth, atlasHeight);
    }

    /**
     * @param textCps  full string as code points (UTF-16 surrogate pairs collapsed)
     * @param offset   starting code point index to match
     * @return the longest matching glyph starting at offset, or null
     */
    public EmojiGlyph matchAt(int[] textCps, int offset) {
        // An offset at or past the end yields null rather than an index error.
        if (offset >= textCps.length) {
            return null;
        }
        List<EmojiGlyph> candidates = glyphsByFirstCp.get(textCps[offset]);
        if (candidates == null) {
            return null;
        }
        EmojiGlyph best = null;
        for (EmojiGlyph g : candidates) {
            // Glyphs longer than the code points left after offset cannot match and are skipped.
            if (g.codePoints.length > textCps.length - offset) {
                continue;
            }
            boolean match = true;
            for (int k = 0; k < g.codePoints.length; k++) {
                if (g.codePoints[k] != textCps[offset + k]) {
                    match = false;
                    break;
                }
            }
            // The longest full match wins, and a tie keeps the earlier candidate. Example: with
            // glyphs "1f600" and "1f600-1f3fb", text holding both code points at offset returns
            // the two-code-point glyph.
            if (match && (best == null || g.codePoints.length > best.codePoints.length)) {
                best = g;
            }
        }
        return best;
    }

    public EmojiGlyph byKey(String key) {
        return glyphsByKey.get(key);
    }

    public Collection<EmojiGlyph> allGlyphs() {
        return glyphsByKey.values();
    }

    public static String glyphToString(EmojiGlyph g) {
        return new String(g.codePoints(), 0, g.codePoints().length);
    }

    public static int[] keyToCodePoints(String key) {
        // Each hyphen-separated segment is parsed as hex. Example: "1f600-1f3fb" becomes {0x1F600,
        // 0x1F3FB}.
        String[] parts = key.split("-");
        int[] cps = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            cps[i] = Integer.parseInt(parts[i], 16);
        }
        return cps;
    }

    private static boolean isChatFaceKey(String key) {
        // Only the first segment decides the test, so sequences are kept or dropped by their first
        // code point.
        int separator = key.indexOf('-');
        String first = separator >= 0 ? key.substring(0, separator) : key;
        try {
            int cp = Integer.parseInt(first, 16);
            return cp == 0x2639 || cp == 0x263A
                    || (cp >= 0x1F600 && cp <= 0x1F637)
                    || (cp >= 0x1F641 && cp <= 0x1F644)
                    || (cp >= 0x1F910 && cp <= 0x1F917)
                    || (cp >= 0x1F920 && cp <= 0x1F92F)
                    || (cp >= 0x1F970 && cp <= 0x1F976)
                    || (cp >= 0x1F978 && cp <= 0x1F97A)
                    || cp == 0x1F9D0
                    || (cp >= 0x1FAE0 && cp <= 0x1FAE9);
        } catch (NumberFormatException ignored) {
            // A first segment that is not hex excludes the name instead of aborting the load.
            return false;
        }
    }

    /**
     * Reverses keyToCodePoints, writing lowercase hex without padding. Example: {0x1F600, 0x1F3FB}
     * becomes "1f600-1f3fb", which matches a byKey entry only if the index names use that same
     * form.
     */
    public static String codePointsToKey(int[] cps) {
        StringBuilder sb = new StringBuilder();
        for (int cp : cps) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(Integer.toHexString(cp));
        }
        return sb.toString();
    }
}
