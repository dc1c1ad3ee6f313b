// Stand-in for Minecraft's ServerLevelAccessor (host, not rebuilt): a level accessor on the server side.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
