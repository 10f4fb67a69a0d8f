/*
 * Writes each chat session to its own pretty-printed JSON file under the config directory and
 * reads it back, with the filename built from the session id. save serializes a Snapshot of id,
 * title, DM flag and message list, load rebuilds a ChatSession from that file, and delete removes
 * it. I/O failures are logged and swallowed, so callers get nothing or a null result rather than
 * an exception.
 */
package cn.garrotra.diversifiedchatbar.chat;

import cn.garrotra.diversifiedchatbar.DiversifiedChatBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Disk persistence for chat history. One JSON file per session under
 * config/diversifiedchatbar/chat/.
 */
public class ChatHistoryStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path chatDir() {
        return FMLPaths.CONFIGDIR.get().resolve("diversifiedchatbar").resolve("chat");
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void save(ChatSession session) {
        if (!isEnabled()) return;
        try {
            Path dir = chatDir();
            Files.createDirectories(dir);
            // The id is sanitized before it becomes a filename, so "dm:PlayerOne" is written as
            // "dm_PlayerOne.json".
            Path file = dir.resolve(sanitize(session.id()) + ".json");
            // Unread counts are not part of the snapshot, so a reloaded session starts with zero
            // unread.
            Snapshot snap = new Snapshot(session.id(), session.title(), session.isDm(), session.messages());
            Files.writeString(file, GSON.toJson(snap), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DiversifiedChatBar.LOGGER.error("Failed to save chat history for {}: {}",
                    session.id(), e.getMessage());
        }
    }

    public static ChatSession load(String sessionId, String fallbackTitle, boolean isDm) {
        if (!isEnabled()) return null;
        try {
            Path file = chatDir().resolve(sanitize(sessionId) + ".json");
            if (!Files.exists(file)) return null;
            String json = Files.readString(file, StandardCharsets.UTF_8);
            Snapshot snap = GSON.fromJson(json, Snapshot.class);
            if (snap == null || snap.messages == null) return null;
            // The id comes from the argument rather than the file. The title falls back only when
            // the file has none, and the DM flag is read from the file.
            ChatSession session = new ChatSession(sessionId,
                    snap.title != null ? snap.title : fallbackTitle, snap.dm);
            int count = 0;
            for (ChatMessage m : snap.messages) {
                if (m == null) continue;
                session.messages().add(m);
                // Null entries are skipped, and reading stops once the cap of non-null messages is
                // reached. That keeps the earliest messages in file order.
                if (++count >= ChatManager.MAX_MESSAGES_PER_SESSION) break;
            }
            return session;
        } catch (Exception e) {
            DiversifiedChatBar.LOGGER.warn("Failed to load chat history for {}: {}",
                    sessionId, e.getMessage());
            return null;
        }
    }

    public static void delete(String sessionId) {
        try {
            Path file = chatDir().resolve(sanitize(sessionId) + ".json");
            Files.deleteIfExists(file);
        } catch (IOException e) {
            DiversifiedChatBar.LOGGER.warn("Failed to delete chat history for {}: {}",
                    sessionId, e.getMessage());
        }
    }

    private static String sanitize(String id) {
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore.
        return id.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    private record Snapshot(String id, String title, boolean dm, List<ChatMessage> messages) {}
}
