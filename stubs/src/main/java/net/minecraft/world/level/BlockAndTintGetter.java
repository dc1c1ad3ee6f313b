// Stand-in for Minecraft's BlockAndTintGetter (host, not rebuilt): a block view that can also be asked for light and
// tint (the stand-in has none of its own).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
