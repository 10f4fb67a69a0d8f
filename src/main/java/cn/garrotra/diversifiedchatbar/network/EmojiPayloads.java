package cn.garrotra.diversifiedchatbar.network;

import cn.garrotra.diversifiedchatbar.DiversifiedChatBar;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The payloads between a client and a server that both run this mod: the server's sync, which tells
 * the client that DMs may go as payloads, and the DMs themselves.
 */
public class EmojiPayloads {

    /** Client to server: a private message for the online player named target. */
    public record DmSendPayload(String target, String message) implements CustomPacketPayload {
        public static final Type<DmSendPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath(DiversifiedChatBar.MODID, "dm_send"));
        /**
         * On the wire: the target, then the message, both as UTF-8 strings.
         */
        public static final StreamCodec<ByteBuf, DmSendPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, DmSendPayload::target,
                ByteBufCodecs.STRING_UTF8, DmSendPayload::message,
                DmSendPayload::new);

        @Override
        public Type<DmSendPayload> type() {
            return TYPE;
        }
    }

    /** Server to client, when the player joins: this server runs the mod. */
    public record SyncPayload() implements CustomPacketPayload {
        public static final Type<SyncPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath(DiversifiedChatBar.MODID, "sync"));
        /**
         * No bytes on the wire. Decoding always yields this one instance.
         */
        public static final StreamCodec<ByteBuf, SyncPayload> STREAM_CODEC = StreamCodec.unit(new SyncPayload());

        @Override
        public Type<SyncPayload> type() {
            return TYPE;
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // DMs only travel from client to server; the sync only from server to client.
        registrar.playToServer(DmSendPayload.TYPE, DmSendPayload.STREAM_CODEC, EmojiPayloads::deliverDm);
        registrar.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC,
                (payload, context) -> NetworkCompat.onServerSyncReceived());
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The sync is sent only to a ServerPlayer; any other entity in the event gets nothing.
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new SyncPayload());
        }
    }

    /**
     * Delivers the DM the way /msg does: a player chat message bound to MSG_COMMAND_INCOMING and
     * the sender, which the receiver's ChatRouter files in a DM session. A target who is not
     * online gets nothing.
     */
    private static void deliverDm(DmSendPayload payload, IPayloadContext context) {
        // For a payload sent to the server, the context player is the sender.
        ServerPlayer sender = (ServerPlayer) context.player();
        ServerPlayer target = sender.server.getPlayerList().getPlayerByName(payload.target());
        // The sender gets no reply for an offline or unknown target.
        if (target == null) return;
        // The target may be the sender; a DM to oneself comes back as received.
        target.sendChatMessage(
                OutgoingChatMessage.create(PlayerChatMessage.unsigned(sender.getUUID(), payload.message())),
                false, ChatType.bind(ChatType.MSG_COMMAND_INCOMING, sender));
    }
}
