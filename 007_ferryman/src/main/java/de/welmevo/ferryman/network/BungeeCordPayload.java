/*
 * Wraps an opaque byte array as a custom payload on a fixed raw channel, so the server can send
 * prebuilt binary frames that have no field structure of their own.
 */
package de.welmevo.ferryman.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BungeeCordPayload(byte[] data) implements CustomPacketPayload {
    public static final Type<BungeeCordPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("bungeecord", "main")
    );
    public static final StreamCodec<ByteBuf, BungeeCordPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BungeeCordPayload decode(ByteBuf buffer) {
            // No length prefix is read: the payload is everything left in the buffer, so a 40-byte
            // frame becomes a 40-byte array.
            byte[] data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            return new BungeeCordPayload(data);
        }

        @Override
        public void encode(ByteBuf buffer, BungeeCordPayload payload) {
            buffer.writeBytes(payload.data);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
