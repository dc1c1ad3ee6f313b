// Stand-in for NeoForge's ServerStartedEvent (host, not rebuilt): posted on the game bus once the server is up.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
