// Stand-in for Minecraft's ChunkGenerator (host, not rebuilt): makes a level's terrain from its biome source. The
// stand-in generates no terrain of its own: a column's height is what the height accessor (a chunk or level) holds.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public abstract int getSeaLevel();

    /** One above the highest block of the column the type counts; the bottom when the accessor holds no blocks. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return heightAccessor instanceof LevelReader reader ? reader.getHeight(type, x, z) : heightAccessor.getMinBuildHeight();
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return getBaseHeight(x, z, type, heightAccessor, randomState) - 1;
    }
}
