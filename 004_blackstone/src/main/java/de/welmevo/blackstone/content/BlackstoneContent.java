/*
 * Declares the mod's deferred registers for blocks, items, block entity types, sound events and
 * world-gen features, all under the "blackstone_world" namespace, and fills them with entries
 * whose suppliers run only when NeoForge fires each registry. Block items, stairs, slabs and walls
 * are built through small helpers that defer every get() into the supplier, so they resolve only
 * after the blocks they depend on exist. addToCreativeTabs then puts the item holders into the
 * vanilla building-blocks tab.
 */
package de.welmevo.blackstone.content;

import de.welmevo.blackstone.block.ChurchProximityTriggerBlock;
import de.welmevo.blackstone.block.FacingDecorationBlock;
import de.welmevo.blackstone.block.entity.ChurchProximityTriggerBlockEntity;
import de.welmevo.blackstone.worldgen.SealedBasaltColumnsFeature;
import de.welmevo.blackstone.worldgen.SealedBasaltPillarFeature;
import de.welmevo.blackstone.worldgen.SymbolWallFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.ColumnFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static fields initialise top to bottom, so the five registers must stay above every field that
 * calls register on them; moving an entry above its register would throw a NullPointerException
 * during class initialisation.
 */
public final class BlackstoneContent {
    /**
     * Every register and the sound's ResourceLocation use the same namespace string, so changing
     * it in one place splits the mod's ids across two namespaces.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("blackstone_world");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("blackstone_world");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "blackstone_world");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "blackstone_world");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "blackstone_world");
    /**
     * NoneFeatureConfiguration.CODEC means placements of this feature carry no settings, so any
     * variation must come from the feature class itself.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> SYMBOL_WALL_FEATURE = FEATURES.register(
            "symbol_wall",
            () -> new SymbolWallFeature(NoneFeatureConfiguration.CODEC)
    );
    /**
     * Reuses the vanilla column configuration, so configured placements supply the same reach and
     * height values that basalt columns use.
     */
    public static final DeferredHolder<Feature<?>, Feature<ColumnFeatureConfiguration>> SEALED_BASALT_COLUMNS_FEATURE = FEATURES.register(
            "sealed_basalt_columns",
            () -> new SealedBasaltColumnsFeature(ColumnFeatureConfiguration.CODEC)
    );
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> SEALED_BASALT_PILLAR_FEATURE = FEATURES.register(
            "sealed_basalt_pillar",
            () -> new SealedBasaltPillarFeature(NoneFeatureConfiguration.CODEC)
    );
    /**
     * A variable-range event's hearing distance grows with the volume it is played at, rather than
     * staying at a fixed radius; its location repeats the register name so the two ids match.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> OLD_CHURCH_BELL = SOUNDS.register(
            "old_church_bell",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("blackstone_world", "old_church_bell"))
    );

    /**
     * ofFullCopy takes strength, sound, map colour and tool rules from the vanilla block; any
     * setters chained after it, as on later entries, override the copied values.
     */
    public static final DeferredBlock<Block> WEATHERED_BRICKS = BLOCKS.register(
            "weathered_bricks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.BRICKS))
    );
    public static final DeferredBlock<Block> SOOT_STAINED_BRICKS = BLOCKS.register(
            "soot_stained_bricks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_BRICKS))
    );
    public static final DeferredBlock<Block> CRACKED_PLASTER = BLOCKS.register(
            "cracked_plaster",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE))
    );
    public static final DeferredBlock<Block> ROTTEN_FLOORBOARDS = BLOCKS.register(
            "rotten_floorboards",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_PLANKS))
    );
    /**
     * As a GrassBlock subclass it keeps vanilla grass behaviour, and only the map colour is
     * changed from the copied grass properties.
     */
    public static final DeferredBlock<GrassBlock> WITHERED_GRASS = BLOCKS.register(
            "withered_grass",
            () -> new GrassBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GRASS_BLOCK).mapColor(MapColor.COLOR_BLACK))
    );
    /**
     * RotatedPillarBlock carries an axis property, so like basalt it lines up with the face it is
     * placed against.
     */
    public static final DeferredBlock<RotatedPillarBlock> SEALED_BASALT = BLOCKS.register(
            "sealed_basalt",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BASALT).mapColor(MapColor.COLOR_BLACK))
    );
    /**
     * Built from empty properties: hardness 4.0 and blast resistance 8.0, and
     * requiresCorrectToolForDrops means it drops nothing unless mined with the tool its tags
     * require.
     */
    public static final DeferredBlock<Block> SYMBOL_WALL_BLACK = BLOCKS.register(
            "symbol_wall_black",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(4.0F, 8.0F)
                    .sound(SoundType.DEEPSLATE)
                    .requiresCorrectToolForDrops())
    );
    /**
     * Uses the same property chain as SYMBOL_WALL_BLACK; editing one without the other makes the
     * two variants mine and sound differently.
     */
    public static final DeferredBlock<FacingDecorationBlock> SYMBOL_WALL = BLOCKS.register(
            "symbol_wall",
            () -> new FacingDecorationBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(4.0F, 8.0F)
                    .sound(SoundType.DEEPSLATE)
                    .requiresCorrectToolForDrops())
    );
    /**
     * Players can walk through it, it hides no neighbouring faces, it drops nothing, and placing a
     * block into its space replaces it. No BlockItem is registered for it, so it never appears in
     * the creative tab.
     */
    public static final DeferredBlock<ChurchProximityTriggerBlock> CHURCH_PROXIMITY_TRIGGER = BLOCKS.register(
            "church_proximity_trigger",
            () -> new ChurchProximityTriggerBlock(BlockBehaviour.Properties.of()
                    .replaceable()
                    .noCollission()
                    .noOcclusion()
                    .noLootTable())
    );
    /**
     * The type is valid only for this one block; CHURCH_PROXIMITY_TRIGGER.get() is safe inside the
     * supplier because blocks are registered before block entity types, and build(null) means no
     * data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChurchProximityTriggerBlockEntity>> CHURCH_PROXIMITY_TRIGGER_ENTITY = BLOCK_ENTITIES.register(
            "church_proximity_trigger",
            () -> BlockEntityType.Builder.of(
                    ChurchProximityTriggerBlockEntity::new,
                    CHURCH_PROXIMITY_TRIGGER.get()
            ).build(null)
    );

    /**
     * Starts from deepslate's properties, then lowers hardness to 2.5 and blast resistance to 4.5.
     */
    public static final DeferredBlock<Block> GLOOMSLATE = BLOCKS.register(
            "gloomslate",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE)
                    .strength(2.5F, 4.5F))
    );
    public static final DeferredBlock<Block> COBBLED_GLOOMSLATE = BLOCKS.register(
            "cobbled_gloomslate",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLED_DEEPSLATE))
    );
    public static final DeferredBlock<Block> GLOOMSLATE_BRICKS = BLOCKS.register(
            "gloomslate_bricks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_BRICKS))
    );
    public static final DeferredBlock<Block> GLOOMSLATE_TILES = BLOCKS.register(
            "gloomslate_tiles",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_TILES))
    );
    /**
     * Stone's mining properties, with only the sound swapped for sculk's.
     */
    public static final DeferredBlock<Block> SCULK_STONE = BLOCKS.register(
            "sculk_stone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    .sound(SoundType.SCULK))
    );
    public static final DeferredBlock<Block> SCULK_STONE_BRICKS = BLOCKS.register(
            "sculk_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICKS)
                    .sound(SoundType.SCULK))
    );
    /**
     * Stairs take the base block holder so their model state can be derived from it, while their
     * physical properties come from the vanilla stair passed as the third argument.
     */
    public static final DeferredBlock<StairBlock> WEATHERED_BRICK_STAIRS = stairs(
            "weathered_brick_stairs", WEATHERED_BRICKS, Blocks.BRICK_STAIRS
    );
    /**
     * Slabs and walls need no base block, only the vanilla block whose properties are copied.
     */
    public static final DeferredBlock<SlabBlock> WEATHERED_BRICK_SLAB = slab(
            "weathered_brick_slab", Blocks.BRICK_SLAB
    );
    public static final DeferredBlock<WallBlock> WEATHERED_BRICK_WALL = wall(
            "weathered_brick_wall", Blocks.BRICK_WALL
    );
    public static final DeferredBlock<StairBlock> SOOT_STAINED_BRICK_STAIRS = stairs(
            "soot_stained_brick_stairs", SOOT_STAINED_BRICKS, Blocks.DEEPSLATE_BRICK_STAIRS
    );
    public static final DeferredBlock<SlabBlock> SOOT_STAINED_BRICK_SLAB = slab(
            "soot_stained_brick_slab", Blocks.DEEPSLATE_BRICK_SLAB
    );
    public static final DeferredBlock<WallBlock> SOOT_STAINED_BRICK_WALL = wall(
            "soot_stained_brick_wall", Blocks.DEEPSLATE_BRICK_WALL
    );
    /**
     * Plaster shapes copy quartz properties rather than calcite's; plaster and floorboards have
     * stairs and slabs but no wall.
     */
    public static final DeferredBlock<StairBlock> CRACKED_PLASTER_STAIRS = stairs(
            "cracked_plaster_stairs", CRACKED_PLASTER, Blocks.QUARTZ_STAIRS
    );
    public static final DeferredBlock<SlabBlock> CRACKED_PLASTER_SLAB = slab(
            "cracked_plaster_slab", Blocks.QUARTZ_SLAB
    );
    public static final DeferredBlock<StairBlock> ROTTEN_FLOORBOARD_STAIRS = stairs(
            "rotten_floorboard_stairs", ROTTEN_FLOORBOARDS, Blocks.DARK_OAK_STAIRS
    );
    public static final DeferredBlock<SlabBlock> ROTTEN_FLOORBOARD_SLAB = slab(
            "rotten_floorboard_slab", Blocks.DARK_OAK_SLAB
    );

    /**
     * Each item reuses its block's id, so the item and block share one name in the namespace.
     */
    public static final DeferredItem<BlockItem> WEATHERED_BRICKS_ITEM = item("weathered_bricks", WEATHERED_BRICKS);
    public static final DeferredItem<BlockItem> SOOT_STAINED_BRICKS_ITEM = item("soot_stained_bricks", SOOT_STAINED_BRICKS);
    public static final DeferredItem<BlockItem> CRACKED_PLASTER_ITEM = item("cracked_plaster", CRACKED_PLASTER);
    public static final DeferredItem<BlockItem> ROTTEN_FLOORBOARDS_ITEM = item("rotten_floorboards", ROTTEN_FLOORBOARDS);
    public static final DeferredItem<BlockItem> WITHERED_GRASS_ITEM = item("withered_grass", WITHERED_GRASS);
    public static final DeferredItem<BlockItem> SEALED_BASALT_ITEM = item("sealed_basalt", SEALED_BASALT);
    public static final DeferredItem<BlockItem> SYMBOL_WALL_BLACK_ITEM = item("symbol_wall_black", SYMBOL_WALL_BLACK);
    public static final DeferredItem<BlockItem> SYMBOL_WALL_ITEM = item("symbol_wall", SYMBOL_WALL);
    public static final DeferredItem<BlockItem> GLOOMSLATE_ITEM = item("gloomslate", GLOOMSLATE);
    public static final DeferredItem<BlockItem> COBBLED_GLOOMSLATE_ITEM = item("cobbled_gloomslate", COBBLED_GLOOMSLATE);
    public static final DeferredItem<BlockItem> GLOOMSLATE_BRICKS_ITEM = item("gloomslate_bricks", GLOOMSLATE_BRICKS);
    public static final DeferredItem<BlockItem> GLOOMSLATE_TILES_ITEM = item("gloomslate_tiles", GLOOMSLATE_TILES);
    public static final DeferredItem<BlockItem> SCULK_STONE_ITEM = item("sculk_stone", SCULK_STONE);
    public static final DeferredItem<BlockItem> SCULK_STONE_BRICKS_ITEM = item("sculk_stone_bricks", SCULK_STONE_BRICKS);
    public static final DeferredItem<BlockItem> WEATHERED_BRICK_STAIRS_ITEM = item("weathered_brick_stairs", WEATHERED_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> WEATHERED_BRICK_SLAB_ITEM = item("weathered_brick_slab", WEATHERED_BRICK_SLAB);
    public static final DeferredItem<BlockItem> WEATHERED_BRICK_WALL_ITEM = item("weathered_brick_wall", WEATHERED_BRICK_WALL);
    public static final DeferredItem<BlockItem> SOOT_STAINED_BRICK_STAIRS_ITEM = item("soot_stained_brick_stairs", SOOT_STAINED_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> SOOT_STAINED_BRICK_SLAB_ITEM = item("soot_stained_brick_slab", SOOT_STAINED_BRICK_SLAB);
    public static final DeferredItem<BlockItem> SOOT_STAINED_BRICK_WALL_ITEM = item("soot_stained_brick_wall", SOOT_STAINED_BRICK_WALL);
    public static final DeferredItem<BlockItem> CRACKED_PLASTER_STAIRS_ITEM = item("cracked_plaster_stairs", CRACKED_PLASTER_STAIRS);
    public static final DeferredItem<BlockItem> CRACKED_PLASTER_SLAB_ITEM = item("cracked_plaster_slab", CRACKED_PLASTER_SLAB);
    public static final DeferredItem<BlockItem> ROTTEN_FLOORBOARD_STAIRS_ITEM = item("rotten_floorboard_stairs", ROTTEN_FLOORBOARD_STAIRS);
    public static final DeferredItem<BlockItem> ROTTEN_FLOORBOARD_SLAB_ITEM = item("rotten_floorboard_slab", ROTTEN_FLOORBOARD_SLAB);

    /**
     * A private constructor prevents instances; the class is used only through its static holders
     * and methods.
     */
    private BlackstoneContent() {
    }

    /**
     * The wildcard lets holders of any Block subclass in, such as GrassBlock or StairBlock.
     * block.get() sits inside the supplier so it runs at item registration; calling it here during
     * static initialisation would fail because the block does not exist yet.
     */
    private static DeferredItem<BlockItem> item(String id, DeferredBlock<? extends Block> block) {
        return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * base is typed DeferredBlock<Block>, so only holders declared as plain Block qualify, for
     * example WEATHERED_BRICKS. base.get() is deferred for the same reason as in item.
     */
    private static DeferredBlock<StairBlock> stairs(String id, DeferredBlock<Block> base, Block copy) {
        return BLOCKS.register(id, () -> new StairBlock(base.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(copy)));
    }

    private static DeferredBlock<SlabBlock> slab(String id, Block copy) {
        return BLOCKS.register(id, () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(copy)));
    }

    /**
     * Copying a vanilla wall keeps its properties; connection shapes come from the WallBlock class
     * itself.
     */
    private static DeferredBlock<WallBlock> wall(String id, Block copy) {
        return BLOCKS.register(id, () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(copy)));
    }

    /**
     * Called once for each creative tab being built; every tab except BUILDING_BLOCKS returns at
     * once, so the items are added to that tab alone.
     */
    public static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabs.BUILDING_BLOCKS) {
            return;
        }
        // Items are offered in the order of these calls, full blocks first and then the shaped
        // variants.
        event.accept(WEATHERED_BRICKS_ITEM.get());
        event.accept(SOOT_STAINED_BRICKS_ITEM.get());
        event.accept(CRACKED_PLASTER_ITEM.get());
        event.accept(ROTTEN_FLOORBOARDS_ITEM.get());
        event.accept(WITHERED_GRASS_ITEM.get());
        event.accept(SEALED_BASALT_ITEM.get());
        event.accept(SYMBOL_WALL_BLACK_ITEM.get());
        event.accept(SYMBOL_WALL_ITEM.get());
        event.accept(GLOOMSLATE_ITEM.get());
        event.accept(COBBLED_GLOOMSLATE_ITEM.get());
        event.accept(GLOOMSLATE_BRICKS_ITEM.get());
        event.accept(GLOOMSLATE_TILES_ITEM.get());
        event.accept(SCULK_STONE_ITEM.get());
        event.accept(SCULK_STONE_BRICKS_ITEM.get());
        // Shaped variants are grouped by material in the same order as their base blocks above.
        event.accept(WEATHERED_BRICK_STAIRS_ITEM.get());
        event.accept(WEATHERED_BRICK_SLAB_ITEM.get());
        event.accept(WEATHERED_BRICK_WALL_ITEM.get());
        event.accept(SOOT_STAINED_BRICK_STAIRS_ITEM.get());
        event.accept(SOOT_STAINED_BRICK_SLAB_ITEM.get());
        event.accept(SOOT_STAINED_BRICK_WALL_ITEM.get());
        event.accept(CRACKED_PLASTER_STAIRS_ITEM.get());
        event.accept(CRACKED_PLASTER_SLAB_ITEM.get());
        event.accept(ROTTEN_FLOORBOARD_STAIRS_ITEM.get());
        // With this line, each of the 24 item holders is added exactly once; a new item field
        // needs its own accept call here to appear in the tab.
        event.accept(ROTTEN_FLOORBOARD_SLAB_ITEM.get());
    }
}
