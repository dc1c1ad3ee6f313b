package de.welmevo.story.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fence panel around the quarry. Both shapes reach y 24, 1.5 blocks, so it cannot be jumped.
 */
public final class QuarrySecurityFenceBlock extends FacingFurnitureBlock {
    /**
     * A 2-pixel panel across the block.
     */
    private static final VoxelShape STRAIGHT = Block.box(0.0D, 0.0D, 7.0D, 16.0D, 24.0D, 9.0D);
    /**
     * Two half panels meeting in the middle, turning from the west side to the back.
     */
    private static final VoxelShape CORNER = Shapes.or(
            Block.box(0.0D, 0.0D, 7.0D, 9.0D, 24.0D, 9.0D),
            Block.box(7.0D, 0.0D, 7.0D, 9.0D, 24.0D, 16.0D));

    public QuarrySecurityFenceBlock(BlockBehaviour.Properties properties, boolean corner) {
        super(properties, corner ? CORNER : STRAIGHT);
    }
}
