package cn.garrotra.diversifiedchatbar.client.render;

/**
 * Centralized "Ink & Steel" palette + tuning constants.
 *
 * All colors here are {@code 0xAARRGGBB} (alpha in the top byte). The palette
 * is a moon-over-ink theme: deep blue-black backgrounds, moonlight-blue
 * mists, and a champagne accent for the door-light.
 *
 * All UI components should import from here instead of hardcoding colors —
 * makes the theme easy to retune from one place.
 */
public final class Theme {
    /**
     * Holds constants only and is never instantiated.
     */
    private Theme() {}

    // -----------------------------------------------------------------------
    // Background — Ink
    // -----------------------------------------------------------------------
    public static final int INK_NEAR_BLACK   = 0xFF060A13; // deepest background
    /**
     * Opaque colors carry alpha 0xFF; the glass and border values below rely on their low alpha
     * byte for translucency.
     */
    public static final int INK_BLUE         = 0xFF0B1322; // dominant dark
    public static final int STEEL_LIFT       = 0xFF16233A; // hover / lift
    public static final int MOONLIGHT        = 0xFF7C9CC4; // airy mist blue
    public static final int STEEL_BLUE       = 0xFF33517A; // structural accent
    public static final int CHAMPAGNE        = 0xFFE4B863; // warm door-light
    public static final int CHAMPAGNE_BRIGHT = 0xFFF3DCA8;

    // -----------------------------------------------------------------------
    // Glass — low-opacity panels & fills
    // -----------------------------------------------------------------------
    public static final int GLASS_WEAK   = 0x0DFFFFFF; // ~5% faint fill
    /**
     * 0x14 is 20/255, about 8% white over whatever lies beneath.
     */
    public static final int GLASS        = 0x14FFFFFF; // ~8% default panel fill
    public static final int GLASS_STRONG = 0x1FFFFFFF; // ~12% top highlight band
    public static final int GLASS_HOVER  = 0x26FFFFFF; // hover lift
    public static final int GLASS_ACTIVE = 0x3DFFFFFF; // active / selected

    // -----------------------------------------------------------------------
    // Borders & strokes
    // -----------------------------------------------------------------------
    public static final int BORDER       = 0x26FFFFFF; // default light border
    /**
     * Hover borders are about twice as opaque as BORDER (0x4D vs 0x26).
     */
    public static final int BORDER_HOVER = 0x4DFFFFFF; // hover glow ring
    public static final int BORDER_SOFT  = 0x1AFFFFFF; // subtle divider line
    public static final int TOP_HIGHLIGHT = 0x38FFFFFF; // window top rim light
    /**
     * Shadow colors tint with dark blue instead of black, matching the ink background.
     */
    public static final int BOTTOM_SHADE = 0x59121E33; // ~35% for bottom shadow stroke
    public static final int OUTER_SHADOW = 0x4D030712; // ~30% for fading shadow

    // -----------------------------------------------------------------------
    // Text
    // -----------------------------------------------------------------------
    public static final int TEXT           = 0xFFFFFFFF; // primary
    public static final int TEXT_SECONDARY = 0x99FFFFFF; // secondary ~60%
    public static final int TEXT_WEAK      = 0x66FFFFFF; // tertiary ~40%
    public static final int TEXT_DIM       = 0x40FFFFFF; // muted placeholder ~25%
    /**
     * Same RGB as CHAMPAGNE, at about 15% alpha, for a faint ring.
     */
    public static final int FOCUS_RING     = 0x26E4B863; // champagne ring — active input
}
