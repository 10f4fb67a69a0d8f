/*
 * Holds the sidebar width as a fraction of screen width in a static field. It persists that value
 * as a single widthFraction key in a properties file under the config directory. load() replaces
 * the in-memory value from disk, and save() writes the current value back. Both log failures
 * instead of throwing.
 */
package cn.garrotra.diversifiedchatbar.client;

import cn.garrotra.diversifiedchatbar.DiversifiedChatBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Client-side sidebar configuration persisted to
 * config/diversifiedchatbar/sidebar.properties. Stores the user-resized
 * sidebar width as a fraction of the screen width.
 */
public class SidebarConfig {
    public static final double MIN_FRACTION = 0.20;
    public static final double MAX_FRACTION = 0.36;
    public static final double DEFAULT_FRACTION = 0.28;

    private static double widthFraction = DEFAULT_FRACTION;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("diversifiedchatbar").resolve("sidebar.properties");
    }

    public static double getWidthFraction() {
        return widthFraction;
    }

    public static void setWidthFraction(double value) {
        // Clamps the value into [MIN_FRACTION, MAX_FRACTION]: 0.5 becomes 0.36 and 0.1 becomes
        // 0.20.
        widthFraction = Math.max(MIN_FRACTION, Math.min(MAX_FRACTION, value));
    }

    public static void load() {
        try {
            Path f = file();
            // With no file, the current value (initially DEFAULT_FRACTION) is kept.
            if (!Files.exists(f)) return;
            Properties props = new Properties();
            try (InputStream in = Files.newInputStream(f)) {
                props.load(in);
            }
            // A missing key parses the default. A non-numeric value throws NumberFormatException,
            // which the catch below handles, leaving the width unchanged.
            double v = Double.parseDouble(props.getProperty(
                    "widthFraction", String.valueOf(DEFAULT_FRACTION)));
            // Going through the setter also clamps an out-of-range value read from the file.
            setWidthFraction(v);
        } catch (Exception e) {
            DiversifiedChatBar.LOGGER.warn("Failed to load sidebar config: {}", e.getMessage());
        }
    }

    public static void save() {
        try {
            Path f = file();
            // Creates the diversifiedchatbar config folder first, so the first save works before
            // any config exists.
            Files.createDirectories(f.getParent());
            Properties props = new Properties();
            props.setProperty("widthFraction", String.valueOf(widthFraction));
            try (OutputStream out = Files.newOutputStream(f)) {
                props.store(out, "Sidebar chat settings");
            }
        } catch (IOException e) {
            DiversifiedChatBar.LOGGER.error("Failed to save sidebar config", e);
        }
    }
}
