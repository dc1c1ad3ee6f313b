package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One-pixel overlay on the wall behind it (z 15 to 16 before rotation).
 */
public final class DecayWallBlock extends FacingFurnitureBlock {
    public DecayWallBlock(BlockBehaviour.Properties properties) {
        super(properties, box(0.0D, 0.0D, 15.0D, 16.0D, 16.0D, 16.0D));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The front faces away from the wall, so the wall is the block against FACING. Like the
        // floor overlays, it must be solid and not natural terrain.
        BlockState wall = level.getBlockState(pos.relative(state.getValue(FACING).getOpposite()));
        return !DecayPlacementRules.isNaturalTerrain(wall) && wall.isSolid();
    }
}
