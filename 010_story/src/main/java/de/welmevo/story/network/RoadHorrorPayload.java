/*
 * Sends whether road horror is active to the client as a single boolean, which RoadHorrorBridge
 * then unwraps for its receiver.
 */
package de.welmevo.story.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RoadHorrorPayload(boolean active) implements CustomPacketPayload {
    public static final Type<RoadHorrorPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "road_horror"));
    /**
     * The codec is typed on plain ByteBuf rather than RegistryFriendlyByteBuf, because a single
     * boolean needs no registry access.
     */
    public static final StreamCodec<io.netty.buffer.ByteBuf, RoadHorrorPayload> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.BOOL,
            RoadHorrorPayload::active,
            RoadHorrorPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
