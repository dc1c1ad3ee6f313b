/*
 * Tells the client to run a screen fade, giving a mode and a duration in ticks, and
 * ScreenFadeBridge passes both values to its receiver.
 */
package de.welmevo.story.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ScreenFadePayload(int mode, int durationTicks) implements CustomPacketPayload {
    public static final Type<ScreenFadePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "screen_fade"));
    /**
     * Mode first and duration second, both as varints; nothing here limits the mode to a known set
     * or keeps the duration non-negative.
     */
    public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ScreenFadePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ScreenFadePayload::mode,
            ByteBufCodecs.VAR_INT, ScreenFadePayload::durationTicks,
            ScreenFadePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
