// Stand-in for Minecraft 1.21.1, not the game's code: what a screen hands its input to.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean charTyped(char c, int modifiers) { return false; }

    void setFocused(boolean focused);

    boolean isFocused();
}
