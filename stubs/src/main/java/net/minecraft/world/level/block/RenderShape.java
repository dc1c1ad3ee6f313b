// Stand-in for Minecraft's RenderShape (host, not rebuilt): how a block is drawn (nothing is drawn here).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
