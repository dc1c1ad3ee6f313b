/*
 * Single-flag network message registered under welmevo_story:church_sky.
 */
package de.welmevo.story.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Switches the client-side church sky state on or off. */
public record ChurchSkyPayload(boolean active) implements CustomPacketPayload {
    public static final Type<ChurchSkyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "church_sky"));
    /**
     * Encodes the flag as one boolean byte and rebuilds the record from it on decode.
     */
    public static final StreamCodec<ByteBuf, ChurchSkyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ChurchSkyPayload::active, ChurchSkyPayload::new);

    /**
     * Returns the shared TYPE so the payload is matched to its registered codec and handler.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
