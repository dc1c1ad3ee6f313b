/*
 * Defines the client's request to pay the ferryman with the given entity id; the server checks
 * range and obolus on its own side.
 */
package de.welmevo.ferryman.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PayFerrymanPayload(int entityId) implements CustomPacketPayload {
    public static final Type<PayFerrymanPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "pay")
    );
    /**
     * A single VarInt field, so ids below 128 fit in one byte.
     */
    public static final StreamCodec<ByteBuf, PayFerrymanPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PayFerrymanPayload::entityId, PayFerrymanPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
