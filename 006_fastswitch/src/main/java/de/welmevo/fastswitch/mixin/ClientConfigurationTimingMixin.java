/*
 * Times how long the client takes to handle the configuration-finished packet. A start timestamp
 * is stored at the head of the handler and read at its return. The difference is logged in
 * milliseconds. If the handler throws, the return hook does not run and no end line is logged.
 */
package de.welmevo.fastswitch.mixin;

import de.welmevo.fastswitch.WelmevoFastSwitch;

import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Misst auf dem Client die Dauer der Abschlussverarbeitung der Konfigurationsphase.
 */
@Mixin(ClientConfigurationPacketListenerImpl.class)
public abstract class ClientConfigurationTimingMixin
{
    /**
     * Per-listener start time in nanoseconds, written by the head hook and read only by the return
     * hook for the same call.
     */
    @Unique
    private long welmevoFastSwitch$finishStarted;

    @Inject(method = "handleConfigurationFinished", at = @At("HEAD"))
    private void welmevoFastSwitch$finishStarted(ClientboundFinishConfigurationPacket packet, CallbackInfo callbackInfo)
    {
        this.welmevoFastSwitch$finishStarted = System.nanoTime();
        WelmevoFastSwitch.LOGGER.info("[FastSwitch/Client] Abschlussverarbeitung gestartet");
    }

    @Inject(method = "handleConfigurationFinished", at = @At("RETURN"))
    private void welmevoFastSwitch$finishEnded(ClientboundFinishConfigurationPacket packet, CallbackInfo callbackInfo)
    {
        // Nanoseconds divided by one million give fractional milliseconds: 2,345,678 ns becomes
        // 2.345678, logged as 2.3 with the default locale's decimal separator.
        double millis = (System.nanoTime() - this.welmevoFastSwitch$finishStarted) / 1_000_000.0D;
        WelmevoFastSwitch.LOGGER.info(
            "[FastSwitch/Client] Abschlussverarbeitung beendet in {} ms",
            String.format("%.1f", millis)
        );
    }
}
