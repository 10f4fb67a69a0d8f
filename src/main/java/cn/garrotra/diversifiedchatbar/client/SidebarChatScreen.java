/*
 * Draws a chat panel docked to the left edge, with its width set as a fraction of the screen
 * width, and handles input for it. The panel has a session rail, a top bar, a message list
 * anchored to the newest message, an input bar and an optional emoji picker. Both render and
 * mouseClicked call updateLayout first, which refreshes the shared geometry fields; several hit
 * boxes in the click code repeat the drawing coordinates, so they must be changed together.
 * sendMessage chooses between commands, starting a DM, DM delivery and public chat, and records
 * outgoing text through ChatManager. ChatManager's change listener is registered in init and only
 * resets the scroll position.
 */
package cn.garrotra.diversifiedchatbar.client;

import cn.garrotra.diversifiedchatbar.chat.ChatManager;
import cn.garrotra.diversifiedchatbar.chat.ChatMessage;
import cn.garrotra.diversifiedchatbar.chat.ChatSession;
import cn.garrotra.diversifiedchatbar.client.render.ChatTextRenderer;
import cn.garrotra.diversifiedchatbar.client.render.Theme;
import cn.garrotra.diversifiedchatbar.client.render.UiUtils;
import cn.garrotra.diversifiedchatbar.emoji.Emoji;
import cn.garrotra.diversifiedchatbar.emoji.EmojiManager;
import cn.garrotra.diversifiedchatbar.emoji.UnicodeEmojiManager;
import cn.garrotra.diversifiedchatbar.network.EmojiPayloads;
import cn.garrotra.diversifiedchatbar.network.NetworkCompat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Chat sidebar: session rail, message area, text input with command suggestions,
 * emoji picker and drag-to-resize width. Messages are stored per-session in
 * {@link ChatManager}; outgoing DMs are routed to the matching session.
 */
public class SidebarChatScreen extends Screen {

    /**
     * Height of the top band; msgY1 sits 8 pixels below it, and the title and subtitle are centred
     * around half of it.
     */
    private static final int TOP_BAR_H = 36;
    /**
     * Width of the session rail on the left; the message, input and picker columns all start at
     * PAD + SESSION_W + 4, which is 48.
     */
    private static final int SESSION_W = 40;
    /**
     * Height reserved at the bottom for the input bar; inputTop is height - 36 and msgY2 is height
     * - 48.
     */
    private static final int INPUT_AREA_H = 40;
    private static final int PAD = 4;
    private static final int RADIUS_PANEL = 0;
    private static final int RADIUS_CARD = 3;
    /**
     * Height of one rail entry; entries are stepped 31 pixels apart, leaving a 3-pixel gap.
     */
    private static final int SESSION_ITEM_H = 28;
    private static final int SESSION_AVATAR = 14;
    private static final int MSG_AVATAR = 14;
    /**
     * Cap on emoji size passed to every ChatTextRenderer wrap, lineHeight and draw call, and to
     * pack emoji in the picker, so measured and drawn line heights agree.
     */
    private static final int EMOJI_MAX = 12;
    /**
     * Picker grid geometry: each cell is 26 pixels with 2 pixels of padding on each side, giving a
     * 30-pixel stride; a page holds three rows.
     */
    private static final int PICKER_ROWS = 3;
    private static final int PICKER_CELL = 26;
    private static final int PICKER_PAD = 2;

    /**
     * Text placed in the input on the first init only; later inits reuse what is already typed. A
     * null argument is stored as "".
     */
    private final String initialText;

    private EditBox input;
    private CommandSuggestions commandSuggestions;
    /**
     * Pixels scrolled up from the newest message; 0 shows the bottom. Values out of range are
     * clamped on the next drawMessages call.
     */
    private int scrollOffset = 0;
    /**
     * Resize drag state: the fraction and mouse x captured on press, so each drag step is measured
     * from the start point rather than added up.
     */
    private boolean dragging = false;
    private double dragStartFraction = 0;
    private int dragStartMouseX = 0;

    /** Whether the emoji picker panel is currently open. */
    private boolean pickerOpen = false;
    /** True while the input is used to enter the player name for a new DM session. */
    private boolean creatingDm = false;
    /** Selected picker tab. */
    private int pickerTab = 0; // 0 = Unicode, 1 = pack
    /**
     * Zero-based page of the current picker tab; reset on tab change or toggle, and clamped in
     * drawPicker when the page count shrinks.
     */
    private int pickerPage = 0;

    /** Panel width as a fraction of the screen width. */
    private double widthFraction = SidebarConfig.DEFAULT_FRACTION;

    /**
     * This listener resets scrolling to the newest message whenever ChatManager reports a change.
     * It is added in init and removed in onClose, or when ⚙ replaces this screen.
     */
    private final ChatManager.Listener chatListener = this::scrollToBottom;

    /**
     * Layout cache written by updateLayout and read by the draw and click helpers; it is only
     * valid after updateLayout has run for the current size and fraction.
     */
    private int pw;
    private int msgX1;
    private int msgX2;
    private int msgY1;
    private int msgY2;
    private int inputTop;
    private int inputBottom;
    private int pickerTop;
    private int pickerBottom;

    /**
     * Creates the screen with optional starting input text, such as a leading slash for commands.
     */
    public SidebarChatScreen(String initialText) {
        super(Component.translatable("diversifiedchatbar.screen.sidebar.title"));
        this.initialText = initialText == null ? "" : initialText;
    }

    public SidebarChatScreen() {
        this("");
    }

