// Stand-in for Minecraft's LevelChunkSection (host, not rebuilt): a live view of one 16x16x16 cube of a level's blocks.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int minX;
    private final int minY;
    private final int minZ;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.minX = chunk.getMinBlockX();
        this.minY = sectionY << 4;
        this.minZ = chunk.getMinBlockZ();
    }

    /** The state at local coordinates 0..15. */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(minX + x, minY + y, minZ + z));
    }

    public boolean hasOnlyAir() {
        return !maybeHas(state -> !state.isAir());
    }

    /** Whether some block of the section passes the test. */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (Map.Entry<BlockPos, BlockState> entry : level.blockMap().entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.getX() >= minX && pos.getX() < minX + 16 && pos.getY() >= minY && pos.getY() < minY + 16
                && pos.getZ() >= minZ && pos.getZ() < minZ + 16 && test.test(entry.getValue())) {
                return true;
            }
        }
        return false;
    }
}
