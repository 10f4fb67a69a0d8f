// Stand-in for Minecraft 1.21.1, not the game's code: an in-process server that prints what it
// receives. A vanilla one runs no mod: it posts no events to the mods and knows no mod's payloads.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final boolean runsMods;
    private final PlayerList playerList = new PlayerList(this);

    /** Stand-in: a server that runs the mods or, with false, a vanilla one. */
    public MinecraftServer(boolean runsMods) {
        this.runsMods = runsMods;
    }

    public boolean runsMods() { return runsMods; }

    public PlayerList getPlayerList() { return playerList; }

    /** Stand-in: what a client sent. */
    public void receive(String what) {
        System.out.println("[server] " + what);
    }
}
