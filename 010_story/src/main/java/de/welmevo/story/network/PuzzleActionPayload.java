/*
 * Carries a puzzle input from client to server as an action code and two block positions, and
 * StoryNetwork hands each one to StoryCommands.handlePuzzleAction on the server thread.
 */
package de.welmevo.story.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PuzzleActionPayload(int action, BlockPos first, BlockPos second) implements CustomPacketPayload {
    /**
     * Action codes carried in the action field; nothing in the record checks that a decoded action
     * is one of these five values.
     */
    public static final int ROUTE_ROTATE = 0;
    public static final int ROUTE_SWAP = 1;
    public static final int RELIEF_ROTATE = 2;
    public static final int RELIEF_SWAP = 3;
    public static final int RELIEF_CHECK = 4;

    public static final Type<PuzzleActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "puzzle_action"));
    /**
     * The composite always writes one varint and two positions, even when an action uses only one
     * of them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PuzzleActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PuzzleActionPayload::action,
            BlockPos.STREAM_CODEC, PuzzleActionPayload::first,
            BlockPos.STREAM_CODEC, PuzzleActionPayload::second,
            PuzzleActionPayload::new);

    /**
     * Fills the unused second slot with BlockPos.ZERO, so a real second position at the origin
     * cannot be told apart from an empty slot; immutable() guards against a mutable position
     * changing later.
     */
    public static PuzzleActionPayload single(int action, BlockPos position) {
        return new PuzzleActionPayload(action, position.immutable(), BlockPos.ZERO);
    }

    /**
     * Both positions are made immutable, so moving a caller's mutable cursor afterwards does not
     * alter the payload.
     */
    public static PuzzleActionPayload pair(int action, BlockPos first, BlockPos second) {
        return new PuzzleActionPayload(action, first.immutable(), second.immutable());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
