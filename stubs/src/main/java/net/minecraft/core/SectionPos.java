// Stand-in for Minecraft's SectionPos (host, not rebuilt): conversions between block and 16-block section coordinates.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }
}
