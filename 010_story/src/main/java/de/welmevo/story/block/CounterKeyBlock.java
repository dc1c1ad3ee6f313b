package de.welmevo.story.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The B17 locker key lying flat on a counter. It is the placed form of the key item.
 */
public final class CounterKeyBlock extends FacingFurnitureBlock {
    public CounterKeyBlock(BlockBehaviour.Properties properties) {
        super(properties, box(5.0D, 0.0D, 3.0D, 11.0D, 1.0D, 13.0D));
    }
}
