package de.welmevo.story.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries a dialog subtitle line as a {@link #translationKey} so each client
 * resolves the text in its own language, shown for {@link #durationTicks}.
 */
public record DialogSubtitlePayload(String translationKey, int durationTicks)
        implements CustomPacketPayload {
    public static final Type<DialogSubtitlePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog_subtitle"));
    /**
     * Key as UTF-8, duration as a VarInt: 0 to 127 ticks take one byte, e.g. 60 ticks is one byte,
     * while negative values take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DialogSubtitlePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    DialogSubtitlePayload::translationKey,
                    ByteBufCodecs.VAR_INT,
                    DialogSubtitlePayload::durationTicks,
                    DialogSubtitlePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
