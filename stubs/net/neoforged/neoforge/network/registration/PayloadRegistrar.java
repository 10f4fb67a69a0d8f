// Stand-in for NeoForge 21.1, not its code: the stand-in network. It keeps each payload's codec
// and handler per side, and delivers a payload by encoding it to a buffer and decoding it again.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, IPayloadContext context) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buffer, (T) payload);
            handler.handle(codec.decode(buffer), context);
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A second registration for the same type silently replaces the first here, unlike
        // NeoForge, which rejects a duplicate payload registration with an exception.
        TO_SERVER.put(type, new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // As with playToServer, a duplicate type overwrites the earlier handler here instead of
        // failing as NeoForge does.
        TO_CLIENT.put(type, new Registration<>(codec, handler));
        return this;
    }

    /** Stand-in: PAYLOAD reaches the server's handler, or the client's, with CONTEXT. */
    public static void deliver(boolean toServer, CustomPacketPayload payload, IPayloadContext context) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (registration == null) throw new IllegalStateException("No handler for payload " + payload.type().id());
        registration.deliver(payload, context);
    }
}
