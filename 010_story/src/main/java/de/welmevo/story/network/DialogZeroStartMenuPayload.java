/*
 * Network message registered under welmevo_story:dialog0_start_menu, carrying an open flag plus
 * two counts.
 */
package de.welmevo.story.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Opens or closes Dialog 0's start menu with its countdown and waiting-player count. */
public record DialogZeroStartMenuPayload(
        boolean open,
        int secondsRemaining,
        int waitingPlayers) implements CustomPacketPayload {
    public static final Type<DialogZeroStartMenuPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog0_start_menu"));
    /**
     * Field order is open flag, seconds remaining, then waiting players. The counts are var-ints,
     * so 30 seconds with 4 players takes one byte each, three bytes with the flag, while a
     * negative count would take five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DialogZeroStartMenuPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    DialogZeroStartMenuPayload::open,
                    ByteBufCodecs.VAR_INT,
                    DialogZeroStartMenuPayload::secondsRemaining,
                    ByteBufCodecs.VAR_INT,
                    DialogZeroStartMenuPayload::waitingPlayers,
                    DialogZeroStartMenuPayload::new);

    /**
     * Returns the shared TYPE so the payload is matched to its registered codec and handler.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
