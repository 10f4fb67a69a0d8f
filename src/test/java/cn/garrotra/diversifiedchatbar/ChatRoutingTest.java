/*
 * Drives a client through DevClient's text commands and checks how incoming chat is sorted into
 * the sidebar's sessions: public chat, system and action-bar lines, private messages, Dev's own
 * echoes, the server's decorated and filtered text, saved history and the per-session cap. Each
 * test calls start and then run with command lines, searches the returned text for what the
 * vanilla chat or action bar showed, and reads sessions through session and contents.
 */
package cn.garrotra.diversifiedchatbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.garrotra.diversifiedchatbar.chat.ChatManager;
import cn.garrotra.diversifiedchatbar.chat.ChatMessage;
import cn.garrotra.diversifiedchatbar.chat.ChatSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FilterMask;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ChatRoutingTest extends GameTest {

    @Test
    void publicMessageLandsInPublicAndCountsUnreadWhileADmIsViewed() {
        start();
        String shown = run("join Bob", "msg Bob hi", "open", railClick(1), "chat Bob hello");
        ChatSession pub = session(ChatSession.PUBLIC_ID);
        assertEquals(List.of("hello"), contents(pub));
        assertEquals("Bob", pub.messages().get(0).senderName());
        // The public line counts as unread because a DM is being viewed when it arrives.
        assertEquals(1, pub.unread());
        assertFalse(shown.contains("[vanilla chat]"), shown);
    }

    @Test
    void ownEchoAndOutgoingMsgEchoAreDropped() {
        start();
        // "chat Dev" is Dev's own public line coming back from the server; it must not land in
        // public.
        run("join Bob", "chat Dev my own line");
        ServerPlayer dev = this.dev.server.getPlayerList().getPlayerByName("Dev");
        ServerPlayer bob = this.dev.server.getPlayerList().getPlayerByName("Bob");
        // The outgoing echo of Dev's /msg to Bob, bound to MSG_COMMAND_OUTGOING with Bob, must
        // open no DM session, so only public remains.
        dev.sendChatMessage(OutgoingChatMessage.create(PlayerChatMessage.unsigned(dev.getUUID(), "to bob")), false,
                ChatType.bind(ChatType.MSG_COMMAND_OUTGOING, bob));
        assertEquals(List.of(), contents(session(ChatSession.PUBLIC_ID)));
        assertEquals(1, ChatManager.getInstance().getSessions().size());
    }

    @Test
    void incomingPrivateMessageOpensDmSessionNamedAfterSender() {
        start();
        run("join Bob", "msg Bob psst");
        // A DM session's id is "dm:" followed by the sender's name, and its title is the bare
        // name.
        ChatSession dm = session("dm:Bob");
        assertEquals("Bob", dm.title());
        assertTrue(dm.isDm());
        assertEquals(ChatMessage.Direction.IN, dm.messages().get(0).direction());
        assertEquals(List.of("psst"), contents(dm));
        assertEquals(1, dm.unread());
    }

    @Test
    void systemLinesLandInPublicButNotActionBarOrMsgEchoes() {
        start();
        // The arrow line and the "To Bob:" line are kept out of public along with the action-bar
        // text, leaving only the welcome line.
        String shown = run("system Welcome!", "actionbar You are hungry", "system \u2192 Bob: hi", "system To Bob: hi");
        ChatSession pub = session(ChatSession.PUBLIC_ID);
        assertEquals(List.of("Welcome!"), contents(pub));
        assertEquals(ChatMessage.Kind.SYSTEM, pub.messages().get(0).kind());
        assertFalse(shown.contains("[vanilla chat]"), shown);
        // The game still shows action-bar text above the hotbar.
        assertTrue(shown.contains("[vanilla action bar] You are hungry"), shown);
    }

    @Test
    void publicShowsTheServersDecoratedTextAndHidesWhatItsFilterMasks() {
        start();
        run("join Bob");
        ServerPlayer dev = this.dev.server.getPlayerList().getPlayerByName("Dev");
        ServerPlayer bob = this.dev.server.getPlayerList().getPlayerByName("Bob");
        PlayerChatMessage hello = PlayerChatMessage.unsigned(bob.getUUID(), "hello");
        // The unsigned content replaces the plain text, so public shows the decorated "[VIP]
        // hello".
        dev.sendChatMessage(OutgoingChatMessage.create(hello.withUnsignedContent(Component.literal("[VIP] hello"))),
                false, ChatType.bind(ChatType.CHAT, bob));
        FilterMask mask = new FilterMask(10);
        // The mask covers the 10 characters of "hello darn" with positions 6 to 9, the word after
        // the space, filtered, so they show as #.
        for (int i = 6; i < 10; i++) mask.setFiltered(i);
        PlayerChatMessage rude = PlayerChatMessage.unsigned(bob.getUUID(), "hello darn").filter(mask);
        dev.sendChatMessage(OutgoingChatMessage.create(rude), true, ChatType.bind(ChatType.CHAT, bob));
        // A fully filtered message shows nothing at all, so public ends with two lines, not three.
        dev.sendChatMessage(OutgoingChatMessage.create(rude.filter(FilterMask.FULLY_FILTERED)), true,
                ChatType.bind(ChatType.CHAT, bob));
        assertEquals(List.of("[VIP] hello", "hello ####"), contents(session(ChatSession.PUBLIC_ID)));
    }

    @Test
    void historyIsSavedPerSessionAndRestoredAtTheNextLogin() {
        start();
        run("join Bob", "chat Bob hello", "msg Bob psst");
        // Logging out writes one file per session: public.json for public, dm_Bob.json for the DM
        // with Bob.
        dev.quit();
        Path chat = gameDir.resolve("config/diversifiedchatbar/chat");
        assertTrue(Files.exists(chat.resolve("public.json")));
        assertTrue(Files.exists(chat.resolve("dm_Bob.json")));

        start();
        assertEquals(List.of("hello"), contents(session(ChatSession.PUBLIC_ID)));
        // A DM's history comes back when its session reopens.
        assertNull(session("dm:Bob"));
        run("join Bob", "msg Bob again");
        // The reopened DM holds the saved line first, then the new one.
        assertEquals(List.of("psst", "again"), contents(session("dm:Bob")));

        // Deleting a session removes its file as well as the session.
        ChatManager.getInstance().deleteSession("dm:Bob");
        assertFalse(Files.exists(chat.resolve("dm_Bob.json")));
        assertNull(session("dm:Bob"));
    }

    @Test
    void unreadableHistoryStartsAFreshSession() throws Exception {
        Path file = gameDir.resolve("config/diversifiedchatbar/chat/public.json");
        Files.createDirectories(file.getParent());
        // Cut-off JSON must not fail the start; the public session begins empty.
        Files.writeString(file, "{\"id\": \"public\", \"messages\": [");
        start();
        assertEquals(List.of(), contents(session(ChatSession.PUBLIC_ID)));
        // A file with no messages list, in place across the quit and the next start, must still
        // leave a public session that takes new lines.
        Files.writeString(file, "{\"id\": \"public\"}");
        dev.quit();
        start();
        run("system one");
        assertEquals(List.of("one"), contents(session(ChatSession.PUBLIC_ID)));
    }

    @Test
    void aSessionKeepsItsNewestMessagesUpToTheCap() {
        start();
        run("join Bob");
        for (int i = 0; i < ChatManager.MAX_MESSAGES_PER_SESSION + 5; i++) run("chat Bob line " + i);
        List<String> kept = contents(session(ChatSession.PUBLIC_ID));
        assertEquals(ChatManager.MAX_MESSAGES_PER_SESSION, kept.size());
        assertEquals("line 5", kept.get(0));
    }
}
