package de.welmevo.story.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Intake end of the quarry water network. QuarryWaterNetwork counts it as pressurized when water
 * touches any of its six faces and an open valve lies on the path.
 */
public final class WaterIntakeGrateBlock extends FacingFurnitureBlock implements QuarryWaterNode {
    public WaterIntakeGrateBlock(BlockBehaviour.Properties properties) {
        super(properties, box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D));
    }
}
