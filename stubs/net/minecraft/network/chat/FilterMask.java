// Stand-in for Minecraft 1.21.1, not the game's code: which characters of a chat message the
// server's text filter hides from a player. Hidden characters read as '#'; a fully filtered message
// reads as nothing.
package net.minecraft.network.chat;

import java.util.BitSet;

public class FilterMask {
    public static final FilterMask PASS_THROUGH = new FilterMask(0);
    public static final FilterMask FULLY_FILTERED = new FilterMask(0);
    private final BitSet mask;

    public FilterMask(int length) {
        mask = new BitSet(length);
    }

    public void setFiltered(int index) { mask.set(index); }

    public boolean isEmpty() { return this == PASS_THROUGH; }

    public String apply(String text) {
        if (this == FULLY_FILTERED) return null;
        StringBuilder out = new StringBuilder(text);
        mask.stream().filter(i -> i < text.length()).forEach(i -> out.setCharAt(i, '#'));
        return out.toString();
    }
}
