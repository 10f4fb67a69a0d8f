// Stand-in for Minecraft 1.21.1, not the game's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick);
}
