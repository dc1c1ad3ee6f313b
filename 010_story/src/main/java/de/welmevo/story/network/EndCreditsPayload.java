/*
 * Field-less network message registered under welmevo_story:end_credits.
 */
package de.welmevo.story.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Tells the client to open the end credits. */
public record EndCreditsPayload() implements CustomPacketPayload {
    public static final Type<EndCreditsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "end_credits"));
    /**
     * The unit codec writes no bytes and always decodes to this shared instance.
     */
    public static final StreamCodec<ByteBuf, EndCreditsPayload> STREAM_CODEC =
            StreamCodec.unit(new EndCreditsPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
