// Stand-in for Minecraft's StructureManager (host, not rebuilt): the structures of a level being generated; handed to
// pieces as they are placed.
package net.minecraft.world.level;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }
}
