package de.welmevo.story.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Location plaque hanging on the wall behind it, 2 pixels deep (z 14 to 16).
 */
public final class WallPlaqueBlock extends FacingFurnitureBlock {
    public WallPlaqueBlock(BlockBehaviour.Properties properties) {
        super(properties, box(2.0D, 4.0D, 14.0D, 14.0D, 12.0D, 16.0D));
    }
}
