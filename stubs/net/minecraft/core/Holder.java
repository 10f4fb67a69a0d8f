// Stand-in for Minecraft 1.21.1, not the game's code: a registry entry known by its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    boolean is(ResourceKey<T> key);

    record Reference<T>(ResourceKey<T> key) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> other) { return key.equals(other); }
    }
}
