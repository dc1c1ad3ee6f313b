/*
 * Declares the mod's registry entries through four deferred registers: the ferryman entity type
 * and its spawn egg, an unbreakable travel-portal block with its block item, and two sound events.
 * The holders resolve only after the main mod class attaches these registers to the mod bus. For
 * that reason, their get() calls belong inside events or suppliers, as fillCreativeTab shows.
 */
package de.welmevo.ferryman;

import de.welmevo.ferryman.block.BlackstoneTravelPortalBlock;
import de.welmevo.ferryman.entity.FerrymanEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FerrymanContent {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, BlackstoneFerryman.MOD_ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(BlackstoneFerryman.MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(BlackstoneFerryman.MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, BlackstoneFerryman.MOD_ID);

    /**
     * The hitbox is 0.95 blocks wide and 3.25 tall, with eyes at 2.85. Clients track the entity
     * within 12 chunks and get position updates every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FerrymanEntity>> FERRYMAN = ENTITIES.register(
            "ferryman",
            name -> EntityType.Builder.<FerrymanEntity>of(FerrymanEntity::new, MobCategory.MISC)
                    .sized(0.95F, 3.25F).eyeHeight(2.85F).clientTrackingRange(12).updateInterval(2)
                    .build(name.toString()));

    /**
     * FERRYMAN::get defers the entity lookup, so the egg can be built before the entity type
     * exists. The two hex values are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> FERRYMAN_SPAWN_EGG = ITEMS.register(
            "ferryman_spawn_egg",
            () -> new DeferredSpawnEggItem(FERRYMAN::get, 0x151316, 0x8D2B16, new Item.Properties()));

    /**
     * Hardness -1 makes the block unbreakable by mining, and the huge resistance keeps explosions
     * from removing it. It has no collision, so entities pass into it, and it glows at a fixed
     * light level of 5.
     */
    public static final DeferredHolder<Block, BlackstoneTravelPortalBlock> TRAVEL_PORTAL = BLOCKS.register(
            "blackstone_travel_portal",
            () -> new BlackstoneTravelPortalBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3_600_000.0F).sound(SoundType.SCULK)
                    .noCollission().noOcclusion().lightLevel(state -> 5)));
    public static final DeferredItem<BlockItem> TRAVEL_PORTAL_ITEM =
            ITEMS.registerSimpleBlockItem("blackstone_travel_portal", TRAVEL_PORTAL);

    /**
     * These fields need SOUNDS to be set up above them, because static fields initialise in
     * declaration order.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WARNING = sound("ferryman_warning");
    public static final DeferredHolder<SoundEvent, SoundEvent> ACCEPT = sound("ferryman_accept");

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(BlackstoneFerryman.MOD_ID, name);
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    public static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(FERRYMAN_SPAWN_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(TRAVEL_PORTAL_ITEM.get());
        }
    }

    private FerrymanContent() {}
}
