/*
 * Chooses a biome for each quart position by mixing the vanilla multi-noise overworld with five
 * configured biome families. getNoiseBiome samples climate, then reads a smooth province value
 * from layered value noise to split the map into overworld, Lucifer, Nether and End bands. Deep
 * positions can take an underground biome before any band applies. Inside a family, a hash of the
 * 384-block cell picks the entry, so a whole cell shares one choice. The province and cell hashes
 * use only coordinates and fixed salts, not the climate sampler.
 */
package de.welmevo.blackstone.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

public final class BlackstoneBiomeSource extends BiomeSource {
    /**
     * Serialized form is a reference to a multi-noise parameter list plus five biome lists.
     * Decoding goes through the constructor, so an empty list is rejected there rather than by the
     * codec.
     */
    public static final MapCodec<BlackstoneBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    MultiNoiseBiomeSourceParameterList.CODEC.fieldOf("vanilla_preset")
                            .forGetter(source -> source.vanillaPreset),
                    Biome.CODEC.listOf().fieldOf("dark_overworld_biomes")
                            .forGetter(source -> source.darkOverworldBiomes),
                    Biome.CODEC.listOf().fieldOf("lucifer_biomes").forGetter(source -> source.luciferBiomes),
                    Biome.CODEC.listOf().fieldOf("nether_biomes").forGetter(source -> source.netherBiomes),
                    Biome.CODEC.listOf().fieldOf("end_biomes").forGetter(source -> source.endBiomes),
                    Biome.CODEC.listOf().fieldOf("underground_biomes")
                            .forGetter(source -> source.undergroundBiomes))
            .apply(instance, BlackstoneBiomeSource::new));

    /**
     * Side length in blocks of the coarse province cells. The detail layer uses a third of it, 256
     * blocks.
     */
    private static final int PROVINCE_SCALE = 768;

    private final Holder<MultiNoiseBiomeSourceParameterList> vanillaPreset;
    private final List<Holder<Biome>> darkOverworldBiomes;
    private final List<Holder<Biome>> luciferBiomes;
    private final List<Holder<Biome>> netherBiomes;
    private final List<Holder<Biome>> endBiomes;
    private final List<Holder<Biome>> undergroundBiomes;

    public BlackstoneBiomeSource(
            final Holder<MultiNoiseBiomeSourceParameterList> vanillaPreset,
            final List<Holder<Biome>> darkOverworldBiomes,
            final List<Holder<Biome>> luciferBiomes,
            final List<Holder<Biome>> netherBiomes,
            final List<Holder<Biome>> endBiomes,
            final List<Holder<Biome>> undergroundBiomes) {
        this.vanillaPreset = vanillaPreset;
        this.darkOverworldBiomes = requireBiomes("dark overworld", darkOverworldBiomes);
        this.luciferBiomes = requireBiomes("Lucifer", luciferBiomes);
        this.netherBiomes = requireBiomes("Nether", netherBiomes);
        this.endBiomes = requireBiomes("End", endBiomes);
        this.undergroundBiomes = requireBiomes("underground", undergroundBiomes);
    }

    /**
     * getNoiseBiome indexes every list through selectIndex, which yields -1 for size zero, so
     * empty families are refused here. List.copyOf returns an unmodifiable copy, so later changes
     * to the caller's list have no effect.
     */
    private static List<Holder<Biome>> requireBiomes(final String family, final List<Holder<Biome>> biomes) {
        if (biomes.isEmpty()) {
            throw new IllegalArgumentException("Blackstone biome source requires " + family + " biomes");
        }
        return List.copyOf(biomes);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        final Stream<Holder<Biome>> vanilla = this.vanillaPreset.value().parameters()
                .values().stream().map(pair -> pair.getSecond());
        return Stream.of(
                vanilla,
                this.darkOverworldBiomes.stream(),
                this.luciferBiomes.stream(),
                this.netherBiomes.stream(),
                this.endBiomes.stream(),
                this.undergroundBiomes.stream()).flatMap(stream -> stream);
    }

    /**
     * The order of the tests sets priority: the underground check runs before the province bands,
     * so a deep position in any province can turn underground. For example, province 0.45 falls in
     * the Lucifer band (0.372 to 0.502) and 0.70 goes to End. At 0.30 the position is overworld:
     * 22% of cells take a dark overworld biome and the rest use the preset's climate lookup.
     */
    @Override
    public Holder<Biome> getNoiseBiome(final int quartX, final int quartY, final int quartZ, final Climate.Sampler sampler) {
        final Climate.TargetPoint target = sampler.sample(quartX, quartY, quartZ);
        final double province = provinceNoise(quartX * 4, quartZ * 4, 1260045918L);
        // Unquantized so that the depth can be compared with the float threshold 0.55.
        final float depth = Climate.unquantizeCoord(target.depth());

        // About half the cells turn underground where depth exceeds 0.55. Each test uses its own
        // salt, so its outcome is independent of the other per-cell choices.
        if (depth > 0.55F && selection01(quartX, quartZ, 3544142254L) < 0.50) {
            return this.undergroundBiomes.get(selectIndex(quartX, quartZ, this.undergroundBiomes.size(), 0x6A09E667L));
        }
        if (province < 0.372) {
            if (selection01(quartX, quartZ, 4027770234L) < 0.22) {
                return this.darkOverworldBiomes.get(selectIndex(quartX, quartZ, this.darkOverworldBiomes.size(), 2773480762L));
            }
            return this.vanillaPreset.value().parameters().findValue(target);
        }
        if (province < 0.502) {
            return this.luciferBiomes.get(selectIndex(quartX, quartZ, this.luciferBiomes.size(), 471851681L));
        }
        if (province < 0.630) {
            return this.netherBiomes.get(selectIndex(quartX, quartZ, this.netherBiomes.size(), 243143220L));
        }
        return this.endBiomes.get(selectIndex(quartX, quartZ, this.endBiomes.size(), 3776819468L));
    }

    /**
     * Maps the cell value in [0, 1) to an index: 0.6 with size 3 gives (int) 1.8 = 1. The min
     * keeps the result below size.
     */
    private static int selectIndex(final int quartX, final int quartZ, final int size, final long salt) {
        final double selection = selection01(quartX, quartZ, salt);
        return Math.min((int) (selection * size), size - 1);
    }

    /**
     * Cells are 384 blocks (96 quarts) square. floorDiv keeps negative coordinates in their own
     * cell: quartX -1 (block -4) is cell -1, not 0.
     */
    private static double selection01(final int quartX, final int quartZ, final long salt) {
        final int selectionScale = 96 * 4;
        final int cellX = Math.floorDiv(quartX * 4, selectionScale);
        final int cellZ = Math.floorDiv(quartZ * 4, selectionScale);
        return hash01(cellX, cellZ, salt);
    }

    /**
     * Weights the 768-block layer by 0.78 and the 256-block layer by 0.22, with a different salt
     * for the detail layer. Both layers lie in [0, 1), so the sum does as well.
     */
    private static double provinceNoise(final int blockX, final int blockZ, final long salt) {
        final double coarse = valueNoise(blockX, blockZ, PROVINCE_SCALE, salt);
        final double detail = valueNoise(blockX, blockZ, PROVINCE_SCALE / 3, salt ^ 0x72D921A5L);
        return clamp01(coarse * 0.78 + detail * 0.22);
    }

    /**
     * Hashes the four lattice corners around the block and interpolates them with smoothstep
     * weights 3t² − 2t³, so the value is continuous across cell borders. For example, block 384 at
     * scale 768 has local position 0.5 and smoothed weight 0.5.
     */
    private static double valueNoise(final int blockX, final int blockZ, final int scale, final long salt) {
        final int cellX = Math.floorDiv(blockX, scale);
        final int cellZ = Math.floorDiv(blockZ, scale);
        final double localX = (double) Math.floorMod(blockX, scale) / scale;
        final double localZ = (double) Math.floorMod(blockZ, scale) / scale;
        final double smoothX = localX * localX * (3.0 - 2.0 * localX);
        final double smoothZ = localZ * localZ * (3.0 - 2.0 * localZ);
        final double top = lerp(hash01(cellX, cellZ, salt), hash01(cellX + 1, cellZ, salt), smoothX);
        final double bottom = lerp(hash01(cellX, cellZ + 1, salt), hash01(cellX + 1, cellZ + 1, salt), smoothX);
        return lerp(top, bottom, smoothZ);
    }

    /**
     * Mixes the coordinates into the salt with two odd 64-bit multipliers, then scrambles the
     * result with xor-shifts and multiplies. The top 53 bits are kept and scaled by 2^-53, giving
     * a repeatable double in [0, 1).
     */
    private static double hash01(final int x, final int z, final long salt) {
        long value = salt ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }

    private static double lerp(final double start, final double end, final double amount) {
        return start + (end - start) * amount;
    }

    private static double clamp01(final double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
