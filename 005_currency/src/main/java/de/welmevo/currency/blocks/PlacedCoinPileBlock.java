package de.welmevo.currency.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small heap of coins on the floor. It behaves like a single placed coin (sturdy floor needed,
 * the label as its name) but takes up more of the block.
 */
public final class PlacedCoinPileBlock extends PlacedCoinBlock {
    /**
     * A 10×10 pixel heap, three pixels high.
     */
    private static final VoxelShape SHAPE = box(3, 0, 3, 13, 3, 13);

    public PlacedCoinPileBlock(BlockBehaviour.Properties properties, String label) {
        super(properties, label);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
