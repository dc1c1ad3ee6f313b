/*
 * Defines an empty signal the server sends when a payment fails, for lack of an obolus or for a
 * failed or unconsumable unlock.
 */
package de.welmevo.ferryman.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PaymentRejectedPayload() implements CustomPacketPayload {
    public static final Type<PaymentRejectedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "rejected")
    );
    /**
     * Writes no bytes; decoding hands back this single shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PaymentRejectedPayload> STREAM_CODEC =
            StreamCodec.unit(new PaymentRejectedPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
