package cn.garrotra.diversifiedchatbar.chat;

/**
 * A single chat line belonging to a session. Direction indicates whether
 * the local player sent it (OUT) or received it (IN).
 */
public class ChatMessage {
    /**
     * Stored by name in the history JSON, so renaming a constant breaks loading older files.
     */
    public enum Kind {
        PUBLIC,         // public chat channel
        DM,             // private message (in or out)
        SYSTEM          // system messages
    }

    public enum Direction {
        IN,             // from another player to local user
        OUT             // from local user to another player/server
    }

    private final Kind kind;
    private final Direction direction;
    /** Sender UUID, or null when unknown (DMs and system messages). */
    private final String senderUuid;
    /** Display name of the sender (for outgoing DMs, the recipient). */
    private final String senderName;
    private final String content;
    /** Unix millis. */
    private final long timestamp;

    public ChatMessage(Kind kind, Direction direction,
                       String senderUuid, String senderName,
                       String content, long timestamp) {
        this.kind = kind;
        this.direction = direction;
        this.senderUuid = senderUuid;
        this.senderName = senderName;
        this.content = content;
        this.timestamp = timestamp;
    }

    public Kind kind() { return kind; }
    public Direction direction() { return direction; }
    public String senderUuid() { return senderUuid; }
    public String senderName() { return senderName; }
    public String content() { return content; }
    public long timestamp() { return timestamp; }

    // ===== factory helpers =====

    public static ChatMessage publicIn(String senderUuid, String senderName, String content, long ts) {
        return new ChatMessage(Kind.PUBLIC, Direction.IN, senderUuid, senderName, content, ts);
    }

    public static ChatMessage publicOut(String senderUuid, String senderName, String content, long ts) {
        return new ChatMessage(Kind.PUBLIC, Direction.OUT, senderUuid, senderName, content, ts);
    }

    public static ChatMessage dmIn(String senderUuid, String senderName, String content, long ts) {
        return new ChatMessage(Kind.DM, Direction.IN, senderUuid, senderName, content, ts);
    }

    public static ChatMessage dmOut(String senderUuid, String senderName, String content, long ts) {
        return new ChatMessage(Kind.DM, Direction.OUT, senderUuid, senderName, content, ts);
    }

    public static ChatMessage system(String content, long ts) {
        // System messages are always IN with no sender.
        return new ChatMessage(Kind.SYSTEM, Direction.IN, null, null, content, ts);
    }
}
