package de.welmevo.story.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The dormant portal. It is only a visual: entering it does nothing, unlike WelmevoEndPortalBlock.
 */
public final class InactivePortalBlock extends Block {
    public InactivePortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
