/*
 * Carries the horror director state from server to client as an active flag, an intensity, an
 * indoors flag and a phase, and StoryNetwork routes each decoded instance to HorrorDirectorBridge.
 */
package de.welmevo.story.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HorrorDirectorPayload(boolean active, int intensity, boolean indoors, int phase) implements CustomPacketPayload {
    public static final Type<HorrorDirectorPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "horror_director"));
    /**
     * The composite writes bool, varint, bool, varint in exactly this order, so reordering these
     * pairs changes the wire format; a varint takes one byte for 0 to 127 and five for any
     * negative value.
     */
    public static final StreamCodec<ByteBuf, HorrorDirectorPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, HorrorDirectorPayload::active,
            ByteBufCodecs.VAR_INT, HorrorDirectorPayload::intensity,
            ByteBufCodecs.BOOL, HorrorDirectorPayload::indoors,
            ByteBufCodecs.VAR_INT, HorrorDirectorPayload::phase,
            HorrorDirectorPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
