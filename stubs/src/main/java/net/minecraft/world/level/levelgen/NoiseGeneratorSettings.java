// Stand-in for Minecraft's NoiseGeneratorSettings (host, not rebuilt): a noise generator's settings; only its sea level.
package net.minecraft.world.level.levelgen;

public record NoiseGeneratorSettings(int seaLevel) {
}
