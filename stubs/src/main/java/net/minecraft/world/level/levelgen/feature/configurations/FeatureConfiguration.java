// Stand-in for Minecraft's FeatureConfiguration (host, not rebuilt): the settings of a configured feature.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
