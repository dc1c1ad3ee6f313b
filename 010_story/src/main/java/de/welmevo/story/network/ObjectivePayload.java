/*
 * Tells the client which objective to show by sending one translation key string, which
 * ObjectiveBridge then unwraps and forwards as a plain String.
 */
package de.welmevo.story.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ObjectivePayload(String translationKey) implements CustomPacketPayload {
    public static final Type<ObjectivePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "current_objective"));
    /**
     * The key is written as a length-prefixed UTF-8 string, and because the codec is typed on
     * RegistryFriendlyByteBuf it can only be used on play-phase connections.
     */
    public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ObjectivePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ObjectivePayload::translationKey, ObjectivePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
