/*
 * Drives the sidebar chat screen through DevClient commands and checks its printed output, the
 * sessions that ChatManager holds and the saved panel width. The tests cover opening the screen,
 * sending text and commands, opening direct-message sessions, selecting on the rail with unread
 * counts, dragging the edge, scrolling and closing. Each test starts its own client in a fresh
 * folder and clicks fixed places on the 480x270 screen.
 */
package cn.garrotra.diversifiedchatbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.garrotra.diversifiedchatbar.chat.ChatManager;
import cn.garrotra.diversifiedchatbar.chat.ChatMessage;
import cn.garrotra.diversifiedchatbar.chat.ChatSession;
import cn.garrotra.diversifiedchatbar.client.SidebarChatScreen;
import cn.garrotra.diversifiedchatbar.client.SidebarConfig;

import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SidebarTest extends GameTest {

    @Test
    void chatKeyOpensTheSidebarWithItsTexts() {
        start();
        String shown = run("open", "render");
        assertTrue(dev.mc.screen instanceof SidebarChatScreen);
        assertTrue(shown.contains("screen: Chat"), shown);
        assertTrue(shown.contains(" Public\n") && shown.contains(" No messages yet\n"), shown);
        assertFalse(shown.contains("diversifiedchatbar."), shown);
    }

    @Test
    void enterOrTheSendButtonSendsInPublicAndBlankInputSendsNothing() {
        start();
        // A rail click takes the focus from the field; a click into the field, placed by the last frame, gives it back.
        String sent = run("open", railClick(0), "click 80 250", "type hello", "key 257", "type and more", SEND_BUTTON);
        assertTrue(sent.contains("[server] Dev says: hello\n") && sent.contains("[server] Dev says: and more\n"), sent);
        ChatSession pub = session(ChatSession.PUBLIC_ID);
        assertEquals(List.of("hello", "and more"), contents(pub));
        assertEquals(ChatMessage.Direction.OUT, pub.messages().get(0).direction());

        // Spaces, then Enter and the send button: the count staying at 2 shows that neither one
        // sent the blank input.
        String blank = run("type    ", "key 257", SEND_BUTTON);
        assertFalse(blank.contains("[server]"), blank);
        assertEquals(2, pub.messages().size());
    }

    @Test
    void slashTextGoesAsACommandAndABareSlashIsDropped() {
        start();
        String shown = run("command", "type time set day", "key 257", "command", "key 257");
        // Counts [server] lines: split with limit -1 keeps a trailing empty piece, so one match
        // gives two pieces and a count of 1, which shows the bare slash sent nothing.
        assertEquals(1, shown.split("\\[server]", -1).length - 1, shown);
        assertTrue(shown.contains("[server] Dev runs: /time set day\n"), shown);
        // A command is not stored as a message in the Public session.
        assertEquals(List.of(), contents(session(ChatSession.PUBLIC_ID)));
    }

    @Test
    void plusANameAndEnterOpenTheDmSessionOrTheOneAlreadyThere() {
        start();
        run("join Bob", "msg Bob hi", "open", PLUS, "type Bob", "key 257");
        assertEquals("dm:Bob", ChatManager.getInstance().currentSessionId());
        assertEquals(List.of("hi"), contents(session("dm:Bob")));
        // Bob's session already existed from msg Bob, so it was reopened with hi kept; only
        // Carol's is new, which gives 3 sessions.
        run(PLUS, "type Carol", "key 257");
        assertEquals("dm:Carol", ChatManager.getInstance().currentSessionId());
        assertEquals(3, ChatManager.getInstance().getSessions().size());
    }

    @Test
    void clickOnARailSessionSelectsItAndClearsItsUnread() {
        start();
        run("join Bob", "msg Bob one", "msg Bob two", "open");
        // Both messages arrived before the session was viewed, so two stay unread until its rail
        // entry, index 1, is clicked.
        assertEquals(2, session("dm:Bob").unread());
        run(railClick(1));
        assertEquals("dm:Bob", ChatManager.getInstance().currentSessionId());
        assertEquals(0, session("dm:Bob").unread());
        run(railClick(0));
        assertEquals(ChatSession.PUBLIC_ID, ChatManager.getInstance().currentSessionId());
    }

    @Test
    void draggingTheEdgeSetsTheWidthWithinItsBoundsSavedOnReleaseAndRestored() throws Exception {
        // The width fraction is static in SidebarConfig, so it is reset before start to keep this
        // test independent of earlier ones.
        SidebarConfig.setWidthFraction(SidebarConfig.DEFAULT_FRACTION);
        start();
        // x 600 lies past the screen, so the width clamps to the maximum; nothing is written to
        // disk until the release.
        run("open", "click 185 100", "drag 600 100");
        assertEquals(SidebarConfig.MAX_FRACTION, SidebarConfig.getWidthFraction());
        assertFalse(Files.exists(gameDir.resolve("config/diversifiedchatbar/sidebar.properties")));
        run("drag 0 100");
        assertEquals(SidebarConfig.MIN_FRACTION, SidebarConfig.getWidthFraction());
        // 24 px left of where the drag began, on a 480 px screen: 0.28 - 0.05.
        run("drag 161 100", "release 161 100");
        Properties saved = new Properties();
        saved.load(Files.newBufferedReader(gameDir.resolve("config/diversifiedchatbar/sidebar.properties")));
        assertEquals(0.23, Double.parseDouble(saved.getProperty("widthFraction")), 1e-9);

        dev.quit();
        // The fraction is reset again before the restart, so reading 0.23 proves that start loaded
        // it from the saved file.
        SidebarConfig.setWidthFraction(SidebarConfig.DEFAULT_FRACTION);
        start();
        assertEquals(0.23, SidebarConfig.getWidthFraction(), 1e-9);
    }

    @Test
    void theWheelScrollsTheMessageListAndEscapeOrAClickRightOfThePanelCloses() {
        start();
        run("join Bob");
        // Twelve lines overflow the list, so the first view shows the newest line and not line0.
        for (int i = 0; i < 12; i++) run("chat Bob line" + i);
        String bottom = run("open", "render 100 100");
        assertTrue(bottom.contains(" line11\n") && !bottom.contains(" line0\n"), bottom);
        String top = run("scroll 20", "render 100 100");
        assertTrue(top.contains(" line0\n") && !top.contains(" line11\n"), top);

        // Key 256 is Escape.
        assertTrue(run("key 256").contains("screen: none"));
        run("open");
        // x 300 is right of the panel's edge, so this click closes the screen.
        assertTrue(run("click 300 100").contains("screen: none"));
        assertNull(dev.mc.screen);
    }
}
