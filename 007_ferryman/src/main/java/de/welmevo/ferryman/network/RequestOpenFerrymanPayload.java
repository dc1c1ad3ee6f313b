/*
 * Defines the client's request to open the ferryman with the given entity id; the server answers
 * only if that entity is a ferryman within 7 blocks.
 */
package de.welmevo.ferryman.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestOpenFerrymanPayload(int entityId) implements CustomPacketPayload {
    public static final Type<RequestOpenFerrymanPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "request_open")
    );
    /**
     * Encoded as one VarInt, the same layout as the pay request.
     */
    public static final StreamCodec<ByteBuf, RequestOpenFerrymanPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RequestOpenFerrymanPayload::entityId, RequestOpenFerrymanPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
