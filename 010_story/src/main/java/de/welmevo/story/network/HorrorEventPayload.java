/*
 * Sends a single horror event to the client as an event id plus a seed, and StoryNetwork passes
 * each decoded payload on to HorrorEventBridge.
 */
package de.welmevo.story.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HorrorEventPayload(int eventId, long seed) implements CustomPacketPayload {
    public static final Type<HorrorEventPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "horror_event"));
    /**
     * The id goes out as a varint and the seed as a varlong, in that order, so a negative seed
     * uses the full ten bytes while a small positive one needs only a few.
     */
    public static final StreamCodec<ByteBuf, HorrorEventPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HorrorEventPayload::eventId,
            ByteBufCodecs.VAR_LONG, HorrorEventPayload::seed,
            HorrorEventPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
