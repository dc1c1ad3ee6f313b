// Stand-in for Minecraft's ColumnFeatureConfiguration (host, not rebuilt): how far a column cluster reaches and how high
// its columns grow.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.valueproviders.IntProvider;

public record ColumnFeatureConfiguration(IntProvider reach, IntProvider height) implements FeatureConfiguration {
    public static final Codec<ColumnFeatureConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            IntProvider.CODEC.fieldOf("reach").forGetter(ColumnFeatureConfiguration::reach),
            IntProvider.CODEC.fieldOf("height").forGetter(ColumnFeatureConfiguration::height))
        .apply(instance, ColumnFeatureConfiguration::new));
}
