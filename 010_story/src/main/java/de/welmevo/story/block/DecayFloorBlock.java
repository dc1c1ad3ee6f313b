/*
 * A one-pixel-thick floor layer with the same thin outline in every state. It can only stay on a
 * solid block below that DecayPlacementRules does not class as natural terrain.
 */
package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class DecayFloorBlock extends Block {

    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 1, 16);

    public DecayFloorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        final BlockState support = level.getBlockState(pos.below());

        // Both conditions must hold; e.g. support that is removed or replaced by natural terrain
        // makes canSurvive false.
        return !DecayPlacementRules.isNaturalTerrain(support) && support.isSolid();
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
                                  final CollisionContext context) {
        return SHAPE;
    }
}
