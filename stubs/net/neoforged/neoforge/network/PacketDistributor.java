// Stand-in for NeoForge 21.1, not its code: sends payloads between the client and the in-process
// server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    /** Runs the server's handler with the local player's ServerPlayer; a vanilla server has none. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Unlike NeoForge, this reaches only the integrated server, never a remote one.
        MinecraftServer server = mc.getSingleplayerServer();
        if (!server.runsMods()) throw new IllegalStateException("A vanilla server has no channel for " + payload.type().id());
        ServerPlayer player = server.getPlayerList().getPlayerByName(mc.player.getGameProfile().getName());
        PayloadRegistrar.deliver(true, payload, () -> player);
    }

    /** Runs the client's handler when PLAYER is the local one. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Payloads sent to any other player are dropped here.
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            PayloadRegistrar.deliver(false, payload, () -> mc.player);
        }
    }
}
