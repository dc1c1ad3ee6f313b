/*
 * Declares the mod's decorative blocks and their block items in two deferred registers under the
 * "blackstone_world" namespace, and adds the items to the building blocks creative tab. Four base
 * blocks copy every property of a vanilla block. Stairs, slabs and walls copy a matching vanilla
 * variant, and stairs also take the default state of their base block. Each register call only
 * stores a supplier, so the blocks and items are built when the registers are processed during
 * registration, and get() on a handle is only meaningful after that.
 */
package de.welmevo.blackstone.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BlackstoneContent {
    /**
     * Blocks and items live in separate registries, so a block and its item can share an id such
     * as "weathered_bricks" without clashing.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("blackstone_world");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("blackstone_world");

    /**
     * ofFullCopy takes all behaviour properties of the vanilla block, such as strength and sound,
     * so these blocks act like bricks, deepslate bricks, calcite and dark oak planks.
     */
    public static final DeferredBlock<Block> WEATHERED_BRICKS = BLOCKS.register(
            "weathered_bricks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.BRICKS)));
    public static final DeferredBlock<Block> SOOT_STAINED_BRICKS = BLOCKS.register(
            "soot_stained_bricks",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_BRICKS)));
    public static final DeferredBlock<Block> CRACKED_PLASTER = BLOCKS.register(
            "cracked_plaster",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE)));
    public static final DeferredBlock<Block> ROTTEN_FLOORBOARDS = BLOCKS.register(
            "rotten_floorboards",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_PLANKS)));

    /**
     * Field order matters here: the base handle is captured when this static initializer runs, so
     * the base block must be declared above its stairs, or the supplier would capture null.
     */
    public static final DeferredBlock<StairBlock> WEATHERED_BRICK_STAIRS = stairs(
            "weathered_brick_stairs", WEATHERED_BRICKS, Blocks.BRICK_STAIRS);
    public static final DeferredBlock<SlabBlock> WEATHERED_BRICK_SLAB = slab(
            "weathered_brick_slab", Blocks.BRICK_SLAB);
    public static final DeferredBlock<WallBlock> WEATHERED_BRICK_WALL = wall(
            "weathered_brick_wall", Blocks.BRICK_WALL);

    public static final DeferredBlock<StairBlock> SOOT_STAINED_BRICK_STAIRS = stairs(
            "soot_stained_brick_stairs", SOOT_STAINED_BRICKS, Blocks.DEEPSLATE_BRICK_STAIRS);
    public static final DeferredBlock<SlabBlock> SOOT_STAINED_BRICK_SLAB = slab(
            "soot_stained_brick_slab", Blocks.DEEPSLATE_BRICK_SLAB);
    public static final DeferredBlock<WallBlock> SOOT_STAINED_BRICK_WALL = wall(
            "soot_stained_brick_wall", Blocks.DEEPSLATE_BRICK_WALL);

    /**
     * Cracked plaster and rotten floorboards get stairs and a slab but no wall.
     */
    public static final DeferredBlock<StairBlock> CRACKED_PLASTER_STAIRS = stairs(
            "cracked_plaster_stairs", CRACKED_PLASTER, Blocks.QUARTZ_STAIRS);
    public static final DeferredBlock<SlabBlock> CRACKED_PLASTER_SLAB = slab(
            "cracked_plaster_slab", Blocks.QUARTZ_SLAB);

    public static final DeferredBlock<StairBlock> ROTTEN_FLOORBOARD_STAIRS = stairs(
            "rotten_floorboard_stairs", ROTTEN_FLOORBOARDS, Blocks.DARK_OAK_STAIRS);
    public static final DeferredBlock<SlabBlock> ROTTEN_FLOORBOARD_SLAB = slab(
            "rotten_floorboard_slab", Blocks.DARK_OAK_SLAB);

    /**
     * Every block above gets an item with the same id; the items come after the blocks so each
     * handle passed in is already assigned.
     */
    public static final DeferredItem<BlockItem> WEATHERED_BRICKS_ITEM = item("weathered_bricks", WEATHERED_BRICKS);
    public static final DeferredItem<BlockItem> SOOT_STAINED_BRICKS_ITEM = item("soot_stained_bricks", SOOT_STAINED_BRICKS);
    public static final DeferredItem<BlockItem> CRACKED_PLASTER_ITEM = item("cracked_plaster", CRACKED_PLASTER);
    public static final DeferredItem<BlockItem> ROTTEN_FLOORBOARDS_ITEM = item("rotten_floorboards", ROTTEN_FLOORBOARDS);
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
     * block.get() sits inside the lambda, so the block is looked up only when the item is built
     * during item registration, which follows block registration.
     */
    private static DeferredItem<BlockItem> item(String id, DeferredBlock<? extends Block> block) {
        return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * A stair shape needs the full state of its base block; base.get() runs only inside the
     * supplier, when the base block has been registered.
     */
    private static DeferredBlock<StairBlock> stairs(String id, DeferredBlock<Block> base, Block copy) {
        return BLOCKS.register(id, () -> new StairBlock(
                base.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(copy)));
    }

    /**
     * Slabs and walls need no base state, only the copied properties of the given vanilla variant.
     */
    private static DeferredBlock<SlabBlock> slab(String id, Block copy) {
        return BLOCKS.register(id, () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(copy)));
    }

    private static DeferredBlock<WallBlock> wall(String id, Block copy) {
        return BLOCKS.register(id, () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(copy)));
    }

    /**
     * Runs once per creative tab being built and ignores every tab except building blocks.
     */
    public static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabs.BUILDING_BLOCKS) {
            return;
        }
        // The cast picks the ItemLike overload of accept. The order of these calls is the order in
        // which the items appear in the tab.
        event.accept((ItemLike) WEATHERED_BRICKS_ITEM.get());
        event.accept((ItemLike) SOOT_STAINED_BRICKS_ITEM.get());
        event.accept((ItemLike) CRACKED_PLASTER_ITEM.get());
        event.accept((ItemLike) ROTTEN_FLOORBOARDS_ITEM.get());
        event.accept((ItemLike) WEATHERED_BRICK_STAIRS_ITEM.get());
        event.accept((ItemLike) WEATHERED_BRICK_SLAB_ITEM.get());
        event.accept((ItemLike) WEATHERED_BRICK_WALL_ITEM.get());
        event.accept((ItemLike) SOOT_STAINED_BRICK_STAIRS_ITEM.get());
        event.accept((ItemLike) SOOT_STAINED_BRICK_SLAB_ITEM.get());
        event.accept((ItemLike) SOOT_STAINED_BRICK_WALL_ITEM.get());
        event.accept((ItemLike) CRACKED_PLASTER_STAIRS_ITEM.get());
        event.accept((ItemLike) CRACKED_PLASTER_SLAB_ITEM.get());
        event.accept((ItemLike) ROTTEN_FLOORBOARD_STAIRS_ITEM.get());
        event.accept((ItemLike) ROTTEN_FLOORBOARD_SLAB_ITEM.get());
    }

    /**
     * Only static members, so no instances.
     */
    private BlackstoneContent() {
    }
}
