package cn.garrotra.diversifiedchatbar.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat session is what each button in the Session Bar points to
 * (public channel, DM with player A, etc.).
 */
public class ChatSession {
    /**
     * Also the history file name, public.json.
     */
    public static final String PUBLIC_ID = "public";

    /** Stable id, e.g. "public" or "dm:PlayerOne". */
    private final String id;
    private String title;
    private final boolean dm;
    private final List<ChatMessage> messages = new ArrayList<>();
    private int unread = 0;

    public ChatSession(String id, String title, boolean dm) {
        this.id = id;
        this.title = title;
        this.dm = dm;
    }

    public String id() { return id; }
    public String title() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isDm() { return dm; }
    /**
     * The live list is returned, and ChatHistoryStore.load appends to it directly, bypassing the
     * cap in addMessage.
     */
    public List<ChatMessage> messages() { return messages; }
    public int unread() { return unread; }
    public void resetUnread() { this.unread = 0; }

    public void addMessage(ChatMessage message) {
        messages.add(message);
        // Cap to prevent unbounded growth.
        if (messages.size() > ChatManager.MAX_MESSAGES_PER_SESSION) {
            messages.remove(0);
        }
    }

    public void incrementUnread() {
        this.unread++;
    }

    /** Returns the peer's display name (only valid for DM sessions). */
    public String peerName() {
        if (!dm) return null;
        // Falls back to the title when a DM id lacks the "dm:" prefix.
        return id.startsWith("dm:") ? id.substring(3) : title;
    }
}
