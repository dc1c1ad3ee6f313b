/*
 * Tells the client to open the restraint puzzle for a given bed position, sequence and variant,
 * and RestraintPuzzleBridge passes it on to the registered opener.
 */
package de.welmevo.story.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RestraintPuzzleOpenPayload(BlockPos bed, int sequence, int variant) implements CustomPacketPayload {
    public static final Type<RestraintPuzzleOpenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "restraint_puzzle_open"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RestraintPuzzleOpenPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, RestraintPuzzleOpenPayload::bed,
            ByteBufCodecs.VAR_INT, RestraintPuzzleOpenPayload::sequence,
            ByteBufCodecs.VAR_INT, RestraintPuzzleOpenPayload::variant,
            RestraintPuzzleOpenPayload::new);

    /**
     * The compact constructor runs on decode as well as on direct construction, so every instance
     * holds an immutable bed; a null bed throws here instead of failing later.
     */
    public RestraintPuzzleOpenPayload { bed = bed.immutable(); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
