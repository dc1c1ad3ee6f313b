/*
 * Field-less network message registered under welmevo_story:dialog0_start_now.
 */
package de.welmevo.story.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Requests that Dialog 0 start immediately. */
public record DialogZeroStartNowPayload() implements CustomPacketPayload {
    public static final Type<DialogZeroStartNowPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog0_start_now"));
    /**
     * The unit codec writes no bytes and always decodes to this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DialogZeroStartNowPayload> STREAM_CODEC =
            StreamCodec.unit(new DialogZeroStartNowPayload());

    /**
     * Returns the shared TYPE so the payload is matched to its registered codec and handler.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
