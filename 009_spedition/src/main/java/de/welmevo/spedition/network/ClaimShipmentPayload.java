/*
 * Carries one shipment UUID from the client to the server so that the server can claim that
 * shipment for the player who sent it. The codec writes the id as a 16-byte UUID and reads it back
 * into a new record.
 */
package de.welmevo.spedition.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClaimShipmentPayload(UUID shipmentId) implements CustomPacketPayload {
    public static final Type<ClaimShipmentPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_spedition", "claim"));

    /**
     * Decode and encode must stay symmetric: each reads or writes exactly one UUID and nothing
     * else.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimShipmentPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ClaimShipmentPayload decode(RegistryFriendlyByteBuf buffer) { return new ClaimShipmentPayload(buffer.readUUID()); }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ClaimShipmentPayload value) { buffer.writeUUID(value.shipmentId()); }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
