// Stand-in for NeoForge's NetworkRegistry (host, not rebuilt): the registered payload channels. Sending a payload encodes
// it with its StreamCodec and decodes it on the other side before the handler runs.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Channel<?>> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> toClient, IPayloadHandler<T> toServer, String version, boolean optional) {
        if (CHANNELS.putIfAbsent(type.id(), new Channel<>(codec, toClient, toServer, version, optional)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** Whether the channel was negotiated with the other side: only NeoForge peers negotiate mod channels. */
    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation id) {
        return listener.getConnectionType().isNeoForge() && CHANNELS.containsKey(id);
    }

    /** Encodes the payload, decodes it again as the receiving side would, and runs that side's handler if it has one. */
    public static CustomPacketPayload deliver(CustomPacketPayload payload, boolean toClient, ConnectionType connectionType, IPayloadContext context) {
        Channel<?> channel = CHANNELS.get(payload.type().id());
        if (channel == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        return channel.deliver(payload, toClient, connectionType, context);
    }

    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toClient,
            IPayloadHandler<T> toServer, String version, boolean optional) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload deliver(CustomPacketPayload payload, boolean clientBound, ConnectionType connectionType, IPayloadContext context) {
            IPayloadHandler<T> handler = clientBound ? toClient : toServer;
            if (handler == null) {
                throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent " + (clientBound ? "to the client" : "to the server"));
            }
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, connectionType);
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buffer, (T) payload);
            T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).decode(buffer);
            buffer.release();
            if (context != null) {
                handler.handle(decoded, context);
            }
            return decoded;
        }
    }
}
