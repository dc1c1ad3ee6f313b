/*
 * Network message for a cemetery apparition, registered under welmevo_story:cemetery_apparition
 * and identified through TYPE.
 */
package de.welmevo.story.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries the position and facing of a cemetery apparition. */
public record CemeteryApparitionPayload(double x, double y, double z, float direction)
        implements CustomPacketPayload {
    public static final Type<CemeteryApparitionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "cemetery_apparition"));
    /**
     * Writes x, y and z as doubles, then direction as a float, 28 bytes in all; decoding reads
     * them in the same order, so the field order must match on both sides.
     */
    public static final StreamCodec<ByteBuf, CemeteryApparitionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, CemeteryApparitionPayload::x,
                    ByteBufCodecs.DOUBLE, CemeteryApparitionPayload::y,
                    ByteBufCodecs.DOUBLE, CemeteryApparitionPayload::z,
                    ByteBufCodecs.FLOAT, CemeteryApparitionPayload::direction,
                    CemeteryApparitionPayload::new);

    /**
     * Returns the shared TYPE so the networking layer can match this payload to its registered
     * codec and handler.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
