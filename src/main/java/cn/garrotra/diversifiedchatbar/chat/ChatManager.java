/*
 * Keeps the client's chat sessions in memory and tracks which one is being viewed. The public
 * channel is present after load(), and DM sessions are added on first use. Each route method
 * appends a message to the right session and raises its unread count when it is not the current
 * one. It then rewrites that session's history file through ChatHistoryStore and notifies the
 * registered listeners. load() must run first: until then the sessions map is empty, and the
 * public routes return without effect.
 */
package cn.garrotra.diversifiedchatbar.chat;

import cn.garrotra.diversifiedchatbar.DiversifiedChatBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Singleton hub that owns all chat sessions and routes incoming/outgoing
 * messages. Persists changes via {@link ChatHistoryStore}.
 */
public class ChatManager {
    private static ChatManager instance;

    /**
     * Shared cap: ChatSession.addMessage drops the oldest message once the list exceeds it, and
     * ChatHistoryStore.load stops reading at it. For example, adding a 201st message removes the
     * first.
     */
    public static final int MAX_MESSAGES_PER_SESSION = 200;

    /**
     * Insertion order keeps the public session first in getSessions, followed by the DM sessions
     * in the order they were created or loaded.
     */
    private final Map<String, ChatSession> sessions = new LinkedHashMap<>();
    private String currentSessionId = ChatSession.PUBLIC_ID;

    private final List<Listener> listeners = new ArrayList<>();
    private boolean loaded = false;

    public interface Listener {
        void onChatUpdated();
    }

    private ChatManager() {}

    public static ChatManager getInstance() {
        if (instance == null) instance = new ChatManager();
        return instance;
    }

    /**
     * Resets sessions and loads the persisted public session from disk.
     */
    public void load() {
        // Reloading discards all in-memory sessions and unread counts. DM sessions come back only
        // when getOrCreateDmSession is called for them again.
        sessions.clear();
        currentSessionId = ChatSession.PUBLIC_ID;
        ChatSession pub = ChatHistoryStore.load(ChatSession.PUBLIC_ID, "Public", false);
        if (pub == null) pub = new ChatSession(ChatSession.PUBLIC_ID, "Public", false);
        sessions.put(pub.id(), pub);
        loaded = true;
        notifyChanged();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    private void notifyChanged() {
        for (Listener l : listeners) {
            // Each listener is isolated, so one that throws does not stop the rest from being
            // notified.
            try {
                l.onChatUpdated();
            } catch (Exception e) {
                DiversifiedChatBar.LOGGER.warn("Listener error", e);
            }
        }
    }

    // ========= Sessions =========

    public List<ChatSession> getSessions() {
        // Returns a copy, so callers can iterate it while routing adds sessions to the map.
        return new ArrayList<>(sessions.values());
    }

    public ChatSession getCurrentSession() {
        ChatSession s = sessions.get(currentSessionId);
        // Falls back to the public session when the current id is missing, and returns null before
        // load() has run.
        return s != null ? s : sessions.get(ChatSession.PUBLIC_ID);
    }

    public void setCurrentSession(String id) {
        ChatSession s = sessions.get(id);
        // Unknown ids are ignored, leaving the current session and unread counts unchanged.
        if (s == null) return;
        currentSessionId = id;
        s.resetUnread();
        notifyChanged();
    }

    public String currentSessionId() {
        return currentSessionId;
    }

    public ChatSession getOrCreateDmSession(String playerName) {
        // DM ids are the peer name prefixed with "dm:", so messages to and from the same name
        // share one session and one history file.
        String id = "dm:" + playerName;
        ChatSession s = sessions.get(id);
        if (s == null) {
            s = ChatHistoryStore.load(id, playerName, true);
            if (s == null) s = new ChatSession(id, playerName, true);
            sessions.put(id, s);
            notifyChanged();
        }
        return s;
    }

    public void deleteSession(String id) {
        // The public session cannot be deleted, which keeps the fallback in getCurrentSession and
        // the reset below pointing at an existing session.
        if (ChatSession.PUBLIC_ID.equals(id)) return;
        if (sessions.remove(id) != null) {
            ChatHistoryStore.delete(id);
            if (currentSessionId.equals(id)) {
                currentSessionId = ChatSession.PUBLIC_ID;
            }
            notifyChanged();
        }
    }

    // ========= Router =========

    public void routePublicIn(UUID sender, String senderName, String content) {
        ChatSession pub = sessions.get(ChatSession.PUBLIC_ID);
        if (pub == null) return;
        pub.addMessage(ChatMessage.publicIn(
                sender != null ? sender.toString() : null, senderName, content, System.currentTimeMillis()));
        // Incoming messages count as unread only while another session is being viewed. Outgoing
        // routes never raise unread.
        if (!ChatSession.PUBLIC_ID.equals(currentSessionId)) pub.incrementUnread();
        ChatHistoryStore.save(pub);
        notifyChanged();
    }

    public void routeDmIn(String fromName, String content) {
        // This call notifies listeners itself when it creates the session, so listeners can see
        // two updates for one message.
        ChatSession dm = getOrCreateDmSession(fromName);
        dm.addMessage(ChatMessage.dmIn(null, fromName, content, System.currentTimeMillis()));
        if (!dm.id().equals(currentSessionId)) dm.incrementUnread();
        ChatHistoryStore.save(dm);
        notifyChanged();
    }

    public void routeDmOut(String toName, String content) {
        ChatSession dm = getOrCreateDmSession(toName);
        dm.addMessage(ChatMessage.dmOut(null, toName, content, System.currentTimeMillis()));
        ChatHistoryStore.save(dm);
        notifyChanged();
    }

    public void routePublicOut(UUID sender, String senderName, String content) {
        ChatSession pub = sessions.get(ChatSession.PUBLIC_ID);
        if (pub == null) return;
        pub.addMessage(ChatMessage.publicOut(
                sender != null ? sender.toString() : null, senderName, content, System.currentTimeMillis()));
        ChatHistoryStore.save(pub);
        notifyChanged();
    }

    /**
     * Routes a system message to the public tab. Counts as unread if the
     * user isn't currently viewing it.
     */
    public void routeSystem(String content) {
        ChatSession pub = sessions.get(ChatSession.PUBLIC_ID);
        if (pub == null) return;
        pub.addMessage(ChatMessage.system(content, System.currentTimeMillis()));
        if (!ChatSession.PUBLIC_ID.equals(currentSessionId)) pub.incrementUnread();
        ChatHistoryStore.save(pub);
        notifyChanged();
    }

    public int totalUnread() {
        int sum = 0;
        for (ChatSession s : sessions.values()) sum += s.unread();
        return sum;
    }
}
