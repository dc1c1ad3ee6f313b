// Stand-in for Minecraft's LightLayer (host, not rebuilt): sky light or block light.
package net.minecraft.world.level;

public enum LightLayer {
    BLOCK
}
