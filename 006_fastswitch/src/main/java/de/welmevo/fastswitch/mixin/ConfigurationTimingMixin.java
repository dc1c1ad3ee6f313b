/*
 * Logs timings of the server's configuration phase, one listener per connection. Starting
 * configuration stores a phase timestamp. Each task start stores a task timestamp. Each task
 * finish logs that task's duration and the time since the phase began. Only one task timestamp is
 * kept, so every finish is measured from the most recent task start.
 */
package de.welmevo.fastswitch.mixin;

import de.welmevo.fastswitch.WelmevoFastSwitch;

import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Misst die Konfigurationsaufgaben des Servers, ohne Task- oder Paketsemantik
 * zu veraendern.
 */
@Mixin(ServerConfigurationPacketListenerImpl.class)
public abstract class ConfigurationTimingMixin
{
    /**
     * Shadowed so the hook can read the task that startNextTask chose; it may be null afterwards.
     */
    @Shadow
    @Nullable
    private ConfigurationTask currentTask;

    @Unique
    private long welmevoFastSwitch$configurationStart;

    @Unique
    private long welmevoFastSwitch$taskStart;

    @Inject(method = "startConfiguration", at = @At("HEAD"))
    private void welmevoFastSwitch$configurationStarted(CallbackInfo callbackInfo)
    {
        this.welmevoFastSwitch$configurationStart = System.nanoTime();
        WelmevoFastSwitch.LOGGER.info("[FastSwitch] CONFIG gestartet");
    }

    /**
     * Runs at RETURN so currentTask already holds the newly chosen task. When it is null, no
     * timestamp is taken and the previous one stays.
     */
    @Inject(method = "startNextTask", at = @At("RETURN"))
    private void welmevoFastSwitch$taskStarted(CallbackInfo callbackInfo)
    {
        if (this.currentTask != null)
        {
            this.welmevoFastSwitch$taskStart = System.nanoTime();
            WelmevoFastSwitch.LOGGER.info("[FastSwitch] Aufgabe gestartet: {}", this.currentTask.type().id());
        }
    }

    /**
     * Runs at HEAD, before the task is finished, and logs the requested type rather than reading
     * currentTask.
     */
    @Inject(method = "finishCurrentTask", at = @At("HEAD"))
    private void welmevoFastSwitch$taskFinished(ConfigurationTask.Type requested, CallbackInfo callbackInfo)
    {
        long now = System.nanoTime();
        double taskMillis = (now - this.welmevoFastSwitch$taskStart) / 1_000_000.0D;
        // Example: phase start at 1,000,000,000 ns, task start at 1,400,000,000 ns and finish at
        // 1,650,000,000 ns log 250.0 ms for the task and 650.0 ms in total.
        double totalMillis = (now - this.welmevoFastSwitch$configurationStart) / 1_000_000.0D;

        WelmevoFastSwitch.LOGGER.info(
            "[FastSwitch] Aufgabe beendet: {} in {} ms (CONFIG gesamt {} ms)",
            requested.id(),
            String.format("%.1f", taskMillis),
            String.format("%.1f", totalMillis)
        );
    }
}
