// Stand-in for Minecraft's WorldGenLevel (host, not rebuilt): what features and structure pieces place blocks into (in
// the stand-in the server level itself).
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
