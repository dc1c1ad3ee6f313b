// Stand-in for Minecraft's ByteBufCodecs (host, not rebuilt): the basic codecs over a netty buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /**
     * This stub has no length limit, whereas Minecraft's STRING_UTF8 caps strings at 32767
     * characters.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
        (buffer, value) -> {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            FriendlyByteBuf.writeVarInt(buffer, bytes.length);
            buffer.writeBytes(bytes);
        },
        buffer -> {
            byte[] bytes = new byte[FriendlyByteBuf.readVarInt(buffer)];
            buffer.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        });

    private ByteBufCodecs() {
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of(
            (buffer, values) -> {
                if (values.size() > maxSize) {
                    // Oversized lists fail with IllegalArgumentException here, where Minecraft
                    // throws netty's EncoderException or DecoderException.
                    throw new IllegalArgumentException("List too long: " + values.size() + " > " + maxSize);
                }
                FriendlyByteBuf.writeVarInt(buffer, values.size());
                values.forEach(value -> element.encode(buffer, value));
            },
            buffer -> {
                int size = FriendlyByteBuf.readVarInt(buffer);
                if (size > maxSize) {
                    throw new IllegalArgumentException("List too long: " + size + " > " + maxSize);
                }
                List<V> values = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    values.add(element.decode(buffer));
                }
                return values;
            });
    }
}