    /**
     * Rebuilds the input and its suggestions on every init, for example after a window resize, and
     * re-reads the stored width fraction.
     */
    @Override
    protected void init() {
        widthFraction = SidebarConfig.getWidthFraction();
        // init runs again when the window is resized; the text typed so far is kept.
        String text = input == null ? initialText : input.getValue();
        // Position and width are placeholders; drawInputBar moves and resizes the box every frame.
        input = new EditBox(font, 0, 0, 100, 18, Component.literal(""));
        input.setMaxLength(256);
        input.setValue(text);
        input.setBordered(false);
        input.setTextColor(Theme.TEXT);
        // Each edit refreshes command parsing, so suggestions follow the typed text; the null
        // check covers edits made before commandSuggestions is created.
        input.setResponder(v -> {
            if (commandSuggestions != null) commandSuggestions.updateCommandInfo();
        });
        addRenderableWidget(input);
        input.setFocused(true);
        // The suggestion popup is bound to this screen and the input box, and is drawn from render
        // only while the picker is closed.
        commandSuggestions = new CommandSuggestions(minecraft, this, input, font, false, false, 1, 8, true, 0xD00B1020);
        commandSuggestions.setAllowSuggestions(true);
        commandSuggestions.setAllowHiding(true);
        commandSuggestions.updateCommandInfo();
        // Removed first, so a second init does not add the listener twice.
        ChatManager.getInstance().removeListener(chatListener);
        ChatManager.getInstance().addListener(chatListener);
        scrollToBottom();
    }

    /**
     * Persists the panel width before leaving and detaches the chat listener so a closed screen
     * gets no more callbacks.
     */
    @Override
    public void onClose() {
        SidebarConfig.save();
        ChatManager.getInstance().removeListener(chatListener);
        super.onClose();
    }

    /**
     * Converts the fraction to pixels, capped at the screen width minus 8 and raised to at least
     * 185. The lower bound is applied last, so it wins. Example: width 1000 and fraction 0.3 give
     * 300; width 400 gives 120, raised to 185.
     */
    private int panelWidth() {
        int requested = (int) (width * widthFraction);
        return Math.max(185, Math.min(requested, this.width - 8));
    }

    /**
     * Recomputes every cached rectangle from the current width and height. Example with height
     * 240: messages span y 44 to 192, the input 204 to 234, and the 130-pixel picker 68 to 198,
     * overlapping the message area above the input.
     */
    private void updateLayout() {
        pw = panelWidth();
        msgX1 = PAD + SESSION_W + 4;
        msgX2 = pw - PAD;
        msgY1 = TOP_BAR_H + 8;
        msgY2 = height - INPUT_AREA_H - 8;

        inputTop = height - INPUT_AREA_H + 4;
        inputBottom = height - PAD - 2;

        int pickerHeight = 130;
        pickerBottom = inputTop - 6;
        pickerTop = pickerBottom - pickerHeight;
    }

    private void scrollToBottom() {
        scrollOffset = 0;
    }

    /**
     * Draws back to front: dimmed backdrop, panel body, then the sections. Suggestions come before
     * the input box, the picker after it so it covers the messages, and the drag line last.
     */
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        updateLayout();
        gui.fill(0, 0, width, height, 0xA8000000);
        gui.fill(0, 0, pw, height, 0xF70B1020);
        gui.fill(pw - 1, 0, pw, height, 0xFF293247);

        drawTopBar(gui, mouseX, mouseY);
        drawSessionList(gui, mouseX, mouseY);
        drawMessages(gui, mouseX, mouseY);
        drawInputBar(gui, mouseX, mouseY);
        // Suggestions are hidden while the picker is open, matching the input handlers that skip
        // them in that state.
        if (!pickerOpen && input.isFocused()) {
            commandSuggestions.render(gui, mouseX, mouseY);
        }
        input.render(gui, mouseX, mouseY, delta);
        if (pickerOpen) drawPicker(gui, mouseX, mouseY);

