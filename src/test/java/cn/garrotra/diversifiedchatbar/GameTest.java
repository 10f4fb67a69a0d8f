/*
 * Gives every test a fresh temporary game folder, a DevClient that start launches there, and a
 * capture of System.out. keepOutput swaps the console for a buffer before each test, and logOut
 * restores it afterwards. run reads only what was added since it began, so each call returns just
 * its own commands' prints. Tests must call start before run, because run uses dev.
 */
package cn.garrotra.diversifiedchatbar;

import cn.garrotra.diversifiedchatbar.chat.ChatManager;
import cn.garrotra.diversifiedchatbar.chat.ChatMessage;
import cn.garrotra.diversifiedchatbar.chat.ChatSession;
import cn.garrotra.diversifiedchatbar.example.DevClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the example's start in a fresh game folder and hands it commands, keeping what it prints. */
abstract class GameTest {
    /** Places on the 480x270 screen with the sidebar open, its panel 185 px wide. */
    static final String EMOJI_BUTTON = "click 143 250";
    static final String SEND_BUTTON = "click 167 253";
    static final String PLUS = "click 156 17";
    static final String GEAR = "click 174 17";

    @TempDir
    Path gameDir;
    DevClient dev;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeEach
    void keepOutput() {
        console = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void logOut() {
        // dev stays null when a test never called start, and quit is skipped when no player is in
        // a world.
        if (dev != null && dev.mc.player != null) dev.quit();
        System.setOut(console);
    }

    void start(String... options) {
        dev = new DevClient(Stream.concat(Stream.of("--gameDir", gameDir.toString()), Stream.of(options)).toArray(String[]::new));
    }

    /** Runs the commands and returns what they printed. */
    String run(String... commands) {
        // The buffer only grows, so its decoded length before the commands marks where their
        // output starts.
        int from = out.toString(StandardCharsets.UTF_8).length();
        for (String command : commands) dev.command(command);
        return out.toString(StandardCharsets.UTF_8).substring(from);
    }

    static String railClick(int index) {
        // Rail entries sit 31 px apart from y 60: index 1 gives click 20 91.
        return "click 20 " + (60 + 31 * index);
    }

    static ChatSession session(String id) {
        return ChatManager.getInstance().getSessions().stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
    }

    static List<String> contents(ChatSession session) {
        return session.messages().stream().map(ChatMessage::content).toList();
    }
}
