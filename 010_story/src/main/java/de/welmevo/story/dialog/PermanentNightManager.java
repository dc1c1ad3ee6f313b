/*
 * Turns off the daylight cycle at server start through the gamerule command and sets the overworld
 * time to 18000, vanilla midnight, so the world stays night.
 */
package de.welmevo.story.dialog;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class PermanentNightManager {
    private static final long MIDNIGHT = 18000L;

    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                "gamerule doDaylightCycle false");
        server.overworld().setDayTime(MIDNIGHT);
    }

    private PermanentNightManager() {}
}
