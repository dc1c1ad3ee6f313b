// Stand-in for Minecraft's LevelRenderer (host, not rebuilt): only the light lookup. The stand-in has no light
// engine: every position has full sky light and no block light.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    private static final int FULL_SKY_LIGHT = 15;
    private static final int NO_BLOCK_LIGHT = 0;

    /** Packed light: sky light in bits 20-23, block light in bits 4-7. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return FULL_SKY_LIGHT << 20 | NO_BLOCK_LIGHT << 4;
    }
}
