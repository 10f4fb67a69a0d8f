// Stand-in for Minecraft 1.21.1, not the game's code: every character is 6 px wide, a line 9 px.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }
}
