package de.welmevo.story.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decay overlays and rubble belong on built surfaces, not on the landscape.
 */
public final class DecayPlacementRules {
    /**
     * Soil and loose ground: every dirt-like block (grass, dirt, podzol, mud, moss ...), sand and
     * gravel.
     */
    public static boolean isNaturalTerrain(BlockState state) {
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL);
    }

    private DecayPlacementRules() {
    }
}
