package de.welmevo.currency.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A single coin lying flat on the floor. It can only be placed on, and only stays on, a block
 * whose top face is sturdy; when that support goes, the coin goes with it. The label given at
 * registration, for example "10 Nox", is the block's name.
 */
public class PlacedCoinBlock extends Block {
    /**
     * A 6×6 pixel disc, one pixel high, in the middle of the floor.
     */
    private static final VoxelShape SHAPE = box(5, 0, 5, 11, 1, 11);

    private final String label;

    public PlacedCoinBlock(BlockBehaviour.Properties properties, String label) {
        super(properties);
        this.label = label;
    }

    @Override
    public MutableComponent getName() {
        return Component.literal(label);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change below can take the support away; the coin then turns to air and drops
        // whatever its loot table gives.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }
}
