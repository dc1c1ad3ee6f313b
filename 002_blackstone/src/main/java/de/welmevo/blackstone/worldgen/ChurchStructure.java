package de.welmevo.blackstone.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Places a church only with the Blackstone noise settings, on a chunk centre whose surroundings
 * are mostly dry, fairly level and free of basalt or soul-sand biomes.
 */
public final class ChurchStructure extends Structure {

    /**
     * The structure reads no settings beyond the shared structure settings.
     */
    public static final MapCodec<ChurchStructure> CODEC = simpleCodec(ChurchStructure::new);

    private static final ResourceKey<NoiseGeneratorSettings> BLACKSTONE_GENERATOR = ResourceKey.create(Registries.NOISE_SETTINGS,
            ResourceLocation.fromNamespaceAndPath("blackstone_world", "shattered_continents"));
    private static final ResourceKey<Biome> ASH_DELTAS = blackstoneBiome("ash_deltas");
    private static final ResourceKey<Biome> SOUL_WASTES = blackstoneBiome("soul_wastes");
    /** X offsets from the chunk centre used for the terrain samples. */
    private static final int[] X_SAMPLES = {-65, 0, 65};
    /** Z offsets from the chunk centre used for the terrain samples. */
    private static final int[] Z_SAMPLES = {-93, -46, 0, 46, 93};
    /** A denser grid of X offsets used only for biome rejection. */
    private static final int[] BIOME_X_SAMPLES = {-97, -65, -32, 0, 32, 65, 97};
    /** A denser grid of Z offsets used only for biome rejection. */
    private static final int[] BIOME_Z_SAMPLES = {-125, -93, -62, -31, 0, 31, 62, 93, 125};

    private static ResourceKey<Biome> blackstoneBiome(String path) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("blackstone_world", path));
    }

    public ChurchStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // The church only generates with the Blackstone noise settings.
        if (context.chunkGenerator() instanceof NoiseBasedChunkGenerator generator
                && generator.generatorSettings().is(BLACKSTONE_GENERATOR)) {
            ChunkPos chunk = context.chunkPos();
            int x = chunk.getMiddleBlockX();
            int z = chunk.getMiddleBlockZ();

            // Without a chunk to read terrain from, skip the terrain and biome
            // checks and place the church at sea level on the chunk centre.
            if (!(context.heightAccessor() instanceof ChunkAccess)) {
                // Sea level is used in place of terrain height here, so the anchor may sit above
                // or below the real ground.
                BlockPos preliminaryAnchor = new BlockPos(x, context.chunkGenerator().getSeaLevel(), z);
                return Optional.of(new GenerationStub(preliminaryAnchor,
                        builder -> ChurchPieces.addPieces(context.structureTemplateManager(), preliminaryAnchor, builder)));
            }

            int centreFloor = context.chunkGenerator().getFirstOccupiedHeight(x, z,
                    Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
            int centreSurface = context.chunkGenerator().getFirstOccupiedHeight(x, z,
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());

            // A two-block tolerance between surface and floor rejects a submerged
            // centre column.
            if (centreSurface - centreFloor > 2) {
                return Optional.empty();
            }

            // Reject the position if any sampled biome belongs to the basalt province.
            for (int xOffset : BIOME_X_SAMPLES) {
                // This runs before any sample heightmap is read, so a rejected biome costs none of
                // those queries. The 7 by 9 grid gives 63 samples reaching 97 blocks in X and 125
                // in Z.
                for (int zOffset : BIOME_Z_SAMPLES) {
                    int sampleX = x + xOffset;
                    int sampleZ = z + zOffset;
                    // Every column is sampled at the centre surface height. QuartPos.fromBlock
                    // maps blocks to quarter positions, so an offset of 97 blocks becomes 24.
                    Holder<Biome> biome = context.biomeSource().getNoiseBiome(
                            QuartPos.fromBlock(sampleX),
                            QuartPos.fromBlock(centreSurface),
                            QuartPos.fromBlock(sampleZ),
                            context.randomState().sampler());
                    if (isBasaltProvince(biome)) {
                        return Optional.empty();
                    }
                }
            }

            // Collect the floor heights of the centre and of every dry sample column.
            int[] dryFloors = new int[1 + X_SAMPLES.length * Z_SAMPLES.length];
            // Sized for the centre plus all 15 samples. Only the first dryFloorCount slots are
            // filled.
            int dryFloorCount = 0;
            // The centre is dry here, since a submerged centre was rejected above.
            dryFloors[dryFloorCount++] = centreFloor;
            for (int xOffset : X_SAMPLES) {
                for (int zOffset : Z_SAMPLES) {
                    int sampleX = x + xOffset;
                    int sampleZ = z + zOffset;
                    int floor = context.chunkGenerator().getFirstOccupiedHeight(sampleX, sampleZ,
                            Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
                    int surface = context.chunkGenerator().getFirstOccupiedHeight(sampleX, sampleZ,
                            Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                    if (surface - floor <= 2) {
                        dryFloors[dryFloorCount++] = floor;
                    }
                }
            }

            // Require at least two thirds as many dry floors as terrain samples, and
            // keep the spread between the 10th and 90th percentile within 24 blocks.
            Arrays.sort(dryFloors, 0, dryFloorCount);
            // The sort covers only the filled slots, so unused zeros stay out. The threshold is 15
            // * 2 / 3 = 10, and the centre counts toward it, so the centre plus nine dry samples
            // passes.
            if (dryFloorCount < X_SAMPLES.length * Z_SAMPLES.length * 2 / 3) {
                return Optional.empty();
            }
            // With 16 floors the indices are 1 and 13. With 10 floors they are 1 and 8.
            int lowerTerrain = dryFloors[dryFloorCount / 10];
            int upperTerrain = dryFloors[((dryFloorCount - 1) * 9) / 10];
            if (upperTerrain - lowerTerrain > 24) {
                return Optional.empty();
            }

            // Anchor on the median dry floor height.
            int medianDryFloor = dryFloors[dryFloorCount / 2];
            // For an even count this takes the upper middle value, for example index 8 of 16.
            BlockPos groundAnchor = new BlockPos(x, medianDryFloor, z);
            return Optional.of(new GenerationStub(groundAnchor,
                    builder -> ChurchPieces.addPieces(context.structureTemplateManager(), groundAnchor, builder)));
        }
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return BlackstoneStructures.CHURCH.get();
    }

    /**
     * Whether the biome is one of the Blackstone or vanilla basalt and soul-sand biomes.
     */
    private static boolean isBasaltProvince(Holder<Biome> biome) {
        return biome.is(ASH_DELTAS) || biome.is(SOUL_WASTES)
                || biome.is(Biomes.BASALT_DELTAS) || biome.is(Biomes.SOUL_SAND_VALLEY);
    }
}
