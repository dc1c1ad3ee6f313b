/*
 * Sends the perspective lock state to the client as a single boolean, which PerspectiveLockBridge
 * then unwraps before handing it to its receiver.
 */
package de.welmevo.story.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PerspectiveLockPayload(boolean locked) implements CustomPacketPayload {
    public static final Type<PerspectiveLockPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_story", "perspective_lock"));
    /**
     * Encoded as one boolean byte, so a true value sets the lock and a false value releases it.
     */
    public static final StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, PerspectiveLockPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PerspectiveLockPayload::locked, PerspectiveLockPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
