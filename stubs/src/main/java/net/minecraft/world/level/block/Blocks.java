// Stand-in for Minecraft's Blocks (host, not rebuilt): the vanilla blocks the parts name, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    /**
     * Every block here gets only the settings chained on its own line, mostly none, where the game
     * also gives each block its strength, sound and map colour.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));

    public static final Block BRICKS = register("bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    /**
     * Slabs, stairs and walls in this first group are plain blocks with no state properties,
     * unlike the game's slab, stair and wall classes; the slabs, stairs and walls further down do
     * use those classes.
     */
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    /**
     * Gravel is a plain block here, unlike the game's gravel, which falls when unsupported.
     */
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE_SLAB = register("mossy_cobblestone_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE_STAIRS = register("mossy_cobblestone_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICK_SLAB = register("mossy_stone_brick_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICK_STAIRS = register("mossy_stone_brick_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICK_WALL = register("mossy_stone_brick_wall", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", new Block(BlockBehaviour.Properties.of()));
    /**
     * Target is a plain block here, without the power property the game's target block carries.
     */
    public static final Block TARGET = register("target", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(net.minecraft.world.level.block.state.properties.BlockSetType.DARK_OAK, BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(net.minecraft.world.level.block.state.properties.BlockSetType.IRON, BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block VINE = register("vine", new VineBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block WATER = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, BlockBehaviour.Properties.of().noCollission().replaceable()));

    // blackstone_world
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLACK_TERRACOTTA = register("black_terracotta", new Block(BlockBehaviour.Properties.of()));
    /**
     * The mushroom blocks and the stem are plain blocks here, without the six per-face properties
     * of the game's huge mushroom blocks.
     */
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIORITE = register("diorite", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRANITE = register("granite", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_CONCRETE = register("gray_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_GRANITE = register("polished_granite", new Block(BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(BlockBehaviour.Properties.of()));
    /**
     * The lamp is a plain block here with no lit property and no light, unlike the game's lamp,
     * which lights when powered.
     */
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(BlockBehaviour.Properties.of()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block SCULK = register("sculk", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block TERRACOTTA = register("terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUFF_BRICKS = register("tuff_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of().lightLevel(state -> 10)));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of().lightLevel(state -> 15)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of().lightLevel(state -> 15)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(BlockBehaviour.Properties.of().lightLevel(state -> 15)));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    /**
     * Panes, chains, fences, bars and trapdoors are plain blocks here with no connection, axis or
     * facing properties, unlike the game's own classes for them.
     */
    public static final Block GLASS_PANE = register("glass_pane", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block CHAIN = register("chain", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block OAK_FENCE = register("oak_fence", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block IRON_BARS = register("iron_bars", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block LANTERN = register("lantern", new Block(BlockBehaviour.Properties.of().noOcclusion().lightLevel(state -> 15)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(BlockBehaviour.Properties.of().noOcclusion().lightLevel(state -> 10)));
    /**
     * Both torches are plain blocks here, so the wall torch has no facing property, unlike the
     * game's.
     */
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().noCollission().lightLevel(state -> 14)));
    public static final Block WALL_TORCH = register("wall_torch", new Block(BlockBehaviour.Properties.of().noCollission().lightLevel(state -> 14)));
    /**
     * Cobweb is a plain block here rather than the game's web block, which slows entities inside
     * it.
     */
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    /**
     * Snow is a plain block here, without the layers property of the game's snow layer block.
     */
    public static final Block SNOW = register("snow", new Block(BlockBehaviour.Properties.of().noOcclusion().replaceable()));
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new GrassBlock(BlockBehaviour.Properties.of()));
    /**
     * Every plant from here down to the sapling is a BushBlock, where the game uses its own
     * classes: two-block tall grass and large fern with upper and lower halves, flowers, saplings
     * with a growth stage and a berry bush with an age.
     */
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block FERN = register("fern", new BushBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block LARGE_FERN = register("large_fern", new BushBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new BushBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block DEAD_BUSH = register("dead_bush", new BushBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block AZALEA = register("azalea", new BushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new BushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block RED_MUSHROOM = register("red_mushroom", new BushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new BushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block DANDELION = register("dandelion", new BushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block POPPY = register("poppy", new BushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block OAK_SAPLING = register("oak_sapling", new BushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LAVA = register("lava", new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, BlockBehaviour.Properties.of().noCollission().replaceable().lightLevel(state -> 15)));
    public static final Block BRICK_STAIRS = register("brick_stairs", new StairBlock(BRICKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block BRICK_SLAB = register("brick_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_BRICK_STAIRS = register("deepslate_brick_stairs", new StairBlock(DEEPSLATE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new StairBlock(DEEPSLATE_TILES.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICK_STAIRS = register("nether_brick_stairs", new StairBlock(NETHER_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICK_SLAB = register("nether_brick_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new StairBlock(QUARTZ_BLOCK.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block QUARTZ_SLAB = register("quartz_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block RED_NETHER_BRICK_STAIRS = register("red_nether_brick_stairs", new StairBlock(RED_NETHER_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block RED_NETHER_BRICK_SLAB = register("red_nether_brick_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(SPRUCE_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(BlockBehaviour.Properties.of()));
    public static final Block BRICK_WALL = register("brick_wall", new WallBlock(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_BRICK_WALL = register("deepslate_brick_wall", new WallBlock(BlockBehaviour.Properties.of()));

    static {
        // The vanilla tags the parts ask about (the host loads them from the vanilla data pack).
        BlockTags.LOGS.add(OAK_LOG, SPRUCE_LOG, DARK_OAK_LOG, STRIPPED_OAK_LOG, STRIPPED_SPRUCE_LOG, STRIPPED_DARK_OAK_LOG);
        // These tags hold only the blocks listed here, while the game's hold more: its dirt tag
        // also takes mycelium and mud, and its logs tag every kind of log and wood.
        BlockTags.LEAVES.add(OAK_LEAVES);
        BlockTags.FLOWERS.add(DANDELION, POPPY);
        BlockTags.SAPLINGS.add(OAK_SAPLING);
        BlockTags.PLANKS.add(OAK_PLANKS, SPRUCE_PLANKS, DARK_OAK_PLANKS);
        BlockTags.WOODEN_STAIRS.add(OAK_STAIRS, SPRUCE_STAIRS, DARK_OAK_STAIRS);
        BlockTags.WOODEN_SLABS.add(OAK_SLAB, SPRUCE_SLAB, DARK_OAK_SLAB);
        BlockTags.DIRT.add(DIRT, GRASS_BLOCK, COARSE_DIRT, PODZOL, ROOTED_DIRT, MOSS_BLOCK);
    }

    private Blocks() {
    }

    /** Loads this class, registering its blocks. */
    public static void bootstrap() {
    }

    private static Block register(String name, Block block) {
        MappedRegistry<Block> registry = BuiltInRegistries.registry(Registries.BLOCK);
        registry.add(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
