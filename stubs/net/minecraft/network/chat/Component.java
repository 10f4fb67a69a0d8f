// Stand-in for Minecraft 1.21.1, not the game's code: text, plain or looked up in the language
// when read, falling back to the key as the game does.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    static Component translatable(String key) {
        return () -> Language.getInstance().getOrDefault(key);
    }
}
