/*
 * Defines an empty server-to-client signal that tells the client a paid crossing has begun; it
 * carries no data.
 */
package de.welmevo.ferryman.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DepartPayload() implements CustomPacketPayload {
    public static final Type<DepartPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "depart")
    );
    /**
     * The unit codec writes zero bytes, and decoding returns this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DepartPayload> STREAM_CODEC =
            StreamCodec.unit(new DepartPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
