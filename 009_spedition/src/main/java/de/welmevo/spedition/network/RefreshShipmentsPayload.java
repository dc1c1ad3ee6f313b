/*
 * Empty client-to-server request that triggers the server's refresh handler for the sending
 * player.
 */
package de.welmevo.spedition.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RefreshShipmentsPayload() implements CustomPacketPayload {
    public static final Type<RefreshShipmentsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_spedition", "refresh"));
    /**
     * A unit codec writes no bytes, and every decode returns this one shared instance, which works
     * because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RefreshShipmentsPayload> STREAM_CODEC = StreamCodec.unit(new RefreshShipmentsPayload());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
