// Stand-in for Minecraft 1.21.1, not the game's code: the id an offline-mode server gives a name.
package net.minecraft.core;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UUIDUtil {
    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
