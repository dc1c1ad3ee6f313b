// Stand-in for Minecraft's MapColor (host, not rebuilt): named colours for block properties.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor GOLD = new MapColor(0xFAEE4D);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor COLOR_GRAY = new MapColor(0x4C4C4C);
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
