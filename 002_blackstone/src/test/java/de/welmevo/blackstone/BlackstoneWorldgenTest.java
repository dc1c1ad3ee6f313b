package de.welmevo.blackstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import de.welmevo.blackstone.content.BlackstoneContent;
import de.welmevo.blackstone.worldgen.ChurchPieces;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.ColumnFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;
import standin.Host;

class BlackstoneWorldgenTest {
    @Test
    void churchPiecesLevelTheGroundPlaceTheirTemplateAndTheTriggerRingsTheBell() throws Exception {
        Host host = BlackstoneHost.start();
        ServerLevel level = host.server().overworld();
        BlockPos anchor = new BlockPos(5008, 64, 5008);
        ChunkPos chunk = new ChunkPos(anchor);
        // Natural ground at y 70 over the anchor's chunk, with a poppy on it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(chunk.getMinBlockX(), 60, chunk.getMinBlockZ()), new BlockPos(chunk.getMaxBlockX(), 70, chunk.getMaxBlockZ()))) {
            level.setBlock(pos, (pos.getY() == 70 ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState(), 2);
        }
        level.setBlock(anchor.offset(3, 7, 3), Blocks.POPPY.defaultBlockState(), 2);
        // One part saved by a structure block: a single stone brick block where the anchor lies.
        writeTemplate(host.server().getWorldPath(new LevelResource("generated")).resolve("blackstone_world/structures/church/part_48_0_48.nbt"));

        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        ChurchPieces.addPieces(host.server().getStructureManager(), anchor, builder);
        List<StructurePiece> pieces = builder.build().pieces();
        BoundingBox chunkBox = new BoundingBox(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ(), chunk.getMaxBlockX(), level.getMaxBuildHeight() - 1, chunk.getMaxBlockZ());
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, new StructureManager(level), null, RandomSource.create(1L), chunkBox, chunk, anchor);
            }
        }

        assertEquals(37, pieces.size());
        assertTrue(level.getBlockState(anchor.below()).is(BlackstoneContent.WITHERED_GRASS.get()));
        assertTrue(level.getBlockState(anchor).is(Blocks.STONE_BRICKS));
        assertTrue(level.getBlockState(anchor.above()).is(BlackstoneContent.CHURCH_PROXIMITY_TRIGGER.get()));
        for (int y = 2; y <= 7; y++) {
            assertTrue(level.getBlockState(anchor.offset(3, y, 3)).isAir(), "cut at " + y);
        }
        ServerPlayer pilgrim = host.login("Pilger", false);
        pilgrim.teleportTo(anchor.getX() + 60.5, anchor.getY(), anchor.getZ() + 0.5);
        host.tick(20);
        assertSame(BlackstoneContent.OLD_CHURCH_BELL.get(), level.lastSound());
        host.logout(pilgrim);
    }

    @Test
    @SuppressWarnings("unchecked")
    void featuresPlaceSymbolWallsAndSealedBasalt() {
        Host host = BlackstoneHost.start();
        ServerLevel level = host.server().overworld();
        BlockPos floor = new BlockPos(6000, 100, 6000);
        for (BlockPos pos : BlockPos.betweenClosed(floor.offset(-6, 0, -6), floor.offset(6, 0, 6))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 2);
        }
        // A ceiling off to the side, away from the wall's columns (whose height is the surface).
        for (BlockPos pos : BlockPos.betweenClosed(floor.offset(3, 20, 3), floor.offset(6, 20, 6))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 2);
        }
        Feature<NoneFeatureConfiguration> wall = (Feature<NoneFeatureConfiguration>) feature("symbol_wall");
        Feature<NoneFeatureConfiguration> pillar = (Feature<NoneFeatureConfiguration>) feature("sealed_basalt_pillar");
        Feature<ColumnFeatureConfiguration> columns = (Feature<ColumnFeatureConfiguration>) feature("sealed_basalt_columns");

        assertTrue(wall.place(NoneFeatureConfiguration.INSTANCE, level, null, RandomSource.create(3L), floor.above()));
        assertTrue(pillar.place(NoneFeatureConfiguration.INSTANCE, level, null, RandomSource.create(3L), floor.offset(4, 19, 4)));
        assertTrue(columns.place(new ColumnFeatureConfiguration(ConstantInt.of(2), ConstantInt.of(3)), level, null, RandomSource.create(3L), floor.offset(-4, 5, -4)));

        int wallBlocks = 0;
        int basalt = 0;
        for (BlockPos pos : BlockPos.betweenClosed(floor.offset(-6, 1, -6), floor.offset(6, 19, 6))) {
            wallBlocks += level.getBlockState(pos).is(BlackstoneContent.SYMBOL_WALL_BLACK.get()) || level.getBlockState(pos).is(BlackstoneContent.SYMBOL_WALL.get()) ? 1 : 0;
            basalt += level.getBlockState(pos).is(BlackstoneContent.SEALED_BASALT.get()) ? 1 : 0;
        }
        assertTrue(wallBlocks >= 5, "wall blocks " + wallBlocks);
        assertTrue(basalt >= 8 + 5, "sealed basalt " + basalt);
        assertTrue(level.getBlockState(floor.offset(4, 19, 4)).is(BlackstoneContent.SEALED_BASALT.get()));
    }

    @Test
    void mixedBiomeSourceSpreadsItsFamiliesOverProvinces() {
        BlackstoneHost.start();
        MapCodec<? extends BiomeSource> codec = BuiltInRegistries.registry(Registries.BIOME_SOURCE).get(ResourceLocation.fromNamespaceAndPath("blackstone_world", "mixed"));
        BiomeSource source = codec.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("""
            {"vanilla_preset": "minecraft:nether", "dark_overworld_biomes": ["minecraft:deep_dark"],
             "lucifer_biomes": ["minecraft:basalt_deltas"], "nether_biomes": ["minecraft:crimson_forest"],
             "end_biomes": ["minecraft:the_end"], "underground_biomes": ["minecraft:forest"]}""")).getOrThrow();

        Set<String> surface = new HashSet<>();
        Set<String> deep = new HashSet<>();
        for (int x = 0; x < 40; x++) {
            for (int z = 0; z < 40; z++) {
                surface.add(name(source.getNoiseBiome(x * 64, 16, z * 64, (qx, qy, qz) -> Climate.target(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F))));
                deep.add(name(source.getNoiseBiome(x * 64, -8, z * 64, (qx, qy, qz) -> Climate.target(0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F))));
            }
        }

        assertEquals(Set.of("minecraft:nether_wastes", "minecraft:deep_dark", "minecraft:basalt_deltas", "minecraft:crimson_forest", "minecraft:the_end"), surface);
        assertTrue(deep.contains("minecraft:forest") && deep.size() > 1, deep.toString());
        assertTrue(source.possibleBiomes().stream().map(BlackstoneWorldgenTest::name).toList().containsAll(surface));
    }

    private static Feature<?> feature(String name) {
        return BuiltInRegistries.registry(Registries.FEATURE).get(ResourceLocation.fromNamespaceAndPath("blackstone_world", name));
    }

    private static String name(Holder<Biome> biome) {
        return ((Holder.Reference<Biome>) biome).key().location().toString();
    }

    private static void writeTemplate(Path file) throws Exception {
        CompoundTag template = new CompoundTag();
        template.put("size", ints(48, 48, 48));
        ListTag palette = new ListTag();
        CompoundTag bricks = new CompoundTag();
        bricks.putString("Name", "minecraft:stone_bricks");
        palette.add(bricks);
        template.put("palette", palette);
        ListTag blocks = new ListTag();
        CompoundTag block = new CompoundTag();
        block.put("pos", ints(17, 9, 45));
        block.putInt("state", 0);
        blocks.add(block);
        template.put("blocks", blocks);
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(template, file);
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.valueOf(value));
        }
        return list;
    }
}
