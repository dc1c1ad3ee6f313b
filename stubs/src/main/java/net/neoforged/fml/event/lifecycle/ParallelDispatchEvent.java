// Stand-in for FML's ParallelDispatchEvent (host, not rebuilt): setup events whose queued work runs right after.
package net.neoforged.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new CopyOnWriteArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the queued work on the main thread, as the host does after dispatch. */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
