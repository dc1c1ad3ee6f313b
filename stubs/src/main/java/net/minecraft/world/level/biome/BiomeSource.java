// Stand-in for Minecraft's BiomeSource (host, not rebuilt): picks the biome at each quart position of a level.
package net.minecraft.world.level.biome;

import java.util.Set;
import java.util.stream.Collectors;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    private Set<Holder<Biome>> possibleBiomes;

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract java.util.stream.Stream<Holder<Biome>> collectPossibleBiomes();

    /** Every biome the source can give (collected once). */
    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) {
            possibleBiomes = collectPossibleBiomes().distinct().collect(Collectors.toUnmodifiableSet());
        }
        return possibleBiomes;
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
