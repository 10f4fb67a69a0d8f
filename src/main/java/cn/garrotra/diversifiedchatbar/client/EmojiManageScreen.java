package cn.garrotra.diversifiedchatbar.client;

import cn.garrotra.diversifiedchatbar.client.render.ChatTextRenderer;
import cn.garrotra.diversifiedchatbar.client.render.Theme;
import cn.garrotra.diversifiedchatbar.emoji.Emoji;
import cn.garrotra.diversifiedchatbar.emoji.EmojiManager;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The emoji pack, opened by the sidebar's ⚙: each emoji with its :shortcode:, the folder they come
 * from, a button that reloads the pack from it and one that goes back to the sidebar.
 */
public class EmojiManageScreen extends Screen {
    private static final int CELL_W = 110;
    private static final int CELL_H = 16;
    private static final int TOP = 36;

    public EmojiManageScreen() {
        super(Component.translatable("diversifiedchatbar.screen.emoji.title"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("diversifiedchatbar.screen.emoji.reload"),
                b -> EmojiManager.getInstance().load()).bounds(width / 2 - 104, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("diversifiedchatbar.screen.emoji.back"),
                b -> onClose()).bounds(width / 2 + 4, height - 28, 100, 20).build());
    }

    /** Escape and the back button both return to the sidebar. */
    @Override
    public void onClose() {
        // Always a fresh sidebar with no default text, whatever screen was open before.
        minecraft.setScreen(new SidebarChatScreen());
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // The background is drawn first, so the text, the grid and the buttons from super.render
        // lie over it.
        gui.fill(0, 0, width, height, 0xF70B1020);
        gui.drawString(font, title, 8, 8, 0xFFF2F5FA, false);
        String folderLabel = Component.translatable("diversifiedchatbar.screen.emoji.folder").getString();
        gui.drawString(font, folderLabel, 8, 20, 0xFF8290A8, false);
        // The path starts 4 px after the label's measured width.
        gui.drawString(font, EmojiManager.folder().toString(), 12 + font.width(folderLabel), 20, 0xFF8290A8, false);

        List<Emoji> emojis = EmojiManager.getInstance().getAllEmojis();
        if (emojis.isEmpty()) {
            gui.drawString(font, Component.translatable("diversifiedchatbar.screen.emoji.empty"), 8, TOP, Theme.TEXT_WEAK, false);
        }
        // Emoji fill columns left to right; those past the bottom row are not shown.
        int cols = Math.max(1, (width - 16) / CELL_W);
        // With width 356 and height 240: (356-16)/110 = 3 columns and (240-36-36)/16 = 10 rows, so
        // 30 emoji at most. On a very short screen rows drops to 0 or below, and no emoji are
        // drawn.
        int rows = (height - TOP - 36) / CELL_H;
        for (int i = 0; i < Math.min(emojis.size(), cols * rows); i++) {
            Emoji emoji = emojis.get(i);
            int x = 8 + (i % cols) * CELL_W;
            int y = TOP + (i / cols) * CELL_H;
            ChatTextRenderer.drawShortcode(gui, emoji, x, y, 12);
            // The shortcode text sits 4 px right of the emoji scaled to 12 and 2 px lower.
            gui.drawString(font, ":" + emoji.shortcode() + ":", x + ChatTextRenderer.scaledWidth(emoji, 12) + 4, y + 2,
                    0xFFF2F5FA, false);
        }
        // Called last so the buttons are drawn over the grid.
        super.render(gui, mouseX, mouseY, delta);
    }
}
