// Stand-in for Minecraft's MapColor (host, not rebuilt): named colours for block properties.
package net.minecraft.world.level.material;

/**
 * Holds only col; Minecraft's MapColor also has an id that indexes its colour table.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor GOLD = new MapColor(0xFAEE4D);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);
    public static final MapColor COLOR_GREEN = new MapColor(0x667F33);
    public static final MapColor COLOR_RED = new MapColor(0x993333);
    public static final MapColor COLOR_YELLOW = new MapColor(0xE5E533);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor TERRACOTTA_BROWN = new MapColor(0x4C3223);
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
