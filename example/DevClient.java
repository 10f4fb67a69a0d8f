// The start here: the host's part, done as the game and NeoForge would do it, over the stand-in in
// stubs/. It starts the client with the mod, logs the player "Dev" into an in-process server, then
// reads commands from standard input, one a line (see README.md), until quit or the end of input.
package cn.garrotra.diversifiedchatbar.example;

import cn.garrotra.diversifiedchatbar.DiversifiedChatBar;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Holds one client, its in-process server and the last pointer position, which click, drag and
 * render set and which scroll and every drawn frame reuse.
 */
public final class DevClient {
    /** The mod bus; NeoForge constructs a mod once in a process, however often it is started here. */
    private static IEventBus modBus;
    public final Minecraft mc;
    public final MinecraftServer server;
    /**
     * The screen last reported on standard output; after each command it is compared with
     * mc.screen so that "screen: ..." is printed only when the open screen changes.
     */
    private Screen shown;
    /**
     * Pointer position shared by the mouse commands: drag measures its movement from here, scroll
     * and each frame use it, and release leaves it alone.
     */
    private int mouseX;
    private int mouseY;

    public static void main(String[] args) throws IOException {
        DevClient client = new DevClient(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Lines are trimmed, so " quit " also ends the loop; end of input ends it as well, and
        // quit below still logs Dev out either way.
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            client.command(line.trim());
        }
        client.quit();
    }

    /** Starts the game with the mod and logs Dev in: --gameDir DIR (default run), --vanilla-server. */
    public DevClient(String... args) {
        List<String> options = List.of(args);
        int gameDir = options.indexOf("--gameDir");
        // The game directory is fixed before the client, the mod and the setup events, since the
        // mod's folders, such as EmojiManager.folder, resolve from FMLPaths.
        FMLPaths.loadAbsolutePaths(Path.of(gameDir >= 0 ? args[gameDir + 1] : "run"));
        mc = new Minecraft();
        // A second DevClient in the same process, as tests that call start more than once make,
        // reuses the bus so the mod's listeners are added once; the setup events below are still
        // posted each time.
        if (modBus == null) {
            modBus = BusBuilder.builder().build();
            new DiversifiedChatBar(modBus, Dist.CLIENT);
        }
        // Client setup and payload registration both come before the server exists and Dev joins,
        // so the handlers are in place for the sync sent at login.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // The flag is false with --vanilla-server, where no sync arrives and a DM goes out as the
        // /msg command, as DmPayloadTest checks.
        server = new MinecraftServer(!options.contains("--vanilla-server"));
        mc.joinWorld(server, "Dev");
    }

    public void command(String line) {
        // At most three fields, the last keeping its spaces: "msg Bob hi there" gives [msg, Bob,
        // hi there]; rest is all after the first space, so "system Welcome all" gives "Welcome
        // all".
        String[] w = line.split(" ", 3);
        String rest = line.contains(" ") ? line.substring(w[0].length() + 1) : "";
        Screen screen = mc.screen;
        // Input commands need an open screen; without one they print a note and return before the
        // screen report and the frame below.
        if (screen == null && List.of("type", "key", "click", "drag", "release", "scroll", "render").contains(w[0])) {
            System.out.println("no screen is open");
            return;
        }
        switch (w[0]) {
            case "join" -> server.getPlayerList().placeNewPlayer(
                    new ServerPlayer(server, new GameProfile(UUIDUtil.createOfflinePlayerUUID(w[1]), w[1])));
            case "chat", "msg" -> {
                ServerPlayer from = server.getPlayerList().getPlayerByName(w[1]);
                if (from == null) {
                    System.out.println(w[1] + " is not online");
                    return;
                }
                // Sent to Dev as if from the named player: chat binds it as public chat and msg as
                // an incoming private message. Without a third field the text is empty.
                server.getPlayerList().getPlayerByName("Dev").sendChatMessage(
                        OutgoingChatMessage.create(PlayerChatMessage.unsigned(from.getUUID(), w.length > 2 ? w[2] : "")),
                        false, ChatType.bind(w[0].equals("chat") ? ChatType.CHAT : ChatType.MSG_COMMAND_INCOMING, from));
            }
            case "system", "actionbar" -> mc.getConnection().handleSystemChat(
                    new ClientboundSystemChatPacket(Component.literal(rest), w[0].equals("actionbar")));
            // Both go through openChatScreen, which the mod's mixin turns into the sidebar;
            // command prefills "/".
            case "open" -> mc.openChatScreen("");
            case "command" -> mc.openChatScreen("/");
            // Each character of rest is typed in order, spaces included.
            case "type" -> rest.chars().forEach(c -> screen.charTyped((char) c, 0));
            case "key" -> screen.keyPressed(Integer.parseInt(w[1]), 0, 0);
            case "click" -> {
                String[] xyButton = rest.split(" ");
                mouseX = Integer.parseInt(xyButton[0]);
                mouseY = Integer.parseInt(xyButton[1]);
                // The button is 0 unless a third number is given.
                screen.mouseClicked(mouseX, mouseY, xyButton.length > 2 ? Integer.parseInt(xyButton[2]) : 0);
            }
            case "drag" -> {
                int x = Integer.parseInt(w[1]);
                int y = Integer.parseInt(w[2]);
                // Deltas are the move from the remembered position, so going from 10,10 to 15,12
                // gives 5 and 2; the pointer then stays at the new place.
                screen.mouseDragged(x, y, 0, x - mouseX, y - mouseY);
                mouseX = x;
                mouseY = y;
            }
            case "release" -> screen.mouseReleased(Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0);
            // Scrolls vertically by w[1] at the remembered pointer.
            case "scroll" -> screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(w[1]));
            case "render" -> {
                // With no coordinates the pointer stays put; the frame itself is drawn below after
                // every command.
                if (w.length > 2) {
                    mouseX = Integer.parseInt(w[1]);
                    mouseY = Integer.parseInt(w[2]);
                }
            }
            default -> System.out.println("unknown command: " + line);
        }
        if (mc.screen != shown) {
            shown = mc.screen;
            System.out.println("screen: " + (shown == null ? "none" : shown.getTitle().getString()));
        }
        // The game draws a frame of the open screen before it hands that screen more input; render prints it.
        if (mc.screen != null) {
            GuiGraphics gui = new GuiGraphics();
            // Drawing after each command lets the screen lay out what later input will hit.
            mc.screen.render(gui, mouseX, mouseY, 0);
            if (w[0].equals("render")) {
                // Only render prints the frame, one drawn string per line as "x,y text".
                for (GuiGraphics.Text t : gui.drawnText()) System.out.println("  " + t.x() + "," + t.y() + " " + t.text());
            }
        }
    }

    /** Logs Dev out. */
    public void quit() {
        mc.leaveWorld();
    }
}
