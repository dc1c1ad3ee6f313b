/*
 * Network message carrying one block position, the anchor, registered under
 * welmevo_story:church_relief_open.
 */
package de.welmevo.story.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChurchReliefOpenPayload(BlockPos anchor) implements CustomPacketPayload {
    public static final Type<ChurchReliefOpenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "church_relief_open"));
    /**
     * Uses BlockPos's own stream codec for the only field, so the anchor travels in the game's
     * standard block-position encoding.
     */
    public static final StreamCodec<ByteBuf, ChurchReliefOpenPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,
                    ChurchReliefOpenPayload::anchor,
                    ChurchReliefOpenPayload::new);

    /**
     * Returns the shared TYPE so the payload is matched to its registered codec and handler.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
