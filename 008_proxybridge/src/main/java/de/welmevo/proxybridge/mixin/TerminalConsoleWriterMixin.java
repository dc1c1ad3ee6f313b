/*
 * Targets a console writer thread class that may be absent; @Pseudo lets mixin loading go on
 * without it. The run loop's queue polls go through a wrapper that pauses whenever no log event is
 * waiting.
 */
package de.welmevo.proxybridge.mixin;

import com.mojang.logging.LogQueues;

import java.util.concurrent.locks.LockSupport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "org.bukkit.craftbukkit.util.TerminalConsoleWriterThread", remap = false)
public abstract class TerminalConsoleWriterMixin {

    /**
     * Ten milliseconds, given in nanoseconds.
     */
    private static final long EMPTY_QUEUE_WAIT_NANOS = 10_000_000L;

    @Redirect(
            method = "run",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/logging/LogQueues;getNextLogEvent(Ljava/lang/String;)Ljava/lang/String;"
            )
    )
    private String welmevo$waitWhenConsoleQueueIsEmpty(String queueName) {
        String message = LogQueues.getNextLogEvent(queueName);
        if (message == null) {
            // Pause briefly so the writer thread does not spin on an empty queue.
            LockSupport.parkNanos(this, EMPTY_QUEUE_WAIT_NANOS);
        }
        // Null is still returned after the pause, so the loop's own handling of an empty queue is
        // unchanged.
        return message;
    }
}
