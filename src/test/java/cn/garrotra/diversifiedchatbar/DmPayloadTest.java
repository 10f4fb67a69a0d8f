/*
 * Checks how a DM typed in the sidebar travels. With the mod on the server, the sync marks the
 * server as modded and the DM goes as a payload the server delivers like /msg; on a vanilla server
 * it goes as the /msg command. Either way the sidebar files the line in the DM session as
 * outgoing.
 */
package cn.garrotra.diversifiedchatbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.garrotra.diversifiedchatbar.chat.ChatMessage;
import cn.garrotra.diversifiedchatbar.chat.ChatSession;
import cn.garrotra.diversifiedchatbar.network.NetworkCompat;

import java.util.List;

import org.junit.jupiter.api.Test;

class DmPayloadTest extends GameTest {

    private static List<ChatMessage.Direction> directions(ChatSession session) {
        return session.messages().stream().map(ChatMessage::direction).toList();
    }

    @Test
    void withTheModOnTheServerADmReachesThePlayerAndShowsInTheDmSession() {
        start();
        assertTrue(NetworkCompat.isServerModded());
        // PLUS and "type Bob" start a DM with Bob; the second typed text is the message, sent by
        // the last key press.
        String shown = run("join Bob", "open", PLUS, "type Bob", "key 257", "type hi there", "key 257");
        assertTrue(shown.contains("[Bob sees] Dev whispers to you: hi there\n"), shown);
        assertFalse(shown.contains("[server]"), shown);
        assertEquals(List.of("hi there"), contents(session("dm:Bob")));
        assertEquals(List.of(ChatMessage.Direction.OUT), directions(session("dm:Bob")));

        // Logging out resets the flag, so a later server counts as unmodded until its sync
        // arrives.
        dev.quit();
        assertFalse(NetworkCompat.isServerModded());
    }

    @Test
    void aDmToDevItselfComesBackAsReceived() {
        start();
        // Dev as both sender and target: the server delivers the payload back to Dev.
        run("open", PLUS, "type Dev", "key 257", "type note", "key 257");
        ChatSession self = session("dm:Dev");
        assertEquals(List.of("note", "note"), contents(self));
        // The server hands it back before the sidebar files its own copy.
        assertEquals(List.of(ChatMessage.Direction.IN, ChatMessage.Direction.OUT), directions(self));
    }

    @Test
    void onAVanillaServerTheDmGoesAsTheMsgCommand() {
        start("--vanilla-server");
        assertFalse(NetworkCompat.isServerModded());
        String shown = run("join Bob", "open", PLUS, "type Bob", "key 257", "type hi there", "key 257");
        // No payload is sent here: the text goes to the server as the /msg command and Bob's view
        // never shows it.
        assertTrue(shown.contains("[server] Dev runs: /msg Bob hi there\n"), shown);
        assertFalse(shown.contains("[Bob sees]"), shown);
        assertEquals(List.of("hi there"), contents(session("dm:Bob")));
    }
}
