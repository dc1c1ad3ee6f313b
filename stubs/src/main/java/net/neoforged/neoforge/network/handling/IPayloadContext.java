// Stand-in for NeoForge's IPayloadContext (host, not rebuilt): who a payload came from; work runs on the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        // Handlers already run on the main thread here, so the work runs at once.
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
