/*
 * Sends the player's answer for the restraint puzzle at a bed back to the server, where
 * StoryNetwork queues SanatoriumCaptureData.submitPuzzle with the bed and the answer.
 */
package de.welmevo.story.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RestraintPuzzleSubmitPayload(BlockPos bed, int answer) implements CustomPacketPayload {
    public static final Type<RestraintPuzzleSubmitPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "restraint_puzzle_submit"));
    /**
     * Writes the bed position first and the answer as a varint second, matching the order of the
     * record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RestraintPuzzleSubmitPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, RestraintPuzzleSubmitPayload::bed,
            ByteBufCodecs.VAR_INT, RestraintPuzzleSubmitPayload::answer,
            RestraintPuzzleSubmitPayload::new);

    /**
     * Because decoding also passes through this constructor, every payload the server handles
     * carries an immutable bed position.
     */
    public RestraintPuzzleSubmitPayload { bed = bed.immutable(); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
