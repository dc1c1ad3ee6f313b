/*
 * Client-to-server request that carries a single integer amount of oboli to send.
 */
package de.welmevo.spedition.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SendObolusPayload(int amount) implements CustomPacketPayload {
    public static final Type<SendObolusPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("welmevo_spedition", "send_obolus"));

    /**
     * The amount travels as a VarInt, so values below 128 take one byte, while any negative value
     * takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SendObolusPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> buffer.writeVarInt(value.amount()),
            buffer -> new SendObolusPayload(buffer.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
