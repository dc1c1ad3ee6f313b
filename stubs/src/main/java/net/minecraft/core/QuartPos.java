// Stand-in for Minecraft's QuartPos (host, not rebuilt): biome coordinates, one per 4 blocks.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }
}
