// Stand-in for Minecraft 1.21.1, not the game's code: it suggests nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public class CommandSuggestions {
    public CommandSuggestions(Minecraft minecraft, Screen screen, EditBox input, Font font, boolean commandsOnly,
                              boolean onlyShowIfCursorPastError, int lineStartOffset, int suggestionLineLimit,
                              boolean anchorToBottom, int fillColor) {}

    public void setAllowSuggestions(boolean allow) {}

    public void setAllowHiding(boolean allow) {}

    public void updateCommandInfo() {}

    public void render(GuiGraphics gui, int mouseX, int mouseY) {}

    /**
     * Each input handler returns false, so the screen always handles the key, click or scroll
     * itself.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    public boolean mouseScrolled(double delta) { return false; }

    public boolean isVisible() { return false; }

    public void hide() {}
}
