// Stand-in for Minecraft 1.21.1, not the game's code: a one-line text field with its value, cursor,
// selection anchor, max length, hint and responder; it takes typed characters and Backspace while
// focused, and draws its value, or its hint when empty and unfocused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Component hint;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        highlightPos = cursorPos;
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') allowed.append(c);
        }
        int room = maxLength - value.length() + (end - start);
        String insert = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        value = value.substring(0, start) + insert + value.substring(end);
        cursorPos = start + insert.length();
        highlightPos = cursorPos;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    public int getCursorPosition() { return cursorPos; }

    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(pos, value.length())); }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(pos, value.length())); }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /**
     * Ignored here; the game's box draws a border and insets its text when bordered.
     */
    public void setBordered(boolean bordered) {}

    public void setTextColor(int color) { textColor = color; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 259 is Backspace: it deletes the selection, or the character before the cursor.
        if (!isFocused() || keyCode != 259) return false;
        if (cursorPos == highlightPos && cursorPos > 0) highlightPos = cursorPos - 1;
        insertText("");
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Only focus is checked here; the game's box also refuses input when it is not editable or
        // not visible.
        if (!isFocused()) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // The text is drawn at the box's corner and in full, whereas the game insets bordered
        // text, scrolls long values to fit and shows a cursor.
        if (value.isEmpty() && !isFocused() && hint != null) {
            gui.drawString(font, hint, getX(), getY(), 0xFF808080, true);
        } else {
            gui.drawString(font, value, getX(), getY(), textColor, true);
        }
    }
}
