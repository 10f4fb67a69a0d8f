// Stand-in for Minecraft 1.21.1, not the game's code: the client, with its gui-scaled 480x270
// window, its textures and resources, the open screen, and the world it joins on an in-process
// server.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.StandInMixins;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private ClientPacketListener connection;
    private MinecraftServer server;

    /** Stand-in: the game starts; this is the client from now on. */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public TextureManager getTextureManager() { return textureManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public ClientPacketListener getConnection() { return connection; }

    public MinecraftServer getSingleplayerServer() { return server; }

    public void setScreen(Screen screen) {
        // No removed() on the old screen, and null stays null; the game calls removed() and,
        // outside a world, opens the title screen for null.
        this.screen = screen;
        if (screen != null) screen.init(this, 480, 270);
    }

    /** The chat key opens this with "", the command key with "/". */
    public void openChatScreen(String defaultText) {
        if (StandInMixins.cancelled(this, "openChatScreen", defaultText)) return;
        // Only prints; the game's opens a ChatScreen.
        System.out.println("[vanilla chat screen] \"" + defaultText + "\"");
    }

    /** Stand-in: the local player NAME joins a world on SERVER. */
    public void joinWorld(MinecraftServer server, String name) {
        GameProfile profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
        this.server = server;
        connection = new ClientPacketListener(server, profile);
        player = new LocalPlayer(profile);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, profile));
    }

    /** Stand-in: the local player leaves the world. */
    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        connection = null;
        player = null;
        server = null;
    }
}
