// Stand-in for Minecraft's SoundType (host, not rebuilt): the sound set of a block, by name.
package net.minecraft.world.level.block;

/**
 * Holds only a name in this stub; Minecraft's SoundType holds a volume, a pitch and five sound
 * events.
 */
public final class SoundType {
    public static final SoundType SCULK = new SoundType("sculk");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType WOOL = new SoundType("wool");
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
