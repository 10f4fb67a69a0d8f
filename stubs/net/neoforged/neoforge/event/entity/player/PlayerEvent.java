// Stand-in for NeoForge 21.1, not its code: a player's events on the server.
package net.neoforged.neoforge.event.entity.player;

import net.neoforged.bus.api.Event;
import net.minecraft.world.entity.player.Player;

public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }
}