        // Highlights the resize edge while hovered; the hover band runs from pw - 4 to pw + 2,
        // narrower than the pw ± 6 band that mouseClicked accepts.
        boolean dragHover = UiUtils.inRect(mouseX, mouseY, pw - 4, 0, pw + 2, height);
        gui.fill(pw - 2, 0, pw - 1, height, dragHover ? 0xFF00A28F : 0xFF293247);
    }

    /**
     * Shows the current session title, cut to 12 code points, with a DM or public subtitle. The
     * "+" and "⚙" buttons are placed at pw - 36 and pw - 18, at y 10 to 24, matching the boxes in
     * mouseClicked.
     */
    private void drawTopBar(GuiGraphics gui, int mouseX, int mouseY) {
        int x = PAD + SESSION_W + 4;
        gui.fill(x, 8, pw - PAD, 32, 0xFF111A2B);
        gui.fill(x, TOP_BAR_H - 5, pw - PAD, TOP_BAR_H - 4, 0xFF293247);

        ChatSession current = ChatManager.getInstance().getCurrentSession();
        gui.drawString(font, truncate(sessionTitle(current), 12), x + 6, TOP_BAR_H / 2 - 6, 0xFFF2F5FA, false);
        Component sub = Component.translatable(current.isDm()
                ? "diversifiedchatbar.screen.sidebar.dm"
                : "diversifiedchatbar.screen.sidebar.public");
        gui.drawString(font, sub, x + 6, TOP_BAR_H / 2 + 5, 0xFF8290A8, false);

        int tools = pw - PAD - 32;
        int toolY = 10;
        drawGlassButton(gui, "+", tools, toolY, 14, mouseX, mouseY, UiUtils.inRect(mouseX, mouseY, tools, toolY, tools + 14, toolY + 14));
        drawGlassButton(gui, "⚙", tools + 18, toolY, 14, mouseX, mouseY, UiUtils.inRect(mouseX, mouseY, tools + 18, toolY, tools + 32, toolY + 14));
    }

    /**
     * Draws a square button with the icon centred, assuming a 9-pixel font height; hover changes
     * the fill, the top highlight and the icon colour.
     */
    private void drawGlassButton(GuiGraphics gui, String icon, int x, int y, int size, int mouseX, int mouseY, boolean hovered) {
        gui.fill(x, y, x + size, y + size, hovered ? 0xFF28364D : 0xFF1B2639);
        gui.fill(x, y, x + size, y + 1, hovered ? 0xFF00A28F : 0xFF344159);
        gui.drawString(font, icon, x + (size - font.width(icon)) / 2, y + (size - 9) / 2, hovered ? Theme.TEXT : Theme.TEXT_SECONDARY, false);
    }

    /**
     * Label drawn just right of the rail, sized to the truncated text plus 4 pixels of padding on
     * each side.
     */
    private void drawSessionTooltip(GuiGraphics gui, String text, int x, int y) {
        String label = truncate(text, 12);
        int w = font.width(label) + 8;
        gui.fill(x, y, x + w, y + 13, 0xF0162234);
        gui.fill(x, y, x + w, y + 1, 0xFF00A28F);
        gui.drawString(font, label, x + 4, y + 3, 0xFFF2F5FA, false);
    }

    /**
     * DM sessions show their own title; any other session shows the translated public label.
     */
    private static String sessionTitle(ChatSession session) {
        return session.isDm() ? session.title()
                : Component.translatable("diversifiedchatbar.screen.sidebar.public").getString();
    }

    /**
     * Draws the rail and one entry per session from y 46 in steps of 31, stopping once y passes
     * height - 44. Example with height 240: entries at 46, 77, 108, 139 and 170, then 201 stops
     * the loop. mouseClicked walks the same sequence.
     */
    private void drawSessionList(GuiGraphics gui, int mouseX, int mouseY) {
        int railX = 0;
        int railY = 0;
        int railW = SESSION_W;

        gui.fill(railX, railY, railX + railW, height, 0xFF0E1728);
        gui.fill(railX + railW - 1, railY, railX + railW, height, 0xFF293247);

        gui.fill(railX + 11, railY + 11, railX + railW - 11, railY + 29, 0xFF14382F);
        gui.drawString(font, "◆", railX + (railW - font.width("◆")) / 2, railY + 16, 0xFF21D4B8, false);
        gui.fill(railX + 7, railY + 37, railX + railW - 7, railY + 38, 0xFF293247);

        ChatSession current = ChatManager.getInstance().getCurrentSession();
        List<ChatSession> sessions = ChatManager.getInstance().getSessions();

        int y = railY + 46;
        for (ChatSession s : sessions) {
            // Selection is decided by id equality with the current session, not by object
            // identity.
            boolean selected = s.id().equals(current.id());
            boolean hovered = UiUtils.inRect(mouseX, mouseY, railX + 4, y, railX + railW - 4, y + SESSION_ITEM_H);
            if (hovered || selected) {
                gui.fill(railX + 4, y, railX + railW - 4, y + SESSION_ITEM_H, hovered ? 0xFF1D2A40 : 0xFF17243A);
            }
            if (selected) {
                gui.fill(railX + 6, y + 6, railX + 8, y + SESSION_ITEM_H - 6, 0xFF00A28F);
            }

            int ax = railX + (railW - SESSION_AVATAR) / 2;
            if (s.isDm()) {
                // DM avatars are resolved by name only (uuid null), using the peer name or,
                // failing that, the session title.
                String peer = s.peerName() != null ? s.peerName() : s.title();
                drawPlayerHead(gui, null, peer, ax, y + (SESSION_ITEM_H - SESSION_AVATAR) / 2, SESSION_AVATAR);
            } else {
                int iconY = y + (SESSION_ITEM_H - SESSION_AVATAR) / 2;
                UiUtils.fillRounded(gui, ax, iconY, ax + SESSION_AVATAR, iconY + SESSION_AVATAR, RADIUS_CARD, 0xFF2C5D87);
                // Public sessions get a tinted square with an emoji drawn only if that glyph is
                // loaded.
                drawSafeEmoji(gui, "1f4ac", ax + 1, iconY + 1, 12);
            }
            if (hovered) {
                drawSessionTooltip(gui, sessionTitle(s), railW + 4, y + 6);
            }

            // Unread count is right-aligned in a pill; counts above 99 show as "99+".
            if (s.unread() > 0) {
                String badge = s.unread() > 99 ? "99+" : String.valueOf(s.unread());
                int bw = font.width(badge) + 8;
                int bx = railX + railW - bw - 7;
                UiUtils.fillRounded(gui, bx, y + 3, bx + bw, y + 15, 6, 0xFF00A28F);
                gui.drawString(font, badge, bx + 4, y + 5, Theme.TEXT, false);
            }
            y += 31;
            if (y > height - 44) break;
        }

    }

    /**
     * Measures every message first to get the total height, then lays rows out upwards from y2 so
     * the newest sits at the bottom. Example: visible height 148 and three 30-pixel messages give
     * 3 * 38 = 114, no scrolling, and the first row at 192 - 114 = 78.
     */
    private void drawMessages(GuiGraphics gui, int mouseX, int mouseY) {
        int x1 = msgX1;
        int x2 = msgX2;
        int y1 = msgY1;
        int y2 = msgY2;
        int visibleH = y2 - y1;

        ChatSession cur = ChatManager.getInstance().getCurrentSession();
        List<ChatMessage> msgs = cur.messages();

        int[] heights = new int[msgs.size()];
        int totalH = 0;
        for (int i = 0; i < msgs.size(); i++) {
            heights[i] = messageHeight(msgs.get(i), x2 - x1);
            totalH += heights[i] + 8;
        }
        // An empty session still reserves 12 pixels, the space used by the empty-state label.
        if (msgs.isEmpty()) totalH = 12;

        // Clamping here is what bounds scrolling; mouseScrolled only adds to the offset.
        int maxScroll = Math.max(0, totalH - visibleH);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;

        // Scissoring clips rows that fall partly above or below the message area.
        gui.enableScissor(x1, y1, x2, y2);
        int y = y2 - totalH + scrollOffset;
        for (int i = 0; i < msgs.size(); i++) {
            ChatMessage m = msgs.get(i);
            int rowH = heights[i];
            if (UiUtils.inRect(mouseX, mouseY, x1, y, x2, y + rowH)) {
                gui.fill(x1, y, x2, y + rowH, 0x0FFFFFFF);
            }
            drawMessageRow(gui, m, x1, y, x2 - x1);
            y += rowH + 8;
        }
        gui.disableScissor();

        // The scrollbar appears only when content overflows. The thumb is proportional with an
        // 18-pixel minimum; for example, track 144, visible 148 and total 296 give a 72-pixel
        // thumb.
        if (maxScroll > 0) {
            int sbX = x2 - 4;
            int sbY = y1 + 2;
            int sbH = visibleH - 4;
            int thumbH = Math.max(18, sbH * visibleH / totalH);
            int thumbY = sbY + (int) ((sbH - thumbH) * ((double) scrollOffset / maxScroll));
            gui.fill(sbX, sbY, sbX + 2, sbY + sbH, Theme.GLASS);
            gui.fill(sbX, thumbY, sbX + 2, thumbY + thumbH, 0x59FFFFFF);
        }

        if (msgs.isEmpty()) {
            gui.drawString(font, Component.translatable("diversifiedchatbar.screen.sidebar.empty"),
                    x1 + 2, y1 + 10, Theme.TEXT_WEAK, false);
        }
    }

    /**
     * Must mirror drawMessageRow's widths. System lines span the full width. Chat bubbles use two
     * thirds of the width left after the avatar, less 12, but at least 64; for example, maxW 248
     * gives 222 * 2 / 3 - 12 = 136. The row adds 12 pixels to the text and is never shorter than
     * the avatar.
     */
    private int messageHeight(ChatMessage m, int maxW) {
        if (m.kind() == ChatMessage.Kind.SYSTEM) {
            List<ChatTextRenderer.Line> lines = ChatTextRenderer.wrap(font, m.content(), maxW, EMOJI_MAX);
            return lines.size() * ChatTextRenderer.lineHeight(font, EMOJI_MAX);
        }
        int contentW = Math.max(64, (maxW - MSG_AVATAR - 12) * 2 / 3 - 12);
        List<ChatTextRenderer.Line> lines = ChatTextRenderer.wrap(font, m.content(), contentW, EMOJI_MAX);
        return Math.max(MSG_AVATAR, lines.size() * ChatTextRenderer.lineHeight(font, EMOJI_MAX) + 12);
    }

    /**
     * System messages are centred lines with a rule on each side. The gap is sized from the
     * plain-text width returned by lineText, and lines of zero width get no rules.
     */
    private void drawMessageRow(GuiGraphics gui, ChatMessage m, int x, int y, int maxW) {
        if (m.kind() == ChatMessage.Kind.SYSTEM) {
            List<ChatTextRenderer.Line> lines = ChatTextRenderer.wrap(font, m.content(), maxW, EMOJI_MAX);
            int ly = y;
            for (ChatTextRenderer.Line line : lines) {
                String text = lineText(line);
                int w = font.width(text);
                int cx = x + (maxW - w) / 2;
                int cy = ly + ChatTextRenderer.lineHeight(font, EMOJI_MAX) / 2;
                if (w > 0) {
                    gui.fill(x, cy, cx - 8, cy + 1, Theme.BORDER_SOFT);
                    gui.fill(cx + w + 8, cy, x + maxW, cy + 1, Theme.BORDER_SOFT);
                }
                ChatTextRenderer.drawLine(gui, font, line, cx, ly, Theme.TEXT_WEAK, EMOJI_MAX);
                ly += ChatTextRenderer.lineHeight(font, EMOJI_MAX);
            }
            return;
        }

        // Uses "?" when the sender is missing. Outgoing rows show the local player's name, which
        // drawPlayerHead uses for skin lookup when the UUID does not resolve.
        String name = m.senderName() != null ? m.senderName() : "?";
        boolean out = m.direction() == ChatMessage.Direction.OUT;
        String displayedName = out ? localPlayerName() : name;

        int maxContentW = Math.max(64, (maxW - MSG_AVATAR - 12) * 2 / 3 - 12);
        List<ChatTextRenderer.Line> lines = ChatTextRenderer.wrap(font, m.content(), maxContentW, EMOJI_MAX);
        int textW = 0;
        for (ChatTextRenderer.Line line : lines) {
            int lineW = 0;
            for (ChatTextRenderer.Segment segment : line.segments()) lineW += ChatTextRenderer.segmentWidth(font, segment, EMOJI_MAX);
            textW = Math.max(textW, lineW);
        }
        // The bubble is at least 52 pixels wide and at most the content width plus 12. Example: a
        // 30-pixel line gives 52; a 200-pixel line with a 136 cap gives 148.
        int bubbleW = Math.min(maxContentW + 12, Math.max(52, textW + 12));
        int bubbleH = lines.size() * ChatTextRenderer.lineHeight(font, EMOJI_MAX) + 10;
        // Outgoing bubbles sit on the right with the avatar at the far right edge; incoming ones
        // sit on the left after the avatar and a 6-pixel gap.
        int bubbleX = out ? x + maxW - MSG_AVATAR - 6 - bubbleW : x + MSG_AVATAR + 6;
        int avatarX = out ? x + maxW - MSG_AVATAR : x;

        int bubbleColor = out ? 0xFF0D665D : 0xFF17243A;
        int borderColor = out ? 0xFF00A28F : 0xFF33435B;

        drawPlayerHead(gui, m.senderUuid(), displayedName, avatarX, y + 2, MSG_AVATAR);

        gui.fill(bubbleX, y, bubbleX + bubbleW, y + bubbleH, bubbleColor);
        gui.fill(bubbleX, y, bubbleX + bubbleW, y + 1, borderColor);
        // A two-step tail pointing towards the avatar side, drawn in the bubble colour.
        if (out) {
            gui.fill(bubbleX + bubbleW, y + 5, bubbleX + bubbleW + 3, y + 8, bubbleColor);
            gui.fill(bubbleX + bubbleW + 3, y + 6, bubbleX + bubbleW + 4, y + 7, bubbleColor);
        } else {
            gui.fill(bubbleX - 3, y + 5, bubbleX, y + 8, bubbleColor);
            gui.fill(bubbleX - 4, y + 6, bubbleX - 3, y + 7, bubbleColor);
        }

        int cy = y + 5;
        for (ChatTextRenderer.Line line : lines) {
            ChatTextRenderer.drawLine(gui, font, line, bubbleX + 6, cy, 0xFFF2F5FA, EMOJI_MAX);
            cy += ChatTextRenderer.lineHeight(font, EMOJI_MAX);
        }
    }

    /**
     * Flattens a wrapped line to a string for width measurement: text segments add their
     * codepoint, Unicode emoji their glyph string, and pack emoji their shortcode between colons.
     * Other segment kinds add nothing.
     */
    private static String lineText(ChatTextRenderer.Line line) {
        StringBuilder sb = new StringBuilder();
        for (ChatTextRenderer.Segment seg : line.segments()) {
            if (seg instanceof ChatTextRenderer.TextSegment t) {
                sb.append(t.codepoint());
            } else if (seg instanceof ChatTextRenderer.UnicodeEmojiSegment u) {
                sb.append(UnicodeEmojiManager.glyphToString(u.glyph()));
            } else if (seg instanceof ChatTextRenderer.ShortcodeSegment s) {
                sb.append(":").append(s.emoji().shortcode()).append(":");
            }
        }
        return sb.toString();
    }

    /**
     * Draws the input bar and also moves the EditBox every frame, because the field width follows
     * the panel width. The field ends at cx2 - 52, the emoji button takes cx2 - 48 to cx2 - 28,
     * and the send button cx2 - 24 to cx2 - 4; mouseClicked uses the same boxes.
     */
    private void drawInputBar(GuiGraphics gui, int mouseX, int mouseY) {
        int cx1 = msgX1;
        int cx2 = pw - PAD;

        gui.fill(cx1, inputTop, cx2, inputBottom, 0xFF111A2B);
        gui.fill(cx1, inputTop, cx2, inputTop + 1, creatingDm ? 0xFF00A28F : 0xFF293247);

        int ebx = cx2 - 48;
        int eby = inputTop + 9;
        int sbx = cx2 - 24;
        int sby = inputTop + 8;

        int fx1 = cx1 + 4;
        int fy1 = inputTop + 10;
        int fw = Math.max(20, ebx - fx1 - 4);
        int fh = 18;
        boolean focus = input.isFocused() || creatingDm;
        gui.fill(fx1, fy1, fx1 + fw, fy1 + fh, 0xFF0B1020);
        gui.fill(fx1, fy1, fx1 + fw, fy1 + 1, focus ? 0xFF00A28F : 0xFF293247);
        input.setX(fx1 + 4);
        input.setY(fy1 + 2);
        input.setWidth(Math.max(8, fw - 8));

        boolean eh = UiUtils.inRect(mouseX, mouseY, ebx, eby, ebx + 20, eby + 20);
        gui.fill(ebx, eby, ebx + 20, eby + 20, pickerOpen ? 0xFF173B38 : eh ? 0xFF253247 : 0xFF1B2639);
        drawSafeEmoji(gui, "1f600", ebx + 4, eby + 4, 12);

        int sw = 20;
        int sh = 22;
        boolean shHover = UiUtils.inRect(mouseX, mouseY, sbx, sby, sbx + sw, sby + sh);
        // The send button looks active in DM-creation mode even with empty text, but sendMessage
        // still ignores empty input.
        boolean canSend = creatingDm || !input.getValue().trim().isEmpty();
        int lift = shHover && canSend ? 1 : 0;
        gui.fill(sbx, sby - lift, sbx + sw, sby + sh - lift, canSend ? (shHover ? 0xFF00BDA4 : 0xFF008F7D) : 0xFF202C40);
        gui.drawString(font, "➤", sbx + 6, sby - lift + 6, canSend ? Theme.TEXT : Theme.TEXT_WEAK, false);
    }

    /**
     * Draws two tabs, a grid page and a page indicator. Items fill the grid row by row: index i on
     * the page lands at column i % cols and row i / cols, 30 pixels apart.
     */
    private void drawPicker(GuiGraphics gui, int mouseX, int mouseY) {
        int cx1 = msgX1;
        int cx2 = pw - PAD;
        gui.fill(cx1, pickerTop, cx2, pickerBottom, 0xFF111A2B);
        gui.fill(cx1, pickerTop, cx2, pickerTop + 1, 0xFF293247);

        int tabW = 42;
        int tabH = 16;
        int ty = pickerTop + 6;
        int tx = cx1 + PICKER_PAD * 3;
        for (int t = 0; t < 2; t++) {
            boolean sel = pickerTab == t;
            boolean hover = UiUtils.inRect(mouseX, mouseY, tx, ty, tx + tabW, ty + tabH);
            if (sel) {
                UiUtils.fillRounded(gui, tx, ty, tx + tabW, ty + tabH, 12, 0x26E4B863);
                UiUtils.drawRoundedBorder(gui, tx, ty, tx + tabW, ty + tabH, 12, 0x66E4B863);
            } else if (hover) {
                UiUtils.fillRounded(gui, tx, ty, tx + tabW, ty + tabH, 12, Theme.GLASS_HOVER);
            }
            String label = Component.translatable(t == 0
                    ? "diversifiedchatbar.screen.sidebar.emojiTab"
                    : "diversifiedchatbar.screen.sidebar.packTab").getString();
            gui.drawString(font, label, tx + (tabW - font.width(label)) / 2, ty + (tabH - 9) / 2,
                    sel ? Theme.CHAMPAGNE_BRIGHT : Theme.TEXT_SECONDARY, false);
            tx += tabW + 4;
        }

        int gx = cx1 + PICKER_PAD * 3;
        int gy = pickerTop + 28;
        int cols = pickerColumns();
        int perPage = cols * PICKER_ROWS;

        if (pickerTab == 0) {
            // Copies the Unicode glyph collection into a list so it can be indexed; before loading
            // the tab shows an empty single page.
            List<UnicodeEmojiManager.EmojiGlyph> glyphs = UnicodeEmojiManager.getInstance().isLoaded()
                    ? new ArrayList<>(UnicodeEmojiManager.getInstance().allGlyphs()) : new ArrayList<>();
            // Always at least one page. Example: 100 glyphs with 5 columns (15 per page) give 7
            // pages.
            int pages = Math.max(1, (int) Math.ceil(glyphs.size() / (double) perPage));
            // Pulls the page back when a resize adds columns or the list shrinks, so start never
            // passes the end.
            if (pickerPage >= pages) pickerPage = pages - 1;
            int start = pickerPage * perPage;
            int end = Math.min(start + perPage, glyphs.size());
            for (int i = start; i < end; i++) {
                int idx = i - start;
                int col = idx % cols;
                int row = idx / cols;
                int ex = gx + col * (PICKER_CELL + PICKER_PAD * 2);
                int ey = gy + row * (PICKER_CELL + PICKER_PAD * 2);
                boolean hover = UiUtils.inRect(mouseX, mouseY, ex, ey, ex + PICKER_CELL, ey + PICKER_CELL);
                if (hover) UiUtils.fillRounded(gui, ex, ey, ex + PICKER_CELL, ey + PICKER_CELL, 10, Theme.GLASS_HOVER);
                ChatTextRenderer.drawUnicodeEmoji(gui, glyphs.get(i), ex + 7, ey + 7, EMOJI_MAX);
            }
            drawPickerPages(gui, pages, cx1, cx2);
        } else {
            // Pack tab; its items are indexed directly from getAllEmojis in the same order
            // insertPickerEmoji uses.
            List<Emoji> emojis = EmojiManager.getInstance().isLoaded() ? EmojiManager.getInstance().getAllEmojis() : new ArrayList<>();
            int pages = Math.max(1, (int) Math.ceil(emojis.size() / (double) perPage));
            if (pickerPage >= pages) pickerPage = pages - 1;
            int start = pickerPage * perPage;
            int end = Math.min(start + perPage, emojis.size());
            for (int i = start; i < end; i++) {
                int idx = i - start;
                int col = idx % cols;
                int row = idx / cols;
                int ex = gx + col * (PICKER_CELL + PICKER_PAD * 2);
                int ey = gy + row * (PICKER_CELL + PICKER_PAD * 2);
                boolean hover = UiUtils.inRect(mouseX, mouseY, ex, ey, ex + PICKER_CELL, ey + PICKER_CELL);
                if (hover) UiUtils.fillRounded(gui, ex, ey, ex + PICKER_CELL, ey + PICKER_CELL, 10, Theme.GLASS_HOVER);
                Emoji emoji = emojis.get(i);
                // Scales pack emoji to at most EMOJI_MAX high, keeping the aspect ratio, and
                // centres them in the cell; max(height, 1) avoids dividing by zero. Example: a
                // 32x16 texture draws at 24x12.
                int h = Math.min(emoji.height(), EMOJI_MAX);
                int w = h * emoji.width() / Math.max(emoji.height(), 1);
                ChatTextRenderer.drawFullTexture(gui, emoji.textureLocation(), ex + (PICKER_CELL - w) / 2, ey + (PICKER_CELL - h) / 2, w, h);
            }
            drawPickerPages(gui, pages, cx1, cx2);
        }
    }

    /**
     * Centres "page / total" near the picker bottom, with arrows 22 pixels left and 10 pixels
     * right of the text; handlePickerClick tests slightly wider boxes around the same spots.
     */
    private void drawPickerPages(GuiGraphics gui, int pages, int cx1, int cx2) {
        String pageText = (pickerPage + 1) + " / " + pages;
        int txtW = font.width(pageText);
        int cx = cx1 + (cx2 - cx1 - txtW) / 2;
        int cy = pickerBottom - 20;
        gui.drawString(font, "‹", cx - 22, cy, Theme.TEXT_SECONDARY, false);
        gui.drawString(font, pageText, cx, cy, Theme.TEXT_SECONDARY, false);
        gui.drawString(font, "›", cx + txtW + 10, cy, Theme.TEXT_SECONDARY, false);
    }

    /**
     * Columns fitting the picker width at a 30-pixel stride, never fewer than 3. Example: pw 300
     * gives 300 - 4 - 48 - 12 = 236, so 7 columns.
     */
    private int pickerColumns() {
        int available = Math.max(PICKER_CELL, pw - PAD - msgX1 - 12);
        return Math.max(3, available / (PICKER_CELL + PICKER_PAD * 2));
    }

    /**
     * Only the left button is handled here. Checks run in priority order: suggestions, input
     * focus, resize edge, picker, emoji button, send, "+", "⚙", session rail, then a click right
     * of the panel closes the screen.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int mx = (int) mouseX;
        int my = (int) mouseY;
        updateLayout();

        if (!pickerOpen && input.isFocused() && commandSuggestions.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // The input hit box matches the drawn field; any click outside it removes focus and hides
        // suggestions before the other handlers run.
        int inputX1 = msgX1 + 4;
        int inputX2 = pw - PAD - 52;
        int inputY1 = inputTop + 8;
        int inputY2 = inputBottom - 4;
        boolean clickedInput = UiUtils.inRect(mx, my, inputX1, inputY1, inputX2, inputY2);
        if (!clickedInput) {
            input.setFocused(false);
            commandSuggestions.hide();
        }

        // The resize band is checked before the outside-click close test, so grabbing just right
        // of the edge starts a drag instead of closing.
        if (mx >= pw - 6 && mx <= pw + 6) {
            dragging = true;
            dragStartFraction = widthFraction;
            dragStartMouseX = mx;
            return true;
        }

        // While the picker is open, handlePickerClick consumes every click inside its rectangle,
        // so nothing underneath reacts.
        if (pickerOpen && handlePickerClick(mx, my)) return true;

        int ebx = pw - PAD - 48;
        int eby = inputTop + 9;
        // Toggles the picker and always resets to its first page.
        if (UiUtils.inRect(mx, my, ebx, eby, ebx + 20, eby + 20)) {
            pickerOpen = !pickerOpen;
            pickerPage = 0;
            return true;
        }
        int sbx = pw - PAD - 24;
        int sby = inputTop + 8;
        if (UiUtils.inRect(mx, my, sbx, sby, sbx + 20, sby + 22)) {
            sendMessage();
            return true;
        }

        // The "+" box enters DM-creation mode: the input is cleared, shows a hint, and the next
        // send is taken as a player name.
        int bx = pw - PAD - 32;
        if (UiUtils.inRect(mx, my, bx, 10, bx + 14, 24)) {
            creatingDm = true;
            input.setValue("");
            input.setHint(Component.translatable("diversifiedchatbar.screen.sidebar.newDmHint"));
            input.setFocused(true);
            return true;
        }
        // The "⚙" box switches to the emoji management screen; this screen's onClose is not
        // invoked on this path.
        if (UiUtils.inRect(mx, my, bx + 18, 10, bx + 32, 24)) {
            ChatManager.getInstance().removeListener(chatListener);
            Minecraft.getInstance().setScreen(new EmojiManageScreen());
            return true;
        }

        // Repeats drawSessionList's row positions and cut-off so clicks hit the rows that are
        // actually drawn.
        int railX = 0;
        int railW = SESSION_W;
        int y = 46;
        for (ChatSession s : ChatManager.getInstance().getSessions()) {
            if (UiUtils.inRect(mx, my, railX + 4, y, railX + railW - 4, y + SESSION_ITEM_H)) {
                creatingDm = false;
                input.setHint(Component.literal(""));
                // Selecting a session also cancels DM-creation mode and clears the hint.
                ChatManager.getInstance().setCurrentSession(s.id());
                scrollToBottom();
                return true;
            }
            y += 31;
            if (y > height - 44) break;
        }

        if (mx > pw) {
            onClose();
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Handles clicks inside the picker: tabs first, then page arrows, then grid cells. The page
     * count is recomputed from the item count exactly as in drawPicker so the hit boxes line up.
     */
    private boolean handlePickerClick(int mx, int my) {
        int cx1 = msgX1;
        int cx2 = pw - PAD;
        if (!UiUtils.inRect(mx, my, cx1, pickerTop, cx2, pickerBottom)) return false;

        int tabW = 42;
        int tabH = 16;
        int ty = pickerTop + 6;
        int tx = cx1 + PICKER_PAD * 3;
        for (int t = 0; t < 2; t++) {
            if (UiUtils.inRect(mx, my, tx, ty, tx + tabW, ty + tabH)) {
                pickerTab = t;
                pickerPage = 0;
                return true;
            }
            tx += tabW + 4;
        }

        int cols = pickerColumns();
        int perPage = cols * PICKER_ROWS;
        int total = pickerTab == 0
                ? (UnicodeEmojiManager.getInstance().isLoaded() ? UnicodeEmojiManager.getInstance().allGlyphs().size() : 0)
                : (EmojiManager.getInstance().isLoaded() ? EmojiManager.getInstance().getAllEmojis().size() : 0);
        int pages = Math.max(1, (int) Math.ceil(total / (double) perPage));
        String pageText = (pickerPage + 1) + " / " + pages;
        int txtW = font.width(pageText);
        int cx = cx1 + (cx2 - cx1 - txtW) / 2;
        int cy = pickerBottom - 20;
        // Arrows respond only in a 10-pixel band starting at the indicator's top. Paging is
        // clamped to the range 0 to pages - 1.
        if (my >= cy && my <= cy + 10) {
            if (mx >= cx - 24 && mx <= cx - 14) { pickerPage = Math.max(0, pickerPage - 1); return true; }
            if (mx >= cx + txtW + 6 && mx <= cx + txtW + 20) { pickerPage = Math.min(pages - 1, pickerPage + 1); return true; }
        }

        int gx = cx1 + PICKER_PAD * 3;
        int gy = pickerTop + 28;
        int start = pickerPage * perPage;
        int end = Math.min(start + perPage, total);
        for (int i = start; i < end; i++) {
            int idx = i - start;
            int col = idx % cols;
            int row = idx / cols;
            int ex = gx + col * (PICKER_CELL + PICKER_PAD * 2);
            int ey = gy + row * (PICKER_CELL + PICKER_PAD * 2);
            if (UiUtils.inRect(mx, my, ex, ey, ex + PICKER_CELL, ey + PICKER_CELL)) {
                insertPickerEmoji(pickerTab, i);
                return true;
            }
        }
        // Returns true even when no control was hit, so a click on blank picker space is still
        // consumed.
        return true;
    }

    /**
     * Turns a grid index into inserted text. Unicode glyphs are found by walking allGlyphs to the
     * same position used when drawing; pack emoji become their shortcode between colons. An index
     * out of range inserts nothing.
     */
    private void insertPickerEmoji(int tab, int index) {
        String insert = "";
        if (tab == 0) {
            int i = 0;
            for (UnicodeEmojiManager.EmojiGlyph g : UnicodeEmojiManager.getInstance().allGlyphs()) {
                if (i++ == index) { insert = UnicodeEmojiManager.glyphToString(g); break;
                }
            }
        } else {
            List<Emoji> emojis = EmojiManager.getInstance().getAllEmojis();
            if (index >= 0 && index < emojis.size()) insert = ":" + emojis.get(index).shortcode() + ":";
        }
        if (!insert.isEmpty()) {
            input.setFocused(true);
            // Inserts at the cursor, then moves the cursor and highlight past the new text so no
            // selection remains.
            int pos = input.getCursorPosition();
            input.insertText(insert);
            input.setCursorPosition(pos + insert.length());
            input.setHighlightPos(pos + insert.length());
        }
    }

    /**
     * Sets the width from the drag distance as a share of the screen width, then reads it back
     * from SidebarConfig so any limits it applies take effect. Example: width 1000, start 0.30,
     * pointer moved +100 requests 0.40.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            double delta = (mouseX - dragStartMouseX) / width;
            SidebarConfig.setWidthFraction(dragStartFraction + delta);
            widthFraction = SidebarConfig.getWidthFraction();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Saves the width once when the drag ends rather than on every movement.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (dragging) {
            dragging = false;
            SidebarConfig.save();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Visible suggestions take the wheel first. Otherwise each notch moves 30 pixels, with
     * positive scrollY moving towards older messages; drawMessages clamps the result.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!pickerOpen && commandSuggestions.isVisible()) {
            return commandSuggestions.mouseScrolled(scrollY);
        }
        scrollOffset += (int) (scrollY * 30);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Suggestions get keys such as Tab and arrows first. Key codes 257 and 335 are GLFW's
        // Enter and keypad Enter.
        if (!pickerOpen && commandSuggestions.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 257 || keyCode == 335) {
            sendMessage();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Blank input is ignored. Outside DM-creation mode, a leading slash sends the rest as a
     * command, and a lone "/" is just cleared. In DM-creation mode the text, even with a slash,
     * names the peer and opens or reuses that session.
     */
    private void sendMessage() {
        String text = input.getValue().trim();
        if (text.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();

        if (!creatingDm && text.startsWith("/")) {
            if (text.length() > 1 && mc.getConnection() != null) {
                mc.getConnection().sendCommand(text.substring(1));
            }
            input.setValue("");
            scrollToBottom();
            return;
        }

        if (creatingDm) {
            ChatSession dm = ChatManager.getInstance().getOrCreateDmSession(text);
            ChatManager.getInstance().setCurrentSession(dm.id());
            creatingDm = false;
            input.setValue("");
            input.setHint(Component.literal(""));
            scrollToBottom();
            return;
        }

        ChatSession cur = ChatManager.getInstance().getCurrentSession();
        // DMs go to the server as a payload when it runs the mod, or as a /msg command otherwise.
        // They are recorded locally either way, even with no connection, as long as the session
        // has a peer name.
        if (cur.isDm()) {
            String peer = cur.peerName();
            if (peer != null) {
                if (NetworkCompat.isServerModded()) {
                    PacketDistributor.sendToServer(new EmojiPayloads.DmSendPayload(peer, text));
                } else if (mc.getConnection() != null) {
                    mc.getConnection().sendCommand("msg " + peer + " " + text);
                }
                ChatManager.getInstance().routeDmOut(peer, text);
            }
        } else {
            // Public text is sent as chat when connected and recorded with the local UUID, or null
            // when there is no player.
            if (mc.getConnection() != null) mc.getConnection().sendChat(text);
            String localName = localPlayerName();
            ChatManager.getInstance()
                    .routePublicOut(mc.player != null ? mc.player.getUUID() : null,
                            localName, text);
        }
        input.setValue("");
        scrollToBottom();
    }

    /**
     * Draws a built-in emoji by key, and draws nothing if that glyph is not loaded.
     */
    private void drawSafeEmoji(GuiGraphics gui, String key, int x, int y, int size) {
        UnicodeEmojiManager.EmojiGlyph g = UnicodeEmojiManager.getInstance().byKey(key);
        if (g != null) {
            ChatTextRenderer.drawUnicodeEmoji(gui, g, x, y, size);
        }
    }

    /**
     * Draws the face and then the hat layer from the standard 64-pixel skin layout: u 8 to 16 for
     * the face and u 40 to 48 for the overlay, both at v 8 to 16.
     */
    private void drawPlayerHead(GuiGraphics gui, String uuidText,
                                String playerName, int x, int y, int size) {
        ResourceLocation skin = resolvePlayerSkin(uuidText, playerName);
        ChatTextRenderer.drawTextureRegion(gui, skin, x, y, size, size,
                0.125f, 0.125f, 0.25f, 0.25f);
        ChatTextRenderer.drawTextureRegion(gui, skin, x, y, size, size,
                0.625f, 0.125f, 0.75f, 0.25f);
    }

    /**
     * Looks up the skin by parsed UUID in the player list, then by a case-insensitive name match
     * among online players. Otherwise it falls back to the default skin, using the
     * "OfflinePlayer:" + name UUID when no UUID was given. Malformed UUID text is treated as
     * absent, and a known UUID of an absent player keeps its own default skin.
     */
    private static ResourceLocation resolvePlayerSkin(String uuidText, String playerName) {
        Minecraft mc = Minecraft.getInstance();
        UUID uuid = null;
        try {
            if (uuidText != null && !uuidText.isBlank()) uuid = UUID.fromString(uuidText);
        } catch (IllegalArgumentException ignored) {
        }
        if (mc.getConnection() != null) {
            if (uuid != null) {
                PlayerInfo info = mc.getConnection().getPlayerInfo(uuid);
                if (info != null) return info.getSkin().texture();
            }
            if (playerName != null) {
                for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
                    if (info.getProfile().getName().equalsIgnoreCase(playerName)) {
                        return info.getSkin().texture();
                    }
                }
            }
        }
        if (uuid == null) {
            String name = playerName == null ? "Player" : playerName;
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }
        return DefaultPlayerSkin.get(uuid).texture();
    }

    /**
     * The local profile name, or "You" before a player exists.
     */
    private static String localPlayerName() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getGameProfile().getName() : "You";
    }

    /**
     * Takes the first code point rather than the first char, so a surrogate pair stays whole; null
     * or empty text gives "?".
     */
    private static String firstLetter(String name) {
        if (name == null || name.isEmpty()) return "?";
        int cp = name.codePointAt(0);
        return new String(Character.toChars(cp));
    }

    /**
     * Counts code points, so surrogate pairs are never split. Example: a 14-letter name with a
     * limit of 12 becomes its first 12 letters plus "…"; null gives "".
     */
    private static String truncate(String s, int maxChars) {
        if (s == null) return "";
        if (s.codePointCount(0, s.length()) <= maxChars) return s;
        return s.substring(0, s.offsetByCodePoints(0, maxChars)) + "…";
    }
}
