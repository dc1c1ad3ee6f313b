// Stand-in for Minecraft's LayerLightEventListener (host, not rebuilt): reads one light layer.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

@FunctionalInterface
public interface LayerLightEventListener {
    int getLightValue(BlockPos pos);
}
