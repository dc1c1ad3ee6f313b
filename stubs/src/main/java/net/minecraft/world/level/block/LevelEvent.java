// Stand-in for Minecraft's LevelEvent (host, not rebuilt): ids of the level events (client effects) the parts send.
package net.minecraft.world.level.block;

public final class LevelEvent {
    public static final int PARTICLES_AND_SOUND_PLANT_GROWTH = 1505;

    private LevelEvent() {
    }
}
