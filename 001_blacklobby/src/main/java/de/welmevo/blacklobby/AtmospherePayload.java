/*
 * Network message carrying a single boolean flag, identified by the "atmosphere" path under the
 * mod's namespace. STREAM_CODEC writes and reads just that flag as one boolean and rebuilds the
 * record through its constructor. type() returns the shared TYPE, so the handler registered for
 * that type receives it.
 */
package de.welmevo.blacklobby;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AtmospherePayload(boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AtmospherePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(BlackLobbyAtmosphere.MOD_ID, "atmosphere")
    );
    public static final StreamCodec<ByteBuf, AtmospherePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, AtmospherePayload::active,
            AtmospherePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
