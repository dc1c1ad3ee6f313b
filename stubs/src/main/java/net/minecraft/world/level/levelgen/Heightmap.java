// Stand-in for Minecraft's Heightmap (host, not rebuilt): the kinds of column height, each a test of which block state
// counts as the top of a column.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::isSolid),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.isSolid() || !state.getFluidState().isEmpty()) && !state.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether the state stops the column (the height is one above the highest such block). */
        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
