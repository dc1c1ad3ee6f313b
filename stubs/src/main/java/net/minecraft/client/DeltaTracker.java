// Stand-in for Minecraft's DeltaTracker (host, not rebuilt): how far a frame is between two game ticks.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
