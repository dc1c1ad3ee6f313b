// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (host, not rebuilt): a named preset of biomes at climate
// points. CODEC reads one by id from its registry; the stand-in registers a nether preset of its own points.
package net.minecraft.world.level.biome;

import java.util.List;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSourceParameterList {
    /**
     * This codec reads only a preset id from the registry and writes only registered presets,
     * unlike the game's, which also takes a preset written out in full.
     */
    public static final Codec<Holder<MultiNoiseBiomeSourceParameterList>> CODEC = Codec.STRING.flatXmap(
        id -> BuiltInRegistries.registry(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST).getHolder(ResourceLocation.tryParse(id))
            .<DataResult<Holder<MultiNoiseBiomeSourceParameterList>>>map(DataResult::success)
            .orElseGet(() -> DataResult.error(() -> "Unknown multi-noise preset " + id)),
        holder -> holder instanceof Holder.Reference<MultiNoiseBiomeSourceParameterList> reference
            ? DataResult.success(reference.key().location().toString())
            : DataResult.error(() -> "Unregistered preset"));
    /**
     * Built and registered when this class loads; loading fails if any listed biome is not yet in
     * the biome registry.
     */
    public static final MultiNoiseBiomeSourceParameterList NETHER = register("nether", List.of(
        Pair.of(Climate.parameters(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F), Biomes.NETHER_WASTES),
        Pair.of(Climate.parameters(0.0F, -0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F), Biomes.SOUL_SAND_VALLEY),
        Pair.of(Climate.parameters(0.4F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F), Biomes.CRIMSON_FOREST),
        Pair.of(Climate.parameters(0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.375F), Biomes.WARPED_FOREST),
        Pair.of(Climate.parameters(-0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.175F), Biomes.BASALT_DELTAS)));
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSourceParameterList(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    public Climate.ParameterList<Holder<Biome>> parameters() {
        return parameters;
    }

    private static MultiNoiseBiomeSourceParameterList register(String name,
            List<Pair<Climate.ParameterPoint, net.minecraft.resources.ResourceKey<Biome>>> points) {
        var biomes = BuiltInRegistries.registry(Registries.BIOME);
        MultiNoiseBiomeSourceParameterList preset = new MultiNoiseBiomeSourceParameterList(new Climate.ParameterList<>(points.stream()
            .map(point -> Pair.<Climate.ParameterPoint, Holder<Biome>>of(point.getFirst(), biomes.getHolder(point.getSecond().location()).orElseThrow()))
            .toList()));
        BuiltInRegistries.registry(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST).add(ResourceLocation.withDefaultNamespace(name), preset);
        return preset;
    }
}
