/*
 * Defines the server's reply to an open request, carrying the ferryman's entity id and whether the
 * player currently holds an obolus.
 */
package de.welmevo.ferryman.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenFerrymanPayload(int entityId, boolean hasObolus) implements CustomPacketPayload {
    public static final Type<OpenFerrymanPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "open")
    );
    /**
     * Written in order: the entity id as a VarInt (id 300 takes 2 bytes), then a one-byte boolean,
     * read back in the same order.
     */
    public static final StreamCodec<ByteBuf, OpenFerrymanPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenFerrymanPayload::entityId,
            ByteBufCodecs.BOOL, OpenFerrymanPayload::hasObolus,
            OpenFerrymanPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
