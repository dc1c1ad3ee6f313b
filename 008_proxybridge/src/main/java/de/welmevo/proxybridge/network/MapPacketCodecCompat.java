/*
 * Keeps a captured vanilla map data codec and wraps another codec so that decoding can fall back
 * to the vanilla one. captureVanilla has to run before withVanillaFallback, because the static
 * field is read when the wrapper is built. If nothing was captured, or both codecs are the same
 * object, the given codec is returned without a wrapper.
 */
package de.welmevo.proxybridge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;

public final class MapPacketCodecCompat {

    /**
     * Static and shared by all callers; each call to captureVanilla replaces the previously
     * captured codec.
     */
    private static StreamCodec<RegistryFriendlyByteBuf, ClientboundMapItemDataPacket> vanillaCodec;

    private MapPacketCodecCompat() {
    }

    public static StreamCodec<RegistryFriendlyByteBuf, ClientboundMapItemDataPacket> captureVanilla(
            StreamCodec<RegistryFriendlyByteBuf, ClientboundMapItemDataPacket> codec) {
        vanillaCodec = codec;
        return codec;
    }

    public static StreamCodec<RegistryFriendlyByteBuf, ClientboundMapItemDataPacket> withVanillaFallback(
            StreamCodec<RegistryFriendlyByteBuf, ClientboundMapItemDataPacket> moonlightCodec) {
        // Copied to a local so the wrapper keeps this codec even if the field changes later.
        StreamCodec<RegistryFriendlyByteBuf, ClientboundMapItemDataPacket> capturedVanillaCodec = vanillaCodec;
        if (capturedVanillaCodec == null || capturedVanillaCodec == moonlightCodec) {
            return moonlightCodec;
        }

        return new StreamCodec<>() {
            @Override
            public ClientboundMapItemDataPacket decode(RegistryFriendlyByteBuf buffer) {
                int startIndex = buffer.readerIndex();
                try {
                    return moonlightCodec.decode(buffer);
                } catch (IndexOutOfBoundsException missingMoonlightExtension) {
                    buffer.readerIndex(startIndex);
                    return capturedVanillaCodec.decode(buffer);
                }
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, ClientboundMapItemDataPacket packet) {
                // Encoding always uses the wrapped codec; only decoding has a fallback.
                moonlightCodec.encode(buffer, packet);
            }
        };
    }
}
