// Stand-in for Minecraft's ChunkAccess (host, not rebuilt): a 16-wide column of a level, in 16-high sections.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract LevelChunkSection[] getSections();

    public abstract int getSectionYFromSectionIndex(int sectionIndex);
}
