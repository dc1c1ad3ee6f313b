package de.welmevo.story.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * Full-block decoration (crates, file stacks, boards, wall symbols) whose front faces the player
 * who places it.
 */
public class FacingDecorationBlock extends FacingFurnitureBlock {
    public FacingDecorationBlock(BlockBehaviour.Properties properties) {
        super(properties, Shapes.block());
    }
}
