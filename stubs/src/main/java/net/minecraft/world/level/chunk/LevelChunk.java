// Stand-in for Minecraft's LevelChunk (host, not rebuilt): a live view of one chunk column of a level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int index = 0; index < sections.length; index++) {
            sections[index] = new LevelChunkSection(level, pos, level.getSectionYFromSectionIndex(index));
        }
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /**
     * Writes a state straight into the chunk: the blocks' own place/remove hooks run, but no neighbour or shape
     * updates; returns the old state, or null when nothing changed.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) {
        BlockState old = level.getBlockState(pos);
        return level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE) ? old : null;
    }

    @Override
    public LevelChunkSection[] getSections() {
        return sections;
    }

    @Override
    public int getSectionYFromSectionIndex(int sectionIndex) {
        return level.getSectionYFromSectionIndex(sectionIndex);
    }

    /** Whether no block of the column is set (the chunk is freshly generated). */
    public boolean isEmpty() {
        for (BlockPos pos : level.blockMap().keySet()) {
            if (pos.getX() >> 4 == chunkPos.x && pos.getZ() >> 4 == chunkPos.z) {
                return false;
            }
        }
        return true;
    }
}
