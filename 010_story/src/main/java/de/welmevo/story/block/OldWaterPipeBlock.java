package de.welmevo.story.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Pipe of the quarry water network. It has no state; QuarryWaterNetwork passes through it.
 */
public final class OldWaterPipeBlock extends FacingFurnitureBlock implements QuarryWaterNode {
    public OldWaterPipeBlock(BlockBehaviour.Properties properties) {
        // A pipe run along the facing axis, 6 pixels thick.
        super(properties, box(5.0D, 5.0D, 0.0D, 11.0D, 11.0D, 16.0D));
    }
}
