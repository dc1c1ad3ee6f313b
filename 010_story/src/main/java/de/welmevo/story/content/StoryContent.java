/*
 * Declares every sound, block, item, block entity type, entity type and creative tab of the story
 * content as static holders on six NeoForge deferred registers. A register call stores only a name
 * and a supplier, and the supplier builds the object when the platform fires that registry.
 * Families of similar entries, such as documents, keys, plaques, furniture, relief panels and the
 * whispered horror audio, come from small private factories that fix shared properties in one
 * place. Two stack predicates at the end sort item stacks into prologue and resettable story
 * items. Two switch lookups map a side quest id to its clue or trophy item.
 */
package de.welmevo.story.content;

import de.welmevo.story.block.AcousticInvestigationTriggerBlock;
import de.welmevo.story.block.ApparitionTriggerBlock;
import de.welmevo.story.block.B17LockerBlock;
import de.welmevo.story.block.CemeteryApparitionTriggerBlock;
import de.welmevo.story.block.ChurchBellTriggerBlock;
import de.welmevo.story.block.ChurchFontBlock;
import de.welmevo.story.block.ChurchLecternBlock;
import de.welmevo.story.block.ChurchMechanismSymbolBlock;
import de.welmevo.story.block.ChurchReliefCacheBlock;
import de.welmevo.story.block.ChurchReliefPanelBlock;
import de.welmevo.story.block.ChurchServiceBellBlock;
import de.welmevo.story.block.ChurchThroneCacheBlock;
import de.welmevo.story.block.ChurchVigilCandleBlock;
import de.welmevo.story.block.ConstructionKeyCompartmentBlock;
import de.welmevo.story.block.CounterKeyBlock;
import de.welmevo.story.block.DecayFloorBlock;
import de.welmevo.story.block.DecayWallBlock;
import de.welmevo.story.block.DialogFourTriggerBlock;
import de.welmevo.story.block.DialogOneTriggerBlock;
import de.welmevo.story.block.EntranceScreamTriggerBlock;
import de.welmevo.story.block.FacingDecorationBlock;
import de.welmevo.story.block.FacingFurnitureBlock;
import de.welmevo.story.block.FixationBedBlock;
import de.welmevo.story.block.FixedDocumentHolderBlock;
import de.welmevo.story.block.FlashlightCabinetBlock;
import de.welmevo.story.block.FlashlightLightBlock;
import de.welmevo.story.block.FlashlightPickupBlock;
import de.welmevo.story.block.FloorChurchReliefPanelBlock;
import de.welmevo.story.block.FragmentTrayBlock;
import de.welmevo.story.block.WelmevoEndPortalBlock;
import de.welmevo.story.block.HorrorAudioTriggerBlock;
import de.welmevo.story.block.HousemasterKeyBoardBlock;
import de.welmevo.story.block.InactivePortalBlock;
import de.welmevo.story.block.LockedConstructionBarricadeBlock;
import de.welmevo.story.block.LockedDoorBlock;
import de.welmevo.story.block.LooseGraveSlabBlock;
import de.welmevo.story.block.OldHydroGeneratorBlock;
import de.welmevo.story.block.OldPowerCableBlock;
import de.welmevo.story.block.OldSanatoriumWallBlock;
import de.welmevo.story.block.OldWaterPipeBlock;
import de.welmevo.story.block.PortalRepulsionTriggerBlock;
import de.welmevo.story.block.ProgressLockedDoorBlock;
import de.welmevo.story.block.QuarryBreakerBlock;
import de.welmevo.story.block.QuarryLiftControllerBlock;
import de.welmevo.story.block.QuarryLiftPlatformBlock;
import de.welmevo.story.block.QuarrySecurityFenceBlock;
import de.welmevo.story.block.RoutePanelBlock;
import de.welmevo.story.block.SafeBlock;
import de.welmevo.story.block.SafeBlockEntity;
import de.welmevo.story.block.SanatoriumAtmosphereTriggerBlock;
import de.welmevo.story.block.SanatoriumFlickerLampBlock;
import de.welmevo.story.block.SanatoriumPursuerAnchorBlock;
import de.welmevo.story.block.SanatoriumSteamPipeBlock;
import de.welmevo.story.block.StationMapStandBlock;
import de.welmevo.story.block.StationMapStandBlockEntity;
import de.welmevo.story.block.ValueLockerBlock;
import de.welmevo.story.block.ValueLockerBlockEntity;
import de.welmevo.story.block.VaultSealBlock;
import de.welmevo.story.block.VertigoTriggerBlock;
import de.welmevo.story.block.WallPlaqueBlock;
import de.welmevo.story.block.WaterIntakeGrateBlock;
import de.welmevo.story.block.WaterIntakeValveBlock;
import de.welmevo.story.block.WideFurnitureBlock;
import de.welmevo.story.entity.SanatoriumPursuerEntity;
import de.welmevo.story.item.AdminPlaceBlockItem;
import de.welmevo.story.item.ChurchReliefFragmentItem;
import de.welmevo.story.item.DocumentArchiveItem;
import de.welmevo.story.item.HorrorAudioTriggerItem;
import de.welmevo.story.item.OldFlashlightItem;
import de.welmevo.story.item.PlanFragmentItem;
import de.welmevo.story.item.StationMapItem;
import de.welmevo.story.item.StoryDocumentItem;
import de.welmevo.story.regie.RegieDoorBlock;
import de.welmevo.story.regie.RegieTargetMarkerBlock;
import de.welmevo.story.sidequest.SideQuestClueBlock;
import de.welmevo.story.sidequest.SideQuestControllerBlock;
import de.welmevo.story.sidequest.SideQuestDialBlock;
import de.welmevo.story.sidequest.SideQuestDocumentItem;
import de.welmevo.story.sidequest.SideQuestId;
import de.welmevo.story.sidequest.SideQuestSequenceBlock;
import de.welmevo.story.sidequest.SideQuestStartBlock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry holder for every block, item, sound, entity, block entity type and creative tab under
 * the "welmevo_story" namespace. Static fields initialise in textual order, so each field may
 * only rely at class-load time on fields declared above it. Block, item and entity objects are
 * built later, when the registry events run their suppliers. Calling get() on any holder before
 * its registry has fired fails, so get() appears only inside suppliers and display lambdas.
 * Nothing is registered until each DeferredRegister below is attached to the mod event bus.
 */
public final class StoryContent {

    /**
     * All registers use the namespace "welmevo_story"; the sound event locations below repeat
     * this string and must stay equal to it.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("welmevo_story");
    /**
     * Blocks and items are separate registries, so a block and the item that places it can share
     * one path without clashing. For example, "value_locker" is registered in BLOCKS, in ITEMS and
     * again in BLOCK_ENTITIES, and each entry is a different object.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("welmevo_story");
    /**
     * Block entity types registered here list the exact blocks they may sit on. Their suppliers
     * resolve those blocks with get(), which works because the platform fires the block registry
     * before the block entity type registry.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "welmevo_story");
    /**
     * The display lambdas of the two tabs run only when the tab contents are built. By then the
     * item registry has fired, so the get() calls inside them resolve.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "welmevo_story");
    /**
     * Each sound entry registers a variable-range event whose resource location repeats the
     * register name. Registry name and sound location therefore stay identical, and the client
     * resolves that location through the namespace's sounds.json.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "welmevo_story");
    /**
     * Holds only the pursuer entity type.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "welmevo_story");
    /**
     * MONSTER places the pursuer in the hostile mob category. sized gives a box 0.72 blocks wide
     * and 2.15 tall, so it reaches 0.36 blocks to each side of the entity's centre.
     * clientTrackingRange counts chunks, so clients up to 10 chunks (160 blocks) away receive it,
     * further capped by the server view distance. updateInterval 2 sends movement updates every
     * second tick. The id passed to build repeats the register name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SanatoriumPursuerEntity>> SANATORIUM_PURSUER =
            ENTITIES.register("sanatorium_pursuer", () -> EntityType.Builder.of(
                            SanatoriumPursuerEntity::new,
                            MobCategory.MONSTER
                    )
                    .sized(0.72F, 2.15F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("sanatorium_pursuer"));

    /**
     * A variable-range event has no fixed audible distance. Its reach is 16 blocks at volume 1 or
     * below and 16 times the volume above that, so a play call at volume 3 is heard up to 48
     * blocks away. Every sound registered in this class uses this form.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DIALOG_ONE_LOGIC =
            SOUNDS.register("dialog1_logic", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog1_logic")
            ));
    /**
     * The register name is "dialog0_intro", not the field name. Code that looks a sound up by
     * location must use that exact string, while Java callers go through the field.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DIALOG_ZERO_INTRO =
            SOUNDS.register("dialog0_intro", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog0_intro")
            ));
    /**
     * Registration order inside SOUNDS has no effect on lookup, because each holder is found again
     * by its name.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DIALOG_ONE_KNOCKS =
            SOUNDS.register("dialog1_knocks", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog1_knocks")
            ));
    public static final DeferredHolder<SoundEvent, SoundEvent> DIALOG_THREE =
            SOUNDS.register("dialog3", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog3")
            ));
    public static final DeferredHolder<SoundEvent, SoundEvent> DIALOG_FOUR =
            SOUNDS.register("dialog4", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog4")
            ));

    /**
     * The four acoustic sounds are handed to the acoustic trigger blocks below as holders rather
     * than resolved SoundEvents. The block suppliers therefore never call get() on a sound holder
     * while the block registry is firing.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ACOUSTIC_POLTERGEIST_FAR =
            SOUNDS.register("acoustic_poltergeist_far", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "acoustic_poltergeist_far")
            ));
    /**
     * Passed to the "near" acoustic trigger.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ACOUSTIC_KNOCKING_NEAR =
            SOUNDS.register("acoustic_knocking_near", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "acoustic_knocking_near")
            ));
    /**
     * Passed to the "close" acoustic trigger. That trigger is built with 0.9 as its fourth
     * argument, while the other three triggers pass 1.0.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ACOUSTIC_HORROR_CLOSE =
            SOUNDS.register("acoustic_horror_close", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "acoustic_horror_close")
            ));
    /**
     * Passed to the "variant" acoustic trigger. Like the close trigger, that trigger names "near"
     * as its second argument.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ACOUSTIC_KNOCK_VARIANT =
            SOUNDS.register("acoustic_knock_variant", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "acoustic_knock_variant")
            ));
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTRANCE_HALL_SCREAM =
            SOUNDS.register("entrance_hall_scream", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "entrance_hall_scream")
            ));
    /**
     * Registered exactly like the dialog sounds, with the same name for the registry entry and the
     * sound location.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CHURCH_HORROR_AMBIENCE =
            SOUNDS.register("church_horror_ambience", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "church_horror_ambience")
            ));
    public static final DeferredHolder<SoundEvent, SoundEvent> OLD_CHURCH_BELL =
            SOUNDS.register("old_church_bell", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "old_church_bell")
            ));
    public static final DeferredHolder<SoundEvent, SoundEvent> THE_DESCENT =
            SOUNDS.register("the_descent", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "the_descent")
            ));
    /**
     * The two cliffhanger entries differ only in name. Each is a separate registry entry and needs
     * its own sounds.json entry under the same path to be audible.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BLACKSTONE_CLIFFHANGER_VOICE =
            SOUNDS.register("blackstone_cliffhanger_voice", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "blackstone_cliffhanger_voice")
            ));
    public static final DeferredHolder<SoundEvent, SoundEvent> BLACKSTONE_CLIFFHANGER_KNOCKS =
            SOUNDS.register("blackstone_cliffhanger_knocks", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "blackstone_cliffhanger_knocks")
            ));

    /**
     * Registered inline, while the next road sounds go through roadSound. Both produce the same
     * registration, so this line could call roadSound("road_ghost_moan") with no change in result.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_GHOST_MOAN =
            SOUNDS.register("road_ghost_moan", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "road_ghost_moan")
            ));
    /**
     * roadSound is a static method, so calling it above its declaration is legal. Only SOUNDS must
     * already be set when this line runs, and it is, being declared above.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_DEMON_WHISPER = roadSound("road_demon_whisper");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_HEAVY_BREATHING = roadSound("road_heavy_breathing");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_CRYING = roadSound("road_crying");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_FOREST_SCREAM = roadSound("road_forest_scream");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_MONSTER_GROWL = roadSound("road_monster_growl");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_BODY_DROP = roadSound("road_body_drop");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_GHOST_LAUGH = roadSound("road_ghost_laugh");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_DEMON_SCREAM = roadSound("road_demon_scream");
    /**
     * The "_2" suffix is part of the registry name and of the sound location, so sounds.json must
     * carry the same suffix.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAD_REVERSE_GHOST_2 = roadSound("road_reverse_ghost_2");

    /**
     * The director sounds reuse roadSound, whose body has nothing road-specific. For example,
     * "director_heartbeat" becomes the registry entry welmevo_story:director_heartbeat with a
     * sound location of the same value.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DIRECTOR_IMPACT_HIT = roadSound("director_impact_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIRECTOR_DISTANT_FOOTSTEPS = roadSound("director_distant_footsteps");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIRECTOR_METAL_SCRAPE = roadSound("director_metal_scrape");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIRECTOR_HEARTBEAT = roadSound("director_heartbeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIRECTOR_CHILD_LAUGH = roadSound("director_child_laugh");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIRECTOR_FLESH_GROWING = roadSound("director_flesh_growing");

    /**
     * Registered inline in the same shape as roadSound would produce.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CEMETERY_EVELINA_SINGING =
            SOUNDS.register("cemetery_evelina_singing", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "cemetery_evelina_singing")
            ));
    public static final DeferredHolder<SoundEvent, SoundEvent> CEMETERY_DEMON_SCREAM =
            SOUNDS.register("cemetery_demon_scream", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "cemetery_demon_scream")
            ));

    /**
     * The lambda captures id, so the sound location is built from the same string as the registry
     * name when the sound registry fires. The holder is returned at once. Reusing a name already
     * used in SOUNDS makes the deferred register throw IllegalArgumentException during class load,
     * which stops every field of this class from initialising.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> roadSound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("welmevo_story", id)
        ));
    }

    /**
     * Each id drives three registrations: a sound "horror_whisper_<id>", a block
     * "horror_audio_<id>" and an item of the same name. The list order is also the order of the
     * horror audio tab. Ids must be valid resource paths (lowercase letters, digits, "_", "-",
     * ".", "/"), or the location built from them throws. List.of makes the list immutable and
     * rejects null entries.
     */
    public static final List<String> HORROR_WHISPER_IDS = List.of(
            "noch_kannst_du_gehen", "du_bist_nicht_allein", "verschwinde", "nicht_noch_einen_schritt",
            "du_bist_zu_weit_gegangen", "verschwinde_hier", "komm_nicht_naeher", "ich_hoere_jeden_deiner_schritte",
            "ich_warne_dich", "die_kirche_schuetzt_dich_nicht", "bleib_stehen", "klopf_nicht_zurueck",
            "geh_zurueck", "oeffne_es_nicht", "elias_hat_dich_belogen", "ich_sehe_dich",
            "geh_nicht_hinunter", "sieh_nicht_hinunter", "lass_den_abstieg_verschlossen", "hoerst_du_das_klopfen",
            "du_gehoerst_nicht_hierher", "kehr_um", "ich_war_nie_fort", "evelina_ist_zu_weit_gegangen",
            "geh_nicht_weiter", "du_wirst_nicht_zurueckkehren"
    );
    /**
     * Must stay below HORROR_WHISPER_IDS, because registerHorrorWhispers iterates that list during
     * class initialisation. Placed above it, the list would still be null and forEach would throw
     * NullPointerException.
     */
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> HORROR_WHISPERS =
            registerHorrorWhispers();
    /**
     * Map keys are the raw ids without any prefix, so lookups use for example "kehr_um" and not
     * "horror_audio_kehr_um". The builder's block suppliers read HORROR_WHISPERS when they run,
     * after class initialisation has finished.
     */
    public static final Map<String, DeferredBlock<HorrorAudioTriggerBlock>> HORROR_AUDIO_TRIGGERS =
            registerHorrorAudioTriggers();
    /**
     * One item per whisper id, sharing the trigger block's registry name. The horror audio tab
     * shows them in list order, and its icon is picked from this map by key.
     */
    public static final Map<String, DeferredItem<HorrorAudioTriggerItem>> HORROR_AUDIO_PREVIEWS = registerHorrorTriggerItems();

    /**
     * Plain key items made by keyItem: one per stack and RARE. Both are also members of
     * STORY_ITEMS, so isPrologueItem counts them.
     */
    public static final DeferredItem<Item> CONSTRUCTION_KEY = keyItem("construction_key");
    /**
     * This holder is later passed into the housemaster door's supplier.
     */
    public static final DeferredItem<Item> HOUSEMASTER_KEY = keyItem("housemaster_key");
    /**
     * strength with one argument sets hardness and blast resistance to the same value, here 2.5.
     * noOcclusion stops the block from hiding its neighbours' faces, which suits models smaller
     * than a full cube.
     */
    public static final DeferredBlock<SideQuestStartBlock> SIDEQUEST_START = BLOCKS.register("sidequest_start",
            () -> new SideQuestStartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<SideQuestClueBlock> SIDEQUEST_CLUE = BLOCKS.register("sidequest_clue",
            () -> new SideQuestClueBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.5F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * The metal side-quest blocks use hardness 2.5 or 3.0 and the metal sound, with no tool
     * requirement.
     */
    public static final DeferredBlock<SideQuestSequenceBlock> SIDEQUEST_SEQUENCE = BLOCKS.register("sidequest_sequence",
            () -> new SideQuestSequenceBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(2.5F).sound(SoundType.METAL).noOcclusion()));
    public static final DeferredBlock<SideQuestDialBlock> SIDEQUEST_DIAL = BLOCKS.register("sidequest_dial",
            () -> new SideQuestDialBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(2.5F).sound(SoundType.METAL).noOcclusion()));
    public static final DeferredBlock<SideQuestControllerBlock> SIDEQUEST_CONTROLLER = BLOCKS.register("sidequest_controller",
            () -> new SideQuestControllerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(3.0F).sound(SoundType.METAL).noOcclusion()));
    /**
     * Reuses the SideQuestSequenceBlock class under its own name with wooden properties. It is a
     * separate registry entry, so world blocks of the two names are distinct even though they
     * share behaviour code.
     */
    public static final DeferredBlock<SideQuestSequenceBlock> HARTMANN_KNIFE_SWITCH = BLOCKS.register("hartmann_knife_switch",
            () -> new SideQuestSequenceBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * Reuses SideQuestControllerBlock with the same properties as SIDEQUEST_CONTROLLER, under a
     * separate name.
     */
    public static final DeferredBlock<SideQuestControllerBlock> HARTMANN_POWER_PANEL = BLOCKS.register("hartmann_power_panel",
            () -> new SideQuestControllerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(3.0F).sound(SoundType.METAL).noOcclusion()));
    /**
     * blockItem receives the block holder as an argument now, during class initialisation, unlike
     * an inline lambda that reads the field later. The block field must therefore be declared
     * above; otherwise null is passed and the item supplier's block.get() throws
     * NullPointerException when items register.
     */
    public static final DeferredItem<BlockItem> SIDEQUEST_START_ITEM = blockItem("sidequest_start", SIDEQUEST_START);
    public static final DeferredItem<BlockItem> SIDEQUEST_CLUE_ITEM = blockItem("sidequest_clue", SIDEQUEST_CLUE);
    public static final DeferredItem<BlockItem> SIDEQUEST_SEQUENCE_ITEM = blockItem("sidequest_sequence", SIDEQUEST_SEQUENCE);
    public static final DeferredItem<BlockItem> SIDEQUEST_DIAL_ITEM = blockItem("sidequest_dial", SIDEQUEST_DIAL);
    public static final DeferredItem<BlockItem> SIDEQUEST_CONTROLLER_ITEM = blockItem("sidequest_controller", SIDEQUEST_CONTROLLER);
    public static final DeferredItem<BlockItem> HARTMANN_KNIFE_SWITCH_ITEM = blockItem("hartmann_knife_switch", HARTMANN_KNIFE_SWITCH);
    public static final DeferredItem<BlockItem> HARTMANN_POWER_PANEL_ITEM = blockItem("hartmann_power_panel", HARTMANN_POWER_PANEL);
    /**
     * Side-quest documents come in threes per quest, in the order sideQuestClue indexes them 0, 1,
     * 2. The first of each three passes 7 as its count and the other two pass 6.
     */
    public static final DeferredItem<Item> RADIO_WORKSHOP_LEDGER = sideQuestDocument("radio_workshop_ledger", 7);
    public static final DeferredItem<Item> RADIO_COIL_CALCULATIONS = sideQuestDocument("radio_coil_calculations", 6);
    public static final DeferredItem<Item> RADIO_PAPER_STRIP = sideQuestDocument("radio_paper_strip", 6);
    public static final DeferredItem<Item> HOUSE_TAX_ROLL = sideQuestDocument("house_tax_roll", 7);
    public static final DeferredItem<Item> HOUSE_CATALOGUE_CARD = sideQuestDocument("house_catalogue_card", 6);
    public static final DeferredItem<Item> HOUSE_MIRROR_NOTE = sideQuestDocument("house_mirror_note", 6);
    public static final DeferredItem<Item> SHAFT_SHIFT_DIAGRAM = sideQuestDocument("shaft_shift_diagram", 7);
    public static final DeferredItem<Item> SHAFT_VENTILATION_LOG = sideQuestDocument("shaft_ventilation_log", 6);
    public static final DeferredItem<Item> SHAFT_PUMP_PLATE = sideQuestDocument("shaft_pump_plate", 6);
    /**
     * The three trophies are plain key items. sideQuestTrophy returns them per quest, and
     * SIDEQUEST_PROGRESS_ITEMS lists them, so isResettableStoryItem accepts them.
     */
    public static final DeferredItem<Item> RADIO_INSULATOR_TROPHY = keyItem("radio_insulator_trophy");
    public static final DeferredItem<Item> HOUSE_NUMBER_TROPHY = keyItem("house_number_trophy");
    public static final DeferredItem<Item> SHAFT_LAMP_TROPHY = keyItem("shaft_lamp_trophy");
    /**
     * Hardness 4 with blast resistance 8. requiresCorrectToolForDrops means breaking it yields no
     * drop unless the tool matches the block's mining tags, which come from data. The
     * ValueLockerBlock class is shared with ARCHIVE_CABINET and SANATORIUM_FILE_CABINET, and all
     * three plus LOCKER_B17 are accepted by VALUE_LOCKER_ENTITY.
     */
    public static final DeferredBlock<ValueLockerBlock> VALUE_LOCKER = BLOCKS.register("value_locker",
            () -> new ValueLockerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(4.0F, 8.0F).sound(SoundType.METAL)
                    .noOcclusion().requiresCorrectToolForDrops()));
    /**
     * Same class as VALUE_LOCKER but wooden, softer at 2.5 and with no tool requirement. It still
     * takes the value locker block entity, because it is listed in VALUE_LOCKER_ENTITY.
     */
    public static final DeferredBlock<ValueLockerBlock> ARCHIVE_CABINET = BLOCKS.register("archive_cabinet",
            () -> new ValueLockerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN).strength(2.5F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * A separate class from the value locker, yet it shares the value locker's block entity type.
     * Any new block that uses that block entity must also be added to the VALUE_LOCKER_ENTITY
     * builder.
     */
    public static final DeferredBlock<B17LockerBlock> LOCKER_B17 = BLOCKS.register("locker_b17",
            () -> new B17LockerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(4.0F, 8.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    /**
     * Hardness 0.2 breaks almost at once. Its item is an AdminPlaceBlockItem that stacks to one,
     * and isPrologueItem matches it by a separate check.
     */
    public static final DeferredBlock<CounterKeyBlock> LOCKER_B17_KEY = BLOCKS.register("locker_b17_key",
            () -> new CounterKeyBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(0.2F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));
    /**
     * The three decoration blocks share FacingDecorationBlock and differ only in map colour,
     * hardness and sound.
     */
    public static final DeferredBlock<FacingDecorationBlock> DOCUMENT_CRATE = BLOCKS.register("document_crate",
            () -> new FacingDecorationBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredBlock<FacingDecorationBlock> FILE_STACK = BLOCKS.register("file_stack",
            () -> new FacingDecorationBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN).strength(0.6F).sound(SoundType.WOOL).noOcclusion()));
    public static final DeferredBlock<FacingDecorationBlock> EVIDENCE_BOARD = BLOCKS.register("evidence_board",
            () -> new FacingDecorationBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.2F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * The only block accepted by STATION_MAP_STAND_ENTITY.
     */
    public static final DeferredBlock<StationMapStandBlock> STATION_MAP_STAND = BLOCKS.register("station_map_stand",
            () -> new StationMapStandBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).noOcclusion()));
    /**
     * MapColor.NONE leaves it out of map rendering. noCollission gives it no collision box, so
     * players walk through it, and strength 0.5 keeps it easy to remove in creative play.
     */
    public static final DeferredBlock<DialogOneTriggerBlock> DIALOG_ONE_TRIGGER = BLOCKS.register("dialog1_trigger",
            () -> new DialogOneTriggerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(0.5F)
                    .noCollission()
                    .noOcclusion()));
    /**
     * Same properties as the dialog one trigger, plus noLootTable, so breaking it looks up no loot
     * table and drops nothing.
     */
    public static final DeferredBlock<DialogFourTriggerBlock> DIALOG_FOUR_TRIGGER = BLOCKS.register("dialog4_trigger",
            () -> new DialogFourTriggerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(0.5F)
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()));
    /**
     * The second argument is null only here. Each other acoustic trigger names another trigger's
     * first argument: near points to "far", and close and variant both point to "near". The four
     * form a tree rooted at far.
     */
    public static final DeferredBlock<AcousticInvestigationTriggerBlock> ACOUSTIC_TRIGGER_FAR =
            BLOCKS.register("acoustic_trigger_far",
                    () -> new AcousticInvestigationTriggerBlock("far", null, ACOUSTIC_POLTERGEIST_FAR, 1.0F,
                            BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.5F)
                                    .noCollission().noOcclusion()));
    /**
     * Stage "near", linked to "far" and playing the near knocking sound at 1.0.
     */
    public static final DeferredBlock<AcousticInvestigationTriggerBlock> ACOUSTIC_TRIGGER_NEAR =
            BLOCKS.register("acoustic_trigger_near",
                    () -> new AcousticInvestigationTriggerBlock("near", "far", ACOUSTIC_KNOCKING_NEAR, 1.0F,
                            BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.5F)
                                    .noCollission().noOcclusion()));
    /**
     * The only acoustic trigger built with 0.9 instead of 1.0 as its fourth argument.
     */
    public static final DeferredBlock<AcousticInvestigationTriggerBlock> ACOUSTIC_TRIGGER_CLOSE =
            BLOCKS.register("acoustic_trigger_close",
                    () -> new AcousticInvestigationTriggerBlock("close", "near", ACOUSTIC_HORROR_CLOSE, 0.9F,
                            BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.5F)
                                    .noCollission().noOcclusion()));
    /**
     * Shares the "near" link with the close trigger but plays the knock variant sound.
     */
    public static final DeferredBlock<AcousticInvestigationTriggerBlock> ACOUSTIC_TRIGGER_VARIANT =
            BLOCKS.register("acoustic_trigger_variant",
                    () -> new AcousticInvestigationTriggerBlock("variant", "near", ACOUSTIC_KNOCK_VARIANT, 1.0F,
                            BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(0.5F)
                                    .noCollission().noOcclusion()));
    /**
     * Destroy time -1 makes the block unbreakable by mining. Blast resistance 3,600,000 matches
     * bedrock, so explosions leave it in place. It emits light level 11 in every state.
     */
    public static final DeferredBlock<WelmevoEndPortalBlock> WELMEVO_END_PORTAL =
            BLOCKS.register("welmevo_end_portal",
                    () -> new WelmevoEndPortalBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(-1.0F, 3_600_000.0F).lightLevel(state -> 11)
                            .noCollission().noOcclusion()));
    /**
     * Same class and properties as the end portal except for light level 14.
     */
    public static final DeferredBlock<WelmevoEndPortalBlock> WELMEVO_PORTAL_SEAL =
            BLOCKS.register("welmevo_portal_seal",
                    () -> new WelmevoEndPortalBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(-1.0F, 3_600_000.0F).lightLevel(state -> 14)
                            .noCollission().noOcclusion()));
    /**
     * Unbreakable like the two portal blocks, but black and giving no light.
     */
    public static final DeferredBlock<InactivePortalBlock> INACTIVE_PORTAL =
            BLOCKS.register("inactive_portal",
                    () -> new InactivePortalBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK).strength(-1.0F, 3_600_000.0F).lightLevel(state -> 0)
                            .noCollission().noOcclusion()));
    /**
     * replaceable lets a placed block or fluid take its space, as with grass. Combined with no
     * collision, no occlusion and no loot table, it holds its position only until something is
     * placed over it.
     */
    public static final DeferredBlock<ApparitionTriggerBlock> APPARITION_TRIGGER =
            BLOCKS.register("apparition_trigger",
                    () -> new ApparitionTriggerBlock(BlockBehaviour.Properties.of()
                            .replaceable()
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Built with the same property set as the apparition trigger.
     */
    public static final DeferredBlock<EntranceScreamTriggerBlock> ENTRANCE_SCREAM_TRIGGER =
            BLOCKS.register("entrance_scream_trigger",
                    () -> new EntranceScreamTriggerBlock(BlockBehaviour.Properties.of()
                            .replaceable()
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Its item appears in the horror audio tab, not the story tab.
     */
    public static final DeferredBlock<PortalRepulsionTriggerBlock> PORTAL_REPULSION_TRIGGER =
            BLOCKS.register("portal_repulsion_trigger",
                    () -> new PortalRepulsionTriggerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.NONE)
                            .strength(0.5F)
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Same trigger properties as the portal repulsion trigger; its item also sits in the horror
     * audio tab.
     */
    public static final DeferredBlock<VertigoTriggerBlock> VERTIGO_TRIGGER =
            BLOCKS.register("vertigo_trigger",
                    () -> new VertigoTriggerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.NONE)
                            .strength(0.5F)
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * The third trigger whose item is listed in the horror audio tab.
     */
    public static final DeferredBlock<CemeteryApparitionTriggerBlock> CEMETERY_APPARITION_TRIGGER =
            BLOCKS.register("cemetery_apparition_trigger",
                    () -> new CemeteryApparitionTriggerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.NONE)
                            .strength(0.5F)
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Replaceable like the apparition trigger, so placing a block over it removes it.
     */
    public static final DeferredBlock<ChurchBellTriggerBlock> CHURCH_BELL_TRIGGER =
            BLOCKS.register("church_bell_trigger",
                    () -> new ChurchBellTriggerBlock(BlockBehaviour.Properties.of()
                            .replaceable()
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Hardness 3.5 with blast resistance 9, and the deepslate sound.
     */
    public static final DeferredBlock<ChurchFontBlock> CHURCH_FONT =
            BLOCKS.register("church_font",
                    () -> new ChurchFontBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.5F, 9.0F)
                            .sound(SoundType.DEEPSLATE)
                            .noOcclusion()));
    /**
     * The light function runs for each block state: a state with LIT true gives 12 and false gives
     * 0. ChurchVigilCandleBlock must declare LIT among its state properties, or getValue throws
     * when the light level is computed.
     */
    public static final DeferredBlock<ChurchVigilCandleBlock> CHURCH_VIGIL_CANDLE =
            BLOCKS.register("church_vigil_candle",
                    () -> new ChurchVigilCandleBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_YELLOW)
                            .strength(0.7F)
                            .sound(SoundType.WOOD)
                            .lightLevel(state -> state.getValue(ChurchVigilCandleBlock.LIT) ? 12 : 0)
                            .noOcclusion()));
    /**
     * Metal sound with hardness 4 and blast resistance 10, and no tool requirement for drops.
     */
    public static final DeferredBlock<ChurchServiceBellBlock> CHURCH_SERVICE_BELL =
            BLOCKS.register("church_service_bell",
                    () -> new ChurchServiceBellBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));
    /**
     * Wooden, with hardness 2.5 and blast resistance 5.
     */
    public static final DeferredBlock<ChurchLecternBlock> CHURCH_LECTERN =
            BLOCKS.register("church_lectern",
                    () -> new ChurchLecternBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F, 5.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * It leaves out noOcclusion, so it hides neighbouring faces like a full cube. It drops only
     * with the correct tool.
     */
    public static final DeferredBlock<FacingDecorationBlock> SECRET_WALL_SYMBOL =
            BLOCKS.register("secret_wall_symbol",
                    () -> new FacingDecorationBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.DEEPSLATE)
                            .requiresCorrectToolForDrops()));
    /**
     * Same base properties as the secret wall symbol, with light 9 when LIT is true and 0
     * otherwise. The block must define LIT.
     */
    public static final DeferredBlock<ChurchMechanismSymbolBlock> CHURCH_FRAGMENT_SYMBOL =
            BLOCKS.register("church_fragment_symbol",
                    () -> new ChurchMechanismSymbolBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.DEEPSLATE)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> state.getValue(ChurchMechanismSymbolBlock.LIT) ? 9 : 0)));
    /**
     * A plain Block with no behaviour of its own, matching the secret wall symbol in colour,
     * hardness and sound.
     */
    public static final DeferredBlock<Block> SECRET_WALL_BLACK =
            BLOCKS.register("secret_wall_black",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.DEEPSLATE)
                            .requiresCorrectToolForDrops()));
    /**
     * Identical properties to QUARRY_SAND. The two differ only by name and by the rarity of their
     * items.
     */
    public static final DeferredBlock<Block> SANDY_FOOTPRINTS =
            BLOCKS.register("sandy_footprints",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND)
                            .strength(0.6F)
                            .sound(SoundType.SAND)));
    public static final DeferredBlock<Block> QUARRY_SAND =
            BLOCKS.register("quarry_sand",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND)
                            .strength(0.6F)
                            .sound(SoundType.SAND)));
    /**
     * Light level 12 in every state. Being replaceable, without collision and without loot,
     * placing anything into its space overwrites it, and breaking it drops nothing.
     */
    public static final DeferredBlock<FlashlightLightBlock> FLASHLIGHT_LIGHT =
            BLOCKS.register("flashlight_light",
                    () -> new FlashlightLightBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.NONE)
                            .replaceable()
                            .noCollission()
                            .noOcclusion()
                            .lightLevel(state -> 12)
                            .noLootTable()));
    /**
     * Gives light 11 only while LIT is true, so toggling that property switches the lamp's light.
     */
    public static final DeferredBlock<SanatoriumFlickerLampBlock> SANATORIUM_FLICKER_LAMP =
            BLOCKS.register("sanatorium_flicker_lamp",
                    () -> new SanatoriumFlickerLampBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 5.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(SanatoriumFlickerLampBlock.LIT) ? 11 : 0)));
    /**
     * Uses the copper sound with hardness 3 and blast resistance 7, and drops only with the
     * correct tool.
     */
    public static final DeferredBlock<SanatoriumSteamPipeBlock> SANATORIUM_STEAM_PIPE =
            BLOCKS.register("sanatorium_steam_pipe",
                    () -> new SanatoriumSteamPipeBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 7.0F)
                            .sound(SoundType.COPPER)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * Same invisible-trigger properties as the portal repulsion trigger.
     */
    public static final DeferredBlock<SanatoriumAtmosphereTriggerBlock> SANATORIUM_ATMOSPHERE_TRIGGER =
            BLOCKS.register("sanatorium_atmosphere_trigger",
                    () -> new SanatoriumAtmosphereTriggerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.NONE)
                            .strength(0.5F)
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Uses the same property set as the atmosphere trigger.
     */
    public static final DeferredBlock<SanatoriumPursuerAnchorBlock> SANATORIUM_PURSUER_ANCHOR =
            BLOCKS.register("sanatorium_pursuer_anchor",
                    () -> new SanatoriumPursuerAnchorBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.NONE)
                            .strength(0.5F)
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * A third ValueLockerBlock, green and tool-gated, also accepted by VALUE_LOCKER_ENTITY.
     */
    public static final DeferredBlock<ValueLockerBlock> SANATORIUM_FILE_CABINET =
            BLOCKS.register("sanatorium_file_cabinet",
                    () -> new ValueLockerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(3.0F, 7.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * Block.box works in pixels, where 16 is one block. The desk is a full 16×16 top slab from y
     * 12 to 16 plus two side panels 3 pixels thick, at x 1 to 4 and x 12 to 15, running from z 1
     * to 15 under it.
     */
    public static final DeferredBlock<FacingFurnitureBlock> SANATORIUM_DESK = furniture(
            "sanatorium_desk",
            Shapes.or(
                    Block.box(0.0D, 12.0D, 0.0D, 16.0D, 16.0D, 16.0D),
                    Block.box(1.0D, 0.0D, 1.0D, 4.0D, 12.0D, 15.0D),
                    Block.box(12.0D, 0.0D, 1.0D, 15.0D, 12.0D, 15.0D)
            ),
            SoundType.WOOD
    );
    /**
     * A full-cube shape with the glass sound. furniture fixes the map colour to WOOD whatever the
     * sound.
     */
    public static final DeferredBlock<FacingFurnitureBlock> MEDICAL_DISPLAY_CABINET = furniture(
            "medical_display_cabinet",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            SoundType.GLASS
    );
    /**
     * Gives a constant light level of 4 in every state.
     */
    public static final DeferredBlock<FlashlightCabinetBlock> FLASHLIGHT_CABINET =
            BLOCKS.register("flashlight_cabinet",
                    () -> new FlashlightCabinetBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 7.0F)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> 4)
                            .noOcclusion()));
    /**
     * The seat is a 12×3×12 slab at y 6 to 9. Two back posts of full height stand at z 2 to 5, and
     * two front legs only 7 pixels high stand at z 11 to 14.
     */
    public static final DeferredBlock<FacingFurnitureBlock> OLD_OFFICE_CHAIR = furniture(
            "old_office_chair",
            Shapes.or(
                    Block.box(2.0D, 6.0D, 2.0D, 14.0D, 9.0D, 14.0D),
                    Block.box(2.0D, 0.0D, 2.0D, 5.0D, 16.0D, 5.0D),
                    Block.box(11.0D, 0.0D, 2.0D, 14.0D, 16.0D, 5.0D),
                    Block.box(2.0D, 0.0D, 11.0D, 5.0D, 7.0D, 14.0D),
                    Block.box(11.0D, 0.0D, 11.0D, 14.0D, 7.0D, 14.0D)
            ),
            SoundType.WOOD
    );
    /**
     * Two 3-pixel-wide side parts, 14 high, at x 2 to 5 and x 11 to 14. A seat slab sits at y 7 to
     * 11, and a back from y 9 to 16 at z 11 to 15.
     */
    public static final DeferredBlock<FacingFurnitureBlock> OLD_WHEELCHAIR = furniture(
            "old_wheelchair",
            Shapes.or(
                    Block.box(2.0D, 0.0D, 2.0D, 5.0D, 14.0D, 14.0D),
                    Block.box(11.0D, 0.0D, 2.0D, 14.0D, 14.0D, 14.0D),
                    Block.box(3.0D, 7.0D, 3.0D, 13.0D, 11.0D, 13.0D),
                    Block.box(3.0D, 9.0D, 11.0D, 13.0D, 16.0D, 15.0D)
            ),
            SoundType.METAL
    );
    /**
     * A 10-pixel-high slab over the whole block, metal sound.
     */
    public static final DeferredBlock<FacingFurnitureBlock> SANATORIUM_BED = furniture(
            "sanatorium_bed",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D),
            SoundType.METAL
    );
    /**
     * wideFurniture is used for couches and washers. It passes a single box for this block's own
     * position, and how the block spans more than one position lies in WideFurnitureBlock.
     */
    public static final DeferredBlock<WideFurnitureBlock> EXAMINATION_COUCH = wideFurniture(
            "examination_couch",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 12.0D, 16.0D),
            SoundType.WOOD
    );
    /**
     * Inset one pixel on each side and 12 high.
     */
    public static final DeferredBlock<FacingFurnitureBlock> LAUNDRY_WASH_TUB = furniture(
            "laundry_wash_tub",
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 12.0D, 15.0D),
            SoundType.METAL
    );
    /**
     * A full cube with the wood sound.
     */
    public static final DeferredBlock<FacingFurnitureBlock> LAUNDRY_WRINGER = furniture(
            "laundry_wringer",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            SoundType.WOOD
    );
    public static final DeferredBlock<FacingFurnitureBlock> LAUNDRY_SORTING_TABLE = furniture(
            "laundry_sorting_table",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D),
            SoundType.WOOD
    );
    /**
     * Inset one pixel on each side and 13 pixels high, with the metal sound.
     */
    public static final DeferredBlock<FacingFurnitureBlock> LINEN_CART = furniture(
            "linen_cart",
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 13.0D, 15.0D),
            SoundType.METAL
    );
    /**
     * Full width and height on x, inset one pixel on z only.
     */
    public static final DeferredBlock<FacingFurnitureBlock> DRYING_RACK = furniture(
            "drying_rack",
            Block.box(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
            SoundType.WOOD
    );
    public static final DeferredBlock<FacingFurnitureBlock> LAUNDRY_BOILER = furniture(
            "laundry_boiler",
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D),
            SoundType.METAL
    );
    /**
     * A 4-pixel board, z 6 to 10, standing centred across the block at full height.
     */
    public static final DeferredBlock<FacingFurnitureBlock> OLD_CONSTRUCTION_BARRICADE = furniture(
            "old_construction_barricade",
            Block.box(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D),
            SoundType.WOOD
    );
    /**
     * A 15-pixel-high near-cube.
     */
    public static final DeferredBlock<FacingFurnitureBlock> MAINTENANCE_WORKBENCH = furniture(
            "maintenance_workbench",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 15.0D, 16.0D),
            SoundType.WOOD
    );
    public static final DeferredBlock<FacingFurnitureBlock> PIPE_RACK = furniture(
            "pipe_rack",
            Block.box(1.0D, 0.0D, 2.0D, 15.0D, 16.0D, 14.0D),
            SoundType.METAL
    );
    /**
     * A 14×15×14 box inset one pixel on each side.
     */
    public static final DeferredBlock<FacingFurnitureBlock> HAND_WINCH = furniture(
            "hand_winch",
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 15.0D, 15.0D),
            SoundType.METAL
    );
    public static final DeferredBlock<FacingFurnitureBlock> CONSTRUCTION_SCAFFOLD = furniture(
            "construction_scaffold",
            Block.box(0.0D, 0.0D, 1.0D, 16.0D, 16.0D, 15.0D),
            SoundType.WOOD
    );
    /**
     * A full cube with the wood sound.
     */
    public static final DeferredBlock<FacingFurnitureBlock> SUPPORT_BEAMS = furniture(
            "support_beams",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            SoundType.WOOD
    );
    /**
     * A flat 4-pixel-high layer inset by one pixel.
     */
    public static final DeferredBlock<FacingFurnitureBlock> OLD_TOOL_PILE = furniture(
            "old_tool_pile",
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 4.0D, 15.0D),
            SoundType.METAL
    );
    /**
     * The only furniture entry with the stone sound. Its map colour is still WOOD, because
     * furniture sets it.
     */
    public static final DeferredBlock<FacingFurnitureBlock> CONSTRUCTION_MATERIALS = furniture(
            "construction_materials",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 10.0D, 16.0D),
            SoundType.STONE
    );
    /**
     * The water and power machinery blocks all use the metal or copper sound and drop only with
     * the correct tool.
     */
    public static final DeferredBlock<WaterIntakeValveBlock> WATER_INTAKE_VALVE =
            BLOCKS.register("water_intake_valve",
                    () -> new WaterIntakeValveBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * The grate is among the hardest of these machinery blocks, at hardness 5 with blast
     * resistance 10.
     */
    public static final DeferredBlock<WaterIntakeGrateBlock> WATER_INTAKE_GRATE =
            BLOCKS.register("water_intake_grate",
                    () -> new WaterIntakeGrateBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * Hardness 3.5 with blast resistance 7.
     */
    public static final DeferredBlock<OldWaterPipeBlock> OLD_WATER_PIPE =
            BLOCKS.register("old_water_pipe",
                    () -> new OldWaterPipeBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5F, 7.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * Same hardness and resistance as the intake grate.
     */
    public static final DeferredBlock<OldHydroGeneratorBlock> OLD_HYDRO_GENERATOR =
            BLOCKS.register("old_hydro_generator",
                    () -> new OldHydroGeneratorBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * Hardness 4 with blast resistance 8, tool-gated.
     */
    public static final DeferredBlock<QuarryBreakerBlock> QUARRY_MAIN_BREAKER =
            BLOCKS.register("quarry_main_breaker",
                    () -> new QuarryBreakerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * Glows at light level 4 only while POWERED is true; the block must declare that property.
     */
    public static final DeferredBlock<OldPowerCableBlock> OLD_POWER_CABLE =
            BLOCKS.register("old_power_cable",
                    () -> new OldPowerCableBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 5.0F)
                            .sound(SoundType.COPPER)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> state.getValue(OldPowerCableBlock.POWERED) ? 4 : 0)));
    /**
     * A 14×5×12 base from y 0 to 5, with a 10×9×10 body from y 5 to 14 above it.
     */
    public static final DeferredBlock<FacingFurnitureBlock> OLD_ELECTRIC_MOTOR = furniture(
            "old_electric_motor",
            Shapes.or(
                    Block.box(1.0D, 0.0D, 2.0D, 15.0D, 5.0D, 14.0D),
                    Block.box(3.0D, 5.0D, 3.0D, 13.0D, 14.0D, 13.0D)
            ),
            SoundType.METAL
    );
    /**
     * The controller and the platform share identical properties, with hardness 4, blast
     * resistance 8 and a tool requirement.
     */
    public static final DeferredBlock<QuarryLiftControllerBlock> QUARRY_LIFT_CONTROLLER =
            BLOCKS.register("quarry_lift_controller",
                    () -> new QuarryLiftControllerBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    public static final DeferredBlock<QuarryLiftPlatformBlock> QUARRY_LIFT_PLATFORM =
            BLOCKS.register("quarry_lift_platform",
                    () -> new QuarryLiftPlatformBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * A 10-pixel-wide strip 3 pixels deep at z 0 to 3, standing against the z = 0 face at full
     * height.
     */
    public static final DeferredBlock<FacingFurnitureBlock> QUARRY_LIFT_GUIDE_RAIL = furniture(
            "quarry_lift_guide_rail",
            Block.box(3.0D, 0.0D, 0.0D, 13.0D, 16.0D, 3.0D),
            SoundType.METAL
    );
    /**
     * Unbreakable by mining and immune to explosions. The trailing false is the one difference
     * from the corner variant below, which passes true.
     */
    public static final DeferredBlock<QuarrySecurityFenceBlock> QUARRY_SECURITY_FENCE =
            BLOCKS.register("quarry_security_fence",
                    () -> new QuarrySecurityFenceBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(-1.0F, 3_600_000.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion(), false));
    /**
     * Same class and properties as the straight fence, with true as the second constructor
     * argument.
     */
    public static final DeferredBlock<QuarrySecurityFenceBlock> QUARRY_SECURITY_FENCE_CORNER =
            BLOCKS.register("quarry_security_fence_corner",
                    () -> new QuarrySecurityFenceBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(-1.0F, 3_600_000.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion(), true));
    /**
     * Unbreakable and blast-proof like the fence, with the deepslate sound.
     */
    public static final DeferredBlock<OldSanatoriumWallBlock> OLD_SANATORIUM_WALL =
            BLOCKS.register("old_sanatorium_wall",
                    () -> new OldSanatoriumWallBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(-1.0F, 3_600_000.0F)
                            .sound(SoundType.DEEPSLATE)
                            .noOcclusion()));
    /**
     * Hardness 0.5 with the metal sound.
     */
    public static final DeferredBlock<FlashlightPickupBlock> FLASHLIGHT_PICKUP =
            BLOCKS.register("flashlight_pickup",
                    () -> new FlashlightPickupBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(0.5F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));
    /**
     * The decorative bed is wide furniture with an 11-pixel box.
     */
    public static final DeferredBlock<WideFurnitureBlock> FIXATION_BED = wideFurniture(
            "fixation_bed",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 11.0D, 16.0D),
            SoundType.METAL
    );
    /**
     * Gets the same 11-pixel box as FIXATION_BED but its own FixationBedBlock class, and hardness
     * 2.5 set directly.
     */
    public static final DeferredBlock<FixationBedBlock> CAPTURE_FIXATION_BED =
            BLOCKS.register("capture_fixation_bed",
                    () -> new FixationBedBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.5F)
                            .sound(SoundType.METAL)
                            .noOcclusion(),
                            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 11.0D, 16.0D)));
    /**
     * A 13-pixel-high wide box.
     */
    public static final DeferredBlock<WideFurnitureBlock> HYDROTHERAPY_TUB = wideFurniture(
            "hydrotherapy_tub",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 13.0D, 16.0D),
            SoundType.METAL
    );
    public static final DeferredBlock<WideFurnitureBlock> INDUSTRIAL_DRUM_WASHER = wideFurniture(
            "industrial_drum_washer",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            SoundType.METAL
    );
    public static final DeferredBlock<WideFurnitureBlock> LAUNDRY_MANGLE = wideFurniture(
            "laundry_mangle",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            SoundType.WOOD
    );
    /**
     * A full-cube wide box with the metal sound.
     */
    public static final DeferredBlock<WideFurnitureBlock> ELECTROTHERAPY_STATION = wideFurniture(
            "electrotherapy_station",
            Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D),
            SoundType.METAL
    );
    /**
     * A thin 12×15×3 slab at z 13 to 16, lifted one pixel off the floor and flush with the z = 16
     * face.
     */
    public static final DeferredBlock<FacingFurnitureBlock> RESTRAINT_JACKET_DISPLAY = furniture(
            "restraint_jacket_display",
            Block.box(2.0D, 1.0D, 13.0D, 14.0D, 16.0D, 16.0D),
            SoundType.WOOL
    );
    public static final DeferredBlock<FacingFurnitureBlock> WASH_BASIN = furniture(
            "wash_basin",
            Block.box(2.0D, 0.0D, 2.0D, 14.0D, 10.0D, 14.0D),
            SoundType.METAL
    );
    /**
     * Inset one pixel on each side, full height.
     */
    public static final DeferredBlock<FacingFurnitureBlock> COPPER_WASH_BOILER = furniture(
            "copper_wash_boiler",
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 16.0D, 15.0D),
            SoundType.METAL
    );
    public static final DeferredBlock<FacingFurnitureBlock> SURGICAL_INSTRUMENT_TABLE = furniture(
            "surgical_instrument_table",
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 13.0D, 15.0D),
            SoundType.METAL
    );
    /**
     * The four route panels come from routePanel and differ only by their number, 1 to 4.
     */
    public static final DeferredBlock<RoutePanelBlock> ROUTE_PANEL_1 = routePanel("route_panel_1", 1);
    public static final DeferredBlock<RoutePanelBlock> ROUTE_PANEL_2 = routePanel("route_panel_2", 2);
    public static final DeferredBlock<RoutePanelBlock> ROUTE_PANEL_3 = routePanel("route_panel_3", 3);
    public static final DeferredBlock<RoutePanelBlock> ROUTE_PANEL_4 = routePanel("route_panel_4", 4);
    /**
     * Built inline rather than through furniture so it can use stone colour, the deepslate sound
     * and hardness 2.5. Its shape is a 2-pixel slab at z 14 to 16.
     */
    public static final DeferredBlock<FacingFurnitureBlock> CHURCH_RELIEF_STONE =
            BLOCKS.register("church_relief_stone",
                    () -> new FacingFurnitureBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(2.5F)
                            .sound(SoundType.DEEPSLATE)
                            .noOcclusion(),
                            Block.box(0.0D, 0.0D, 14.0D, 16.0D, 16.0D, 16.0D)));
    /**
     * Field numbers 1 to 4 go to ChurchReliefPanelBlock through churchRelief, which sets breakable
     * stone properties.
     */
    public static final DeferredBlock<ChurchReliefPanelBlock> CHURCH_RELIEF_FIELD_1 = churchRelief("church_relief_field_1", 1);
    public static final DeferredBlock<ChurchReliefPanelBlock> CHURCH_RELIEF_FIELD_2 = churchRelief("church_relief_field_2", 2);
    public static final DeferredBlock<ChurchReliefPanelBlock> CHURCH_RELIEF_FIELD_3 = churchRelief("church_relief_field_3", 3);
    public static final DeferredBlock<ChurchReliefPanelBlock> CHURCH_RELIEF_FIELD_4 = churchRelief("church_relief_field_4", 4);
    /**
     * Unbreakable and blast-proof. It keeps occlusion, since noOcclusion is not set.
     */
    public static final DeferredBlock<VaultSealBlock> VAULT_SEAL =
            BLOCKS.register("vault_seal",
                    () -> new VaultSealBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(-1.0F, 3_600_000.0F)
                            .sound(SoundType.DEEPSLATE)));
    /**
     * The floor relief fields use the same numbers 1 to 4 as the church relief fields, but
     * floorChurchRelief makes them unbreakable.
     */
    public static final DeferredBlock<FloorChurchReliefPanelBlock> VAULT_RELIEF_FIELD_1 = floorChurchRelief("vault_relief_field_1", 1);
    public static final DeferredBlock<FloorChurchReliefPanelBlock> VAULT_RELIEF_FIELD_2 = floorChurchRelief("vault_relief_field_2", 2);
    public static final DeferredBlock<FloorChurchReliefPanelBlock> VAULT_RELIEF_FIELD_3 = floorChurchRelief("vault_relief_field_3", 3);
    public static final DeferredBlock<FloorChurchReliefPanelBlock> VAULT_RELIEF_FIELD_4 = floorChurchRelief("vault_relief_field_4", 4);
    /**
     * Two cache blocks share ChurchReliefCacheBlock and are told apart only by the Kind constant
     * passed first, here CHURCH_LECTERN.
     */
    public static final DeferredBlock<ChurchReliefCacheBlock> CHURCH_RELIEF_FIRST_CACHE = BLOCKS.register("church_relief_first_cache",
            () -> new ChurchReliefCacheBlock(ChurchReliefCacheBlock.Kind.CHURCH_LECTERN, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.0F).sound(SoundType.STONE).noOcclusion()));
    /**
     * Deepslate sound with hardness 2.5.
     */
    public static final DeferredBlock<LooseGraveSlabBlock> GRAVE_N01_CACHE = BLOCKS.register("grave_n01_cache",
            () -> new LooseGraveSlabBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.5F)
                    .sound(SoundType.DEEPSLATE).noOcclusion()));
    /**
     * The same cache class with Kind.EVELINA_RUBBING, soft at 0.5 with the wool sound.
     */
    public static final DeferredBlock<ChurchReliefCacheBlock> EVELINA_RUBBING_CACHE = BLOCKS.register("evelina_rubbing_cache",
            () -> new ChurchReliefCacheBlock(ChurchReliefCacheBlock.Kind.EVELINA_RUBBING, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN).strength(0.5F).sound(SoundType.WOOL).noOcclusion()));
    /**
     * A separate class for the second cache, black with the deepslate sound.
     */
    public static final DeferredBlock<ChurchThroneCacheBlock> CHURCH_RELIEF_SECOND_CACHE = BLOCKS.register("church_relief_second_cache",
            () -> new ChurchThroneCacheBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(2.5F).sound(SoundType.DEEPSLATE).noOcclusion()));
    /**
     * The four trays are numbered 1 to 4 through fragmentTray, matching the four relief fragments
     * and route panels.
     */
    public static final DeferredBlock<FragmentTrayBlock> FRAGMENT_TRAY_1 = fragmentTray("fragment_tray_1", 1);
    public static final DeferredBlock<FragmentTrayBlock> FRAGMENT_TRAY_2 = fragmentTray("fragment_tray_2", 2);
    public static final DeferredBlock<FragmentTrayBlock> FRAGMENT_TRAY_3 = fragmentTray("fragment_tray_3", 3);
    public static final DeferredBlock<FragmentTrayBlock> FRAGMENT_TRAY_4 = fragmentTray("fragment_tray_4", 4);
    /**
     * Passes the id "patient_file_0317" and the count 8, the same values storyItem receives for
     * PATIENT_FILE_0317. Changing one of them leaves the other as it is.
     */
    public static final DeferredBlock<FixedDocumentHolderBlock> PATIENT_FILE_HOLDER =
            BLOCKS.register("patient_file_holder",
                    () -> new FixedDocumentHolderBlock("patient_file_0317", 8, BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 7.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));
    /**
     * Metal, hardness 3 with blast resistance 7.
     */
    public static final DeferredBlock<ConstructionKeyCompartmentBlock> CONSTRUCTION_KEY_COMPARTMENT =
            BLOCKS.register("construction_key_compartment",
                    () -> new ConstructionKeyCompartmentBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 7.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));
    /**
     * Wooden, hardness 1.5 with blast resistance 4.
     */
    public static final DeferredBlock<HousemasterKeyBoardBlock> HOUSEMASTER_KEY_BOARD =
            BLOCKS.register("housemaster_key_board",
                    () -> new HousemasterKeyBoardBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(1.5F, 4.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * Its box runs up to y 24, so the shape rises 8 pixels (half a block) above its own block
     * space. It is a 6-pixel-thick wall from z 5 to 11.
     */
    public static final DeferredBlock<LockedConstructionBarricadeBlock> LOCKED_CONSTRUCTION_BARRICADE =
            BLOCKS.register("locked_construction_barricade",
                    () -> new LockedConstructionBarricadeBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(3.0F, 7.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion(),
                            Block.box(0.0D, 0.0D, 5.0D, 16.0D, 24.0D, 11.0D)));
    /**
     * All plaques come from plaque and share wooden properties; only the name differs.
     */
    public static final DeferredBlock<WallPlaqueBlock> POST_OFFICE_PLAQUE = plaque("post_office_plaque");
    public static final DeferredBlock<WallPlaqueBlock> TOWN_HALL_PLAQUE = plaque("town_hall_plaque");
    public static final DeferredBlock<WallPlaqueBlock> LIBRARY_PLAQUE = plaque("library_plaque");
    public static final DeferredBlock<WallPlaqueBlock> STATION_PLAQUE = plaque("station_plaque");
    public static final DeferredBlock<WallPlaqueBlock> WAREHOUSE_PLAQUE = plaque("warehouse_plaque");
    public static final DeferredBlock<WallPlaqueBlock> QUARRY_PLAQUE = plaque("quarry_plaque");
    public static final DeferredBlock<WallPlaqueBlock> SANATORIUM_PLAQUE = plaque("sanatorium_plaque");
    public static final DeferredBlock<WallPlaqueBlock> CHURCH_PLAQUE = plaque("church_plaque");
    /**
     * decayWall and decayFloor give hardness 0.1 and no collision, so these overlays break almost
     * at once and never block movement.
     */
    public static final DeferredBlock<DecayWallBlock> WALL_CRACK = decayWall("wall_crack");
    public static final DeferredBlock<DecayWallBlock> DAMP_STAIN = decayWall("damp_stain");
    public static final DeferredBlock<DecayWallBlock> PEELING_PLASTER = decayWall("peeling_plaster");
    public static final DeferredBlock<DecayWallBlock> EXPOSED_BRICK = decayWall("exposed_brick");
    public static final DeferredBlock<DecayWallBlock> DEAD_IVY = decayWall("dead_ivy");
    public static final DeferredBlock<DecayWallBlock> CLIMBING_LIANA = decayWall("climbing_liana");
    public static final DeferredBlock<DecayWallBlock> LEAFY_IVY = decayWall("leafy_ivy");
    public static final DeferredBlock<DecayWallBlock> HANGING_FOLIAGE = decayWall("hanging_foliage");
    public static final DeferredBlock<DecayFloorBlock> MOSS_PATCH = decayFloor("moss_patch");
    public static final DeferredBlock<DecayFloorBlock> RUBBLE_PILE = decayFloor("rubble_pile");

    /**
     * Block items built inline match the blockItem helper except where a rarity or a different
     * item class is needed.
     */
    public static final DeferredItem<BlockItem> VALUE_LOCKER_ITEM = ITEMS.register("value_locker",
            () -> new BlockItem(VALUE_LOCKER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ARCHIVE_CABINET_ITEM = ITEMS.register("archive_cabinet",
            () -> new BlockItem(ARCHIVE_CABINET.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> LOCKER_B17_ITEM = ITEMS.register("locker_b17",
            () -> new BlockItem(LOCKER_B17.get(), new Item.Properties()));
    /**
     * The holder is typed BlockItem while the supplier builds an AdminPlaceBlockItem, which
     * therefore has to extend BlockItem. It stacks to one and is RARE.
     */
    public static final DeferredItem<BlockItem> LOCKER_B17_KEY_ITEM = ITEMS.register("locker_b17_key",
            () -> new AdminPlaceBlockItem(
                    LOCKER_B17_KEY.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    public static final DeferredItem<BlockItem> DOCUMENT_CRATE_ITEM = ITEMS.register("document_crate",
            () -> new BlockItem(DOCUMENT_CRATE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> FILE_STACK_ITEM = ITEMS.register("file_stack",
            () -> new BlockItem(FILE_STACK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> EVIDENCE_BOARD_ITEM = ITEMS.register("evidence_board",
            () -> new BlockItem(EVIDENCE_BOARD.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> STATION_MAP_STAND_ITEM = ITEMS.register("station_map_stand",
            () -> new BlockItem(STATION_MAP_STAND.get(), new Item.Properties()));
    /**
     * EPIC rarity marks these trigger and portal items with the highest-rarity name colour in the
     * inventory.
     */
    public static final DeferredItem<BlockItem> DIALOG_ONE_TRIGGER_ITEM = ITEMS.register("dialog1_trigger",
            () -> new BlockItem(DIALOG_ONE_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> DIALOG_FOUR_TRIGGER_ITEM = ITEMS.register("dialog4_trigger",
            () -> new BlockItem(DIALOG_FOUR_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> ACOUSTIC_TRIGGER_FAR_ITEM = ITEMS.register("acoustic_trigger_far",
            () -> new BlockItem(ACOUSTIC_TRIGGER_FAR.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> ACOUSTIC_TRIGGER_NEAR_ITEM = ITEMS.register("acoustic_trigger_near",
            () -> new BlockItem(ACOUSTIC_TRIGGER_NEAR.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> ACOUSTIC_TRIGGER_CLOSE_ITEM = ITEMS.register("acoustic_trigger_close",
            () -> new BlockItem(ACOUSTIC_TRIGGER_CLOSE.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> ACOUSTIC_TRIGGER_VARIANT_ITEM = ITEMS.register("acoustic_trigger_variant",
            () -> new BlockItem(ACOUSTIC_TRIGGER_VARIANT.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> WELMEVO_END_PORTAL_ITEM = ITEMS.register("welmevo_end_portal",
            () -> new BlockItem(WELMEVO_END_PORTAL.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> WELMEVO_PORTAL_SEAL_ITEM = ITEMS.register("welmevo_portal_seal",
            () -> new BlockItem(WELMEVO_PORTAL_SEAL.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> INACTIVE_PORTAL_ITEM = ITEMS.register("inactive_portal",
            () -> new BlockItem(INACTIVE_PORTAL.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> APPARITION_TRIGGER_ITEM = ITEMS.register("apparition_trigger",
            () -> new BlockItem(APPARITION_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> ENTRANCE_SCREAM_TRIGGER_ITEM = ITEMS.register("entrance_scream_trigger",
            () -> new BlockItem(ENTRANCE_SCREAM_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> PORTAL_REPULSION_TRIGGER_ITEM = ITEMS.register("portal_repulsion_trigger",
            () -> new BlockItem(PORTAL_REPULSION_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> VERTIGO_TRIGGER_ITEM = ITEMS.register("vertigo_trigger",
            () -> new BlockItem(VERTIGO_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> CEMETERY_APPARITION_TRIGGER_ITEM = ITEMS.register("cemetery_apparition_trigger",
            () -> new BlockItem(CEMETERY_APPARITION_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> CHURCH_BELL_TRIGGER_ITEM = ITEMS.register("church_bell_trigger",
            () -> new BlockItem(CHURCH_BELL_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    /**
     * The church furniture items need no rarity, so they use blockItem.
     */
    public static final DeferredItem<BlockItem> CHURCH_FONT_ITEM = blockItem("church_font", CHURCH_FONT);
    public static final DeferredItem<BlockItem> CHURCH_VIGIL_CANDLE_ITEM = blockItem("church_vigil_candle", CHURCH_VIGIL_CANDLE);
    public static final DeferredItem<BlockItem> CHURCH_SERVICE_BELL_ITEM = blockItem("church_service_bell", CHURCH_SERVICE_BELL);
    public static final DeferredItem<BlockItem> CHURCH_LECTERN_ITEM = blockItem("church_lectern", CHURCH_LECTERN);
    /**
     * UNCOMMON rarity applies to the two secret wall symbols and the sandy footprints only. The
     * black wall and the quarry sand stay common.
     */
    public static final DeferredItem<BlockItem> SECRET_WALL_SYMBOL_ITEM = ITEMS.register("secret_wall_symbol",
            () -> new BlockItem(SECRET_WALL_SYMBOL.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<BlockItem> CHURCH_FRAGMENT_SYMBOL_ITEM = ITEMS.register("church_fragment_symbol",
            () -> new BlockItem(CHURCH_FRAGMENT_SYMBOL.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<BlockItem> SECRET_WALL_BLACK_ITEM = ITEMS.register("secret_wall_black",
            () -> new BlockItem(SECRET_WALL_BLACK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SANDY_FOOTPRINTS_ITEM = ITEMS.register("sandy_footprints",
            () -> new BlockItem(SANDY_FOOTPRINTS.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<BlockItem> QUARRY_SAND_ITEM = ITEMS.register("quarry_sand",
            () -> new BlockItem(QUARRY_SAND.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SANATORIUM_FLICKER_LAMP_ITEM = blockItem("sanatorium_flicker_lamp", SANATORIUM_FLICKER_LAMP);
    public static final DeferredItem<BlockItem> SANATORIUM_STEAM_PIPE_ITEM = blockItem("sanatorium_steam_pipe", SANATORIUM_STEAM_PIPE);
    /**
     * The sanatorium trigger and anchor items are EPIC like the other invisible triggers, while
     * the sanatorium furniture items below use the plain helper.
     */
    public static final DeferredItem<BlockItem> SANATORIUM_ATMOSPHERE_TRIGGER_ITEM = ITEMS.register("sanatorium_atmosphere_trigger",
            () -> new BlockItem(SANATORIUM_ATMOSPHERE_TRIGGER.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> SANATORIUM_PURSUER_ANCHOR_ITEM = ITEMS.register("sanatorium_pursuer_anchor",
            () -> new BlockItem(SANATORIUM_PURSUER_ANCHOR.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> SANATORIUM_FILE_CABINET_ITEM = blockItem("sanatorium_file_cabinet", SANATORIUM_FILE_CABINET);
    public static final DeferredItem<BlockItem> SANATORIUM_DESK_ITEM = blockItem("sanatorium_desk", SANATORIUM_DESK);
    public static final DeferredItem<BlockItem> MEDICAL_DISPLAY_CABINET_ITEM = blockItem("medical_display_cabinet", MEDICAL_DISPLAY_CABINET);
    public static final DeferredItem<BlockItem> FLASHLIGHT_CABINET_ITEM = blockItem("flashlight_cabinet", FLASHLIGHT_CABINET);
    public static final DeferredItem<BlockItem> OLD_OFFICE_CHAIR_ITEM = blockItem("old_office_chair", OLD_OFFICE_CHAIR);
    public static final DeferredItem<BlockItem> OLD_WHEELCHAIR_ITEM = blockItem("old_wheelchair", OLD_WHEELCHAIR);
    public static final DeferredItem<BlockItem> SANATORIUM_BED_ITEM = blockItem("sanatorium_bed", SANATORIUM_BED);
    public static final DeferredItem<BlockItem> EXAMINATION_COUCH_ITEM = blockItem("examination_couch", EXAMINATION_COUCH);
    public static final DeferredItem<BlockItem> LAUNDRY_WASH_TUB_ITEM = blockItem("laundry_wash_tub", LAUNDRY_WASH_TUB);
    public static final DeferredItem<BlockItem> LAUNDRY_WRINGER_ITEM = blockItem("laundry_wringer", LAUNDRY_WRINGER);
    public static final DeferredItem<BlockItem> LAUNDRY_SORTING_TABLE_ITEM = blockItem("laundry_sorting_table", LAUNDRY_SORTING_TABLE);
    public static final DeferredItem<BlockItem> LINEN_CART_ITEM = blockItem("linen_cart", LINEN_CART);
    public static final DeferredItem<BlockItem> DRYING_RACK_ITEM = blockItem("drying_rack", DRYING_RACK);
    public static final DeferredItem<BlockItem> LAUNDRY_BOILER_ITEM = blockItem("laundry_boiler", LAUNDRY_BOILER);
    public static final DeferredItem<BlockItem> OLD_CONSTRUCTION_BARRICADE_ITEM = blockItem("old_construction_barricade", OLD_CONSTRUCTION_BARRICADE);
    public static final DeferredItem<BlockItem> MAINTENANCE_WORKBENCH_ITEM = blockItem("maintenance_workbench", MAINTENANCE_WORKBENCH);
    public static final DeferredItem<BlockItem> PIPE_RACK_ITEM = blockItem("pipe_rack", PIPE_RACK);
    public static final DeferredItem<BlockItem> HAND_WINCH_ITEM = blockItem("hand_winch", HAND_WINCH);
    public static final DeferredItem<BlockItem> CONSTRUCTION_SCAFFOLD_ITEM = blockItem("construction_scaffold", CONSTRUCTION_SCAFFOLD);
    public static final DeferredItem<BlockItem> SUPPORT_BEAMS_ITEM = blockItem("support_beams", SUPPORT_BEAMS);
    public static final DeferredItem<BlockItem> OLD_TOOL_PILE_ITEM = blockItem("old_tool_pile", OLD_TOOL_PILE);
    public static final DeferredItem<BlockItem> CONSTRUCTION_MATERIALS_ITEM = blockItem("construction_materials", CONSTRUCTION_MATERIALS);
    public static final DeferredItem<BlockItem> WATER_INTAKE_VALVE_ITEM = blockItem("water_intake_valve", WATER_INTAKE_VALVE);
    public static final DeferredItem<BlockItem> WATER_INTAKE_GRATE_ITEM = blockItem("water_intake_grate", WATER_INTAKE_GRATE);
    public static final DeferredItem<BlockItem> OLD_WATER_PIPE_ITEM = blockItem("old_water_pipe", OLD_WATER_PIPE);
    public static final DeferredItem<BlockItem> OLD_HYDRO_GENERATOR_ITEM = blockItem("old_hydro_generator", OLD_HYDRO_GENERATOR);
    public static final DeferredItem<BlockItem> QUARRY_MAIN_BREAKER_ITEM = blockItem("quarry_main_breaker", QUARRY_MAIN_BREAKER);
    public static final DeferredItem<BlockItem> OLD_POWER_CABLE_ITEM = blockItem("old_power_cable", OLD_POWER_CABLE);
    public static final DeferredItem<BlockItem> OLD_ELECTRIC_MOTOR_ITEM = blockItem("old_electric_motor", OLD_ELECTRIC_MOTOR);
    public static final DeferredItem<BlockItem> QUARRY_LIFT_CONTROLLER_ITEM = blockItem("quarry_lift_controller", QUARRY_LIFT_CONTROLLER);
    public static final DeferredItem<BlockItem> QUARRY_LIFT_PLATFORM_ITEM = blockItem("quarry_lift_platform", QUARRY_LIFT_PLATFORM);
    public static final DeferredItem<BlockItem> QUARRY_LIFT_GUIDE_RAIL_ITEM = blockItem("quarry_lift_guide_rail", QUARRY_LIFT_GUIDE_RAIL);
    public static final DeferredItem<BlockItem> QUARRY_SECURITY_FENCE_ITEM = blockItem("quarry_security_fence", QUARRY_SECURITY_FENCE);
    public static final DeferredItem<BlockItem> QUARRY_SECURITY_FENCE_CORNER_ITEM = blockItem("quarry_security_fence_corner", QUARRY_SECURITY_FENCE_CORNER);
    public static final DeferredItem<BlockItem> OLD_SANATORIUM_WALL_ITEM = blockItem("old_sanatorium_wall", OLD_SANATORIUM_WALL);
    public static final DeferredItem<BlockItem> FLASHLIGHT_PICKUP_ITEM = blockItem("flashlight_pickup", FLASHLIGHT_PICKUP);
    public static final DeferredItem<BlockItem> FIXATION_BED_ITEM = blockItem("fixation_bed", FIXATION_BED);
    /**
     * Both fixation beds get items, even though they are separate blocks with different classes.
     */
    public static final DeferredItem<BlockItem> CAPTURE_FIXATION_BED_ITEM = blockItem("capture_fixation_bed", CAPTURE_FIXATION_BED);
    public static final DeferredItem<BlockItem> HYDROTHERAPY_TUB_ITEM = blockItem("hydrotherapy_tub", HYDROTHERAPY_TUB);
    public static final DeferredItem<BlockItem> INDUSTRIAL_DRUM_WASHER_ITEM = blockItem("industrial_drum_washer", INDUSTRIAL_DRUM_WASHER);
    public static final DeferredItem<BlockItem> LAUNDRY_MANGLE_ITEM = blockItem("laundry_mangle", LAUNDRY_MANGLE);
    public static final DeferredItem<BlockItem> ELECTROTHERAPY_STATION_ITEM = blockItem("electrotherapy_station", ELECTROTHERAPY_STATION);
    public static final DeferredItem<BlockItem> RESTRAINT_JACKET_DISPLAY_ITEM = blockItem("restraint_jacket_display", RESTRAINT_JACKET_DISPLAY);
    public static final DeferredItem<BlockItem> WASH_BASIN_ITEM = blockItem("wash_basin", WASH_BASIN);
    public static final DeferredItem<BlockItem> COPPER_WASH_BOILER_ITEM = blockItem("copper_wash_boiler", COPPER_WASH_BOILER);
    public static final DeferredItem<BlockItem> SURGICAL_INSTRUMENT_TABLE_ITEM = blockItem("surgical_instrument_table", SURGICAL_INSTRUMENT_TABLE);
    /**
     * One item per route panel, in the same 1 to 4 order as the blocks.
     */
    public static final DeferredItem<BlockItem> ROUTE_PANEL_1_ITEM = blockItem("route_panel_1", ROUTE_PANEL_1);
    public static final DeferredItem<BlockItem> ROUTE_PANEL_2_ITEM = blockItem("route_panel_2", ROUTE_PANEL_2);
    public static final DeferredItem<BlockItem> ROUTE_PANEL_3_ITEM = blockItem("route_panel_3", ROUTE_PANEL_3);
    public static final DeferredItem<BlockItem> ROUTE_PANEL_4_ITEM = blockItem("route_panel_4", ROUTE_PANEL_4);
    public static final DeferredItem<BlockItem> CHURCH_RELIEF_STONE_ITEM = blockItem("church_relief_stone", CHURCH_RELIEF_STONE);
    public static final DeferredItem<BlockItem> CHURCH_RELIEF_FIELD_1_ITEM = blockItem("church_relief_field_1", CHURCH_RELIEF_FIELD_1);
    public static final DeferredItem<BlockItem> CHURCH_RELIEF_FIELD_2_ITEM = blockItem("church_relief_field_2", CHURCH_RELIEF_FIELD_2);
    public static final DeferredItem<BlockItem> CHURCH_RELIEF_FIELD_3_ITEM = blockItem("church_relief_field_3", CHURCH_RELIEF_FIELD_3);
    public static final DeferredItem<BlockItem> CHURCH_RELIEF_FIELD_4_ITEM = blockItem("church_relief_field_4", CHURCH_RELIEF_FIELD_4);
    public static final DeferredItem<BlockItem> VAULT_SEAL_ITEM = blockItem("vault_seal", VAULT_SEAL);
    public static final DeferredItem<BlockItem> VAULT_RELIEF_FIELD_1_ITEM = blockItem("vault_relief_field_1", VAULT_RELIEF_FIELD_1);
    public static final DeferredItem<BlockItem> VAULT_RELIEF_FIELD_2_ITEM = blockItem("vault_relief_field_2", VAULT_RELIEF_FIELD_2);
    public static final DeferredItem<BlockItem> VAULT_RELIEF_FIELD_3_ITEM = blockItem("vault_relief_field_3", VAULT_RELIEF_FIELD_3);
    public static final DeferredItem<BlockItem> VAULT_RELIEF_FIELD_4_ITEM = blockItem("vault_relief_field_4", VAULT_RELIEF_FIELD_4);
    public static final DeferredItem<BlockItem> CHURCH_RELIEF_FIRST_CACHE_ITEM = blockItem("church_relief_first_cache", CHURCH_RELIEF_FIRST_CACHE);
    public static final DeferredItem<BlockItem> GRAVE_N01_CACHE_ITEM = blockItem("grave_n01_cache", GRAVE_N01_CACHE);
    public static final DeferredItem<BlockItem> EVELINA_RUBBING_CACHE_ITEM = blockItem("evelina_rubbing_cache", EVELINA_RUBBING_CACHE);
    public static final DeferredItem<BlockItem> CHURCH_RELIEF_SECOND_CACHE_ITEM = blockItem("church_relief_second_cache", CHURCH_RELIEF_SECOND_CACHE);
    public static final DeferredItem<BlockItem> FRAGMENT_TRAY_1_ITEM = blockItem("fragment_tray_1", FRAGMENT_TRAY_1);
    public static final DeferredItem<BlockItem> FRAGMENT_TRAY_2_ITEM = blockItem("fragment_tray_2", FRAGMENT_TRAY_2);
    public static final DeferredItem<BlockItem> FRAGMENT_TRAY_3_ITEM = blockItem("fragment_tray_3", FRAGMENT_TRAY_3);
    public static final DeferredItem<BlockItem> FRAGMENT_TRAY_4_ITEM = blockItem("fragment_tray_4", FRAGMENT_TRAY_4);
    public static final DeferredItem<BlockItem> PATIENT_FILE_HOLDER_ITEM = blockItem("patient_file_holder", PATIENT_FILE_HOLDER);
    public static final DeferredItem<BlockItem> CONSTRUCTION_KEY_COMPARTMENT_ITEM = blockItem("construction_key_compartment", CONSTRUCTION_KEY_COMPARTMENT);
    public static final DeferredItem<BlockItem> HOUSEMASTER_KEY_BOARD_ITEM = blockItem("housemaster_key_board", HOUSEMASTER_KEY_BOARD);
    public static final DeferredItem<BlockItem> LOCKED_CONSTRUCTION_BARRICADE_ITEM = blockItem("locked_construction_barricade", LOCKED_CONSTRUCTION_BARRICADE);
    public static final DeferredItem<BlockItem> POST_OFFICE_PLAQUE_ITEM = blockItem("post_office_plaque", POST_OFFICE_PLAQUE);
    public static final DeferredItem<BlockItem> TOWN_HALL_PLAQUE_ITEM = blockItem("town_hall_plaque", TOWN_HALL_PLAQUE);
    public static final DeferredItem<BlockItem> LIBRARY_PLAQUE_ITEM = blockItem("library_plaque", LIBRARY_PLAQUE);
    public static final DeferredItem<BlockItem> STATION_PLAQUE_ITEM = blockItem("station_plaque", STATION_PLAQUE);
    public static final DeferredItem<BlockItem> WAREHOUSE_PLAQUE_ITEM = blockItem("warehouse_plaque", WAREHOUSE_PLAQUE);
    public static final DeferredItem<BlockItem> QUARRY_PLAQUE_ITEM = blockItem("quarry_plaque", QUARRY_PLAQUE);
    public static final DeferredItem<BlockItem> SANATORIUM_PLAQUE_ITEM = blockItem("sanatorium_plaque", SANATORIUM_PLAQUE);
    public static final DeferredItem<BlockItem> CHURCH_PLAQUE_ITEM = blockItem("church_plaque", CHURCH_PLAQUE);
    public static final DeferredItem<BlockItem> WALL_CRACK_ITEM = blockItem("wall_crack", WALL_CRACK);
    public static final DeferredItem<BlockItem> DAMP_STAIN_ITEM = blockItem("damp_stain", DAMP_STAIN);
    public static final DeferredItem<BlockItem> PEELING_PLASTER_ITEM = blockItem("peeling_plaster", PEELING_PLASTER);
    public static final DeferredItem<BlockItem> EXPOSED_BRICK_ITEM = blockItem("exposed_brick", EXPOSED_BRICK);
    public static final DeferredItem<BlockItem> DEAD_IVY_ITEM = blockItem("dead_ivy", DEAD_IVY);
    public static final DeferredItem<BlockItem> CLIMBING_LIANA_ITEM = blockItem("climbing_liana", CLIMBING_LIANA);
    public static final DeferredItem<BlockItem> LEAFY_IVY_ITEM = blockItem("leafy_ivy", LEAFY_IVY);
    public static final DeferredItem<BlockItem> HANGING_FOLIAGE_ITEM = blockItem("hanging_foliage", HANGING_FOLIAGE);
    public static final DeferredItem<BlockItem> MOSS_PATCH_ITEM = blockItem("moss_patch", MOSS_PATCH);
    public static final DeferredItem<BlockItem> RUBBLE_PILE_ITEM = blockItem("rubble_pile", RUBBLE_PILE);

    /**
     * storyItem registers each document with its name and a per-document count, one per stack and
     * UNCOMMON. Every document registered with storyItem here appears in STORY_ITEMS.
     */
    public static final DeferredItem<Item> LOADING_MANIFEST = storyItem("loading_manifest", 6);
    public static final DeferredItem<Item> ROUTING_CARD = storyItem("routing_card", 4);
    /**
     * A plain key item placed among the documents. Its holder is passed to the mayor's side door
     * below.
     */
    public static final DeferredItem<Item> MAYORS_SIDE_DOOR_KEY = keyItem("mayors_side_door_key");
    public static final DeferredItem<Item> POSTAL_RECEIPT = storyItem("postal_receipt", 3);
    public static final DeferredItem<Item> REGISTERED_MAIL_SLIP = storyItem("registered_mail_slip", 4);
    /**
     * Passed to ARCHIVE_DOOR as the item that door checks against.
     */
    public static final DeferredItem<Item> ARCHIVE_KEY = keyItem("archive_key");
    public static final DeferredItem<Item> SEALED_LETTER = storyItem("sealed_letter", 4);
    public static final DeferredItem<Item> SEALED_RAIL_NOTICE = storyItem("sealed_rail_notice", 4);
    public static final DeferredItem<Item> QUARRY_COMPLAINT = storyItem("quarry_complaint", 4);
    public static final DeferredItem<Item> CELLAR_DELIVERY_LIST = storyItem("cellar_delivery_list", 4);
    public static final DeferredItem<Item> INCOMPLETE_ACCIDENT_REPORT = storyItem("incomplete_accident_report", 4);
    public static final DeferredItem<Item> OLD_PERSONNEL_CARD = storyItem("old_personnel_card", 4);
    public static final DeferredItem<Item> QUARRY_SHIFT_BOOK = storyItem("quarry_shift_book", 5);
    public static final DeferredItem<Item> EVACUATION_ORDER = storyItem("evacuation_order", 4);
    public static final DeferredItem<Item> PUBLIC_NOTICE_DRAFT = storyItem("public_notice_draft", 4);
    public static final DeferredItem<Item> FOUNDING_PLAQUE_RUBBING = storyItem("founding_plaque_rubbing", 3);
    public static final DeferredItem<Item> FOUNDING_CHARTER = storyItem("founding_charter", 4);
    public static final DeferredItem<Item> MAYORS_CODE_NOTE = storyItem("mayors_code_note", 4);
    public static final DeferredItem<Item> MAYORS_SAFE_MEMO = storyItem("mayors_safe_memo", 4);
    public static final DeferredItem<Item> REGISTRY_DIRECTORY = storyItem("registry_directory", 4);
    public static final DeferredItem<Item> ARCHIVE_RELEASE_ORDER = storyItem("archive_release_order", 4);
    /**
     * A plain key item listed in STORY_ITEMS, so isPrologueItem accepts it.
     */
    public static final DeferredItem<Item> RESTRAINT_KEY = keyItem("restraint_key");
    /**
     * fireResistant keeps a dropped stack from burning in fire or lava. Stack size one and RARE
     * rarity are set here directly, not through a helper.
     */
    public static final DeferredItem<DocumentArchiveItem> DOCUMENT_ARCHIVE = ITEMS.register("document_archive",
            () -> new DocumentArchiveItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant()));
    /**
     * Same item properties as the document archive, but built as its own item class.
     */
    public static final DeferredItem<OldFlashlightItem> OLD_FLASHLIGHT =
            ITEMS.register("old_flashlight", () -> new OldFlashlightItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.RARE)
                    .fireResistant()));
    public static final DeferredItem<Item> SANATORIUM_DIRECTORY = storyItem("sanatorium_directory", 5);
    /**
     * Its count of 8 is also given to PATIENT_FILE_HOLDER together with the same id.
     */
    public static final DeferredItem<Item> PATIENT_FILE_0317 = storyItem("patient_file_0317", 8);
    public static final DeferredItem<Item> OBSERVATION_SHEET_C3 = storyItem("observation_sheet_c3", 7);
    public static final DeferredItem<Item> CHIEF_PHYSICIAN_MEMO = storyItem("chief_physician_memo", 7);
    public static final DeferredItem<Item> WEST_WING_DEMOLITION_MEMO = storyItem("west_wing_demolition_memo", 7);
    public static final DeferredItem<Item> BASEMENT_ACCESS_NOTE = storyItem("basement_access_note", 4);
    public static final DeferredItem<Item> CONSTRUCTION_ACCESS_MEMO = storyItem("construction_access_memo", 4);
    public static final DeferredItem<Item> CONSTRUCTION_LOG = storyItem("construction_log", 7);
    public static final DeferredItem<Item> EVELINA_CONSTRUCTION_NOTE = storyItem("evelina_construction_note", 6);
    /**
     * planFragment passes the fixed value 4 as the second argument for all four fragments,
     * together with the fragment number.
     */
    public static final DeferredItem<PlanFragmentItem> PLAN_FRAGMENT_1 = planFragment("plan_fragment_1", 1);
    public static final DeferredItem<PlanFragmentItem> PLAN_FRAGMENT_2 = planFragment("plan_fragment_2", 2);
    public static final DeferredItem<PlanFragmentItem> PLAN_FRAGMENT_3 = planFragment("plan_fragment_3", 3);
    public static final DeferredItem<PlanFragmentItem> PLAN_FRAGMENT_4 = planFragment("plan_fragment_4", 4);
    /**
     * The relief fragments are absent from STORY_ITEMS and SIDEQUEST_PROGRESS_ITEMS, so both
     * predicates return false for them. The story tab lists them explicitly instead.
     */
    public static final DeferredItem<ChurchReliefFragmentItem> CHURCH_RELIEF_FRAGMENT_1 = reliefFragment("church_relief_fragment_1", 1);
    public static final DeferredItem<ChurchReliefFragmentItem> CHURCH_RELIEF_FRAGMENT_2 = reliefFragment("church_relief_fragment_2", 2);
    public static final DeferredItem<ChurchReliefFragmentItem> CHURCH_RELIEF_FRAGMENT_3 = reliefFragment("church_relief_fragment_3", 3);
    public static final DeferredItem<ChurchReliefFragmentItem> CHURCH_RELIEF_FRAGMENT_4 = reliefFragment("church_relief_fragment_4", 4);
    public static final DeferredItem<Item> CHURCH_WINDOW_RUBBING = storyItem("church_window_rubbing", 6);
    public static final DeferredItem<Item> CHURCH_SERVICE_ORDER = storyItem("church_service_order", 6);
    public static final DeferredItem<Item> CHURCH_FRAGMENT_NOTE = storyItem("church_fragment_note", 4);
    /**
     * Not in STORY_ITEMS. isPrologueItem checks it by a separate comparison, and the tab lists it
     * explicitly.
     */
    public static final DeferredItem<StationMapItem> STATION_MAP =
            ITEMS.register("station_map", () -> new StationMapItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)));

    /**
     * The door supplier reads MAYORS_SIDE_DOOR_KEY when the block registry fires, not at class
     * load, because a lambda reads static fields only when it runs. ofFullCopy copies every
     * property of the vanilla dark oak door, and BlockSetType.DARK_OAK supplies its sounds and
     * open rules.
     */
    public static final DeferredBlock<LockedDoorBlock> MAYORS_SIDE_DOOR = BLOCKS.register("mayors_side_door",
            () -> new LockedDoorBlock(BlockSetType.DARK_OAK, MAYORS_SIDE_DOOR_KEY,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_DOOR)));
    /**
     * Iron door properties and set type, checked against ARCHIVE_KEY.
     */
    public static final DeferredBlock<LockedDoorBlock> ARCHIVE_DOOR = BLOCKS.register("archive_door",
            () -> new LockedDoorBlock(BlockSetType.IRON, ARCHIVE_KEY,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_DOOR)));
    /**
     * Locked with HOUSEMASTER_KEY, which is declared near the top of the class.
     */
    public static final DeferredBlock<LockedDoorBlock> HOUSEMASTER_DOOR = BLOCKS.register("housemaster_door",
            () -> new LockedDoorBlock(BlockSetType.DARK_OAK, HOUSEMASTER_KEY,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_DOOR)));
    /**
     * Copies the dark oak door's properties like the locked doors but takes no key.
     */
    public static final DeferredBlock<RegieDoorBlock> REGIE_DOOR = BLOCKS.register("regie_door",
            () -> new RegieDoorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_DOOR)));
    /**
     * The copied target-block properties are changed afterwards: no collision, no occlusion and
     * instabreak, so the marker breaks in one hit.
     */
    public static final DeferredBlock<RegieTargetMarkerBlock> REGIE_TARGET_MARKER =
            BLOCKS.register("regie_target_marker",
                    () -> new RegieTargetMarkerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TARGET)
                            .noCollission()
                            .noOcclusion()
                            .instabreak()));
    /**
     * The first string names a progress key and the second a message key. The two booleans are
     * false then true, the reverse of the church door.
     */
    public static final DeferredBlock<ProgressLockedDoorBlock> SANATORIUM_ENTRANCE_DOOR =
            BLOCKS.register("sanatorium_entrance_door",
                    () -> new ProgressLockedDoorBlock(
                            BlockSetType.IRON,
                            "SANATORIUM_OBJECTIVE",
                            "message.welmevo_story.sanatorium_door_locked",
                            false,
                            true,
                            BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_DOOR)));
    /**
     * Uses the dark oak set type and passes true then false for the two booleans.
     */
    public static final DeferredBlock<ProgressLockedDoorBlock> CHURCH_ENTRANCE_DOOR =
            BLOCKS.register("church_entrance_door",
                    () -> new ProgressLockedDoorBlock(
                            BlockSetType.DARK_OAK,
                            "DIALOG_03_TEAM_COMPLETE",
                            "message.welmevo_story.church_door_locked",
                            true,
                            false,
                            BlockBehaviour.Properties.ofFullCopy(Blocks.DARK_OAK_DOOR)));
    /**
     * The hardest block in the class that can still be mined, at hardness 5 with blast resistance
     * 12, tool-gated. It is the only block accepted by SAFE_ENTITY.
     */
    public static final DeferredBlock<SafeBlock> SAFE =
            BLOCKS.register("safe",
                    () -> new SafeBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0F, 12.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops()));
    /**
     * DoubleHighBlockItem is the vanilla item type for two-block-tall blocks such as doors. Every
     * door in this class uses it.
     */
    public static final DeferredItem<DoubleHighBlockItem> MAYORS_SIDE_DOOR_ITEM = ITEMS.register("mayors_side_door",
            () -> new DoubleHighBlockItem(MAYORS_SIDE_DOOR.get(), new Item.Properties()));
    public static final DeferredItem<DoubleHighBlockItem> ARCHIVE_DOOR_ITEM = ITEMS.register("archive_door",
            () -> new DoubleHighBlockItem(ARCHIVE_DOOR.get(), new Item.Properties()));
    public static final DeferredItem<DoubleHighBlockItem> HOUSEMASTER_DOOR_ITEM = ITEMS.register("housemaster_door",
            () -> new DoubleHighBlockItem(HOUSEMASTER_DOOR.get(), new Item.Properties()));
    public static final DeferredItem<DoubleHighBlockItem> REGIE_DOOR_ITEM = ITEMS.register("regie_door",
            () -> new DoubleHighBlockItem(REGIE_DOOR.get(), new Item.Properties()));
    /**
     * The only block item limited to one per stack by stacksTo.
     */
    public static final DeferredItem<BlockItem> REGIE_TARGET_MARKER_ITEM = ITEMS.register("regie_target_marker",
            () -> new BlockItem(REGIE_TARGET_MARKER.get(), new Item.Properties().stacksTo(1)));
    public static final DeferredItem<DoubleHighBlockItem> SANATORIUM_ENTRANCE_DOOR_ITEM = ITEMS.register("sanatorium_entrance_door",
            () -> new DoubleHighBlockItem(SANATORIUM_ENTRANCE_DOOR.get(), new Item.Properties()));
    public static final DeferredItem<DoubleHighBlockItem> CHURCH_ENTRANCE_DOOR_ITEM = ITEMS.register("church_entrance_door",
            () -> new DoubleHighBlockItem(CHURCH_ENTRANCE_DOOR.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SAFE_ITEM = ITEMS.register("safe",
            () -> new BlockItem(SAFE.get(), new Item.Properties()));

    /**
     * Lists the four blocks this block entity may be created for. A block missing from the list
     * cannot hold this entity. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ValueLockerBlockEntity>> VALUE_LOCKER_ENTITY =
            BLOCK_ENTITIES.register("value_locker", () -> BlockEntityType.Builder.of(
                    ValueLockerBlockEntity::new,
                    VALUE_LOCKER.get(),
                    LOCKER_B17.get(),
                    ARCHIVE_CABINET.get(),
                    SANATORIUM_FILE_CABINET.get()
            ).build(null));
    /**
     * A one-block entity type for SAFE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SafeBlockEntity>> SAFE_ENTITY =
            BLOCK_ENTITIES.register("safe", () -> BlockEntityType.Builder.of(
                    SafeBlockEntity::new,
                    SAFE.get()).build(null));
    /**
     * A one-block entity type for STATION_MAP_STAND.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StationMapStandBlockEntity>> STATION_MAP_STAND_ENTITY =
            BLOCK_ENTITIES.register("station_map_stand", () -> BlockEntityType.Builder.of(
                    StationMapStandBlockEntity::new,
                    STATION_MAP_STAND.get()).build(null));

    /**
     * List.of is evaluated during class load and rejects null. Every holder named here must be
     * declared above, or class initialisation throws NullPointerException. The list feeds
     * isPrologueItem and the tail of the story tab, in this order.
     */
    private static final List<DeferredItem<? extends Item>> STORY_ITEMS = List.of(
            LOADING_MANIFEST,
            ROUTING_CARD,
            MAYORS_SIDE_DOOR_KEY,
            POSTAL_RECEIPT,
            REGISTERED_MAIL_SLIP,
            ARCHIVE_KEY,
            SEALED_LETTER,
            SEALED_RAIL_NOTICE,
            QUARRY_COMPLAINT,
            CELLAR_DELIVERY_LIST,
            INCOMPLETE_ACCIDENT_REPORT,
            OLD_PERSONNEL_CARD,
            QUARRY_SHIFT_BOOK,
            EVACUATION_ORDER,
            PUBLIC_NOTICE_DRAFT,
            FOUNDING_PLAQUE_RUBBING,
            FOUNDING_CHARTER,
            MAYORS_CODE_NOTE,
            MAYORS_SAFE_MEMO,
            REGISTRY_DIRECTORY,
            ARCHIVE_RELEASE_ORDER,
            DOCUMENT_ARCHIVE,
            RESTRAINT_KEY,
            CONSTRUCTION_KEY,
            HOUSEMASTER_KEY,
            OLD_FLASHLIGHT,
            SANATORIUM_DIRECTORY,
            PATIENT_FILE_0317,
            OBSERVATION_SHEET_C3,
            CHIEF_PHYSICIAN_MEMO,
            WEST_WING_DEMOLITION_MEMO,
            BASEMENT_ACCESS_NOTE,
            CONSTRUCTION_ACCESS_MEMO,
            CONSTRUCTION_LOG,
            EVELINA_CONSTRUCTION_NOTE,
            PLAN_FRAGMENT_1,
            PLAN_FRAGMENT_2,
            PLAN_FRAGMENT_3,
            PLAN_FRAGMENT_4,
            CHURCH_WINDOW_RUBBING,
            CHURCH_SERVICE_ORDER,
            CHURCH_FRAGMENT_NOTE
    );

    /**
     * Holds the nine side-quest documents and the three trophies. It sits after all of them for
     * the same null reason as STORY_ITEMS.
     */
    private static final List<DeferredItem<? extends Item>> SIDEQUEST_PROGRESS_ITEMS = List.of(
            RADIO_WORKSHOP_LEDGER, RADIO_COIL_CALCULATIONS, RADIO_PAPER_STRIP, HOUSE_TAX_ROLL,
            HOUSE_CATALOGUE_CARD, HOUSE_MIRROR_NOTE, SHAFT_SHIFT_DIAGRAM, SHAFT_VENTILATION_LOG,
            SHAFT_PUMP_PLATE, RADIO_INSULATOR_TROPHY, HOUSE_NUMBER_TROPHY, SHAFT_LAMP_TROPHY
    );

    /**
     * Returns false at once for an empty stack. Otherwise it scans STORY_ITEMS and, if nothing
     * matches, compares the stack with the B17 locker key and the station map. For example, a
     * stack of ROUTING_CARD matches inside the list, while a CHURCH_RELIEF_FRAGMENT_1 stack fails
     * all three checks and yields false.
     */
    public static boolean isPrologueItem(ItemStack stack) {
        return !stack.isEmpty() && (STORY_ITEMS.stream().anyMatch(item -> stack.is(item.get())) || stack.is(LOCKER_B17_KEY_ITEM.get())
                || stack.is(STATION_MAP.get()));
    }

    /**
     * && binds tighter than ||, so the empty check guards only the side-quest scan. Empty stacks
     * still end at false, because isPrologueItem already rejects them. A RADIO_PAPER_STRIP stack
     * fails the prologue test, passes the second scan and returns true.
     */
    public static boolean isResettableStoryItem(ItemStack stack) {
        return isPrologueItem(stack) || !stack.isEmpty()
                && SIDEQUEST_PROGRESS_ITEMS.stream().anyMatch(item -> stack.is(item.get()));
    }

    /**
     * The icon supplier runs lazily, after items exist. withTabsBefore places this tab after the
     * building blocks tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WELMEVO_STORY_TAB =
            CREATIVE_TABS.register("welmevo_story", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.welmevo_story"))
                    .icon(() -> new ItemStack(VALUE_LOCKER_ITEM.get()))
                    .withTabsBefore(CreativeModeTabs.BUILDING_BLOCKS)
                    .displayItems((parameters, output) -> {
                        // The archive is listed first, and the loop at the end skips it. Vanilla's
                        // tab builder throws IllegalStateException when the same stack is added
                        // twice.
                        output.accept(DOCUMENT_ARCHIVE.get());
                        output.accept(VALUE_LOCKER_ITEM.get());
                        output.accept(LOCKER_B17_ITEM.get());
                        output.accept(LOCKER_B17_KEY_ITEM.get());
                        output.accept(ARCHIVE_CABINET_ITEM.get());
                        output.accept(DOCUMENT_CRATE_ITEM.get());
                        output.accept(FILE_STACK_ITEM.get());
                        output.accept(EVIDENCE_BOARD_ITEM.get());
                        // The side-quest blocks, documents and trophies are listed explicitly;
                        // none of them is in STORY_ITEMS.
                        output.accept(SIDEQUEST_START_ITEM.get());
                        output.accept(SIDEQUEST_CLUE_ITEM.get());
                        output.accept(SIDEQUEST_SEQUENCE_ITEM.get());
                        output.accept(SIDEQUEST_DIAL_ITEM.get());
                        output.accept(SIDEQUEST_CONTROLLER_ITEM.get());
                        output.accept(HARTMANN_KNIFE_SWITCH_ITEM.get());
                        output.accept(HARTMANN_POWER_PANEL_ITEM.get());
                        output.accept(RADIO_WORKSHOP_LEDGER.get());
                        output.accept(RADIO_COIL_CALCULATIONS.get());
                        output.accept(RADIO_PAPER_STRIP.get());
                        output.accept(HOUSE_TAX_ROLL.get());
                        output.accept(HOUSE_CATALOGUE_CARD.get());
                        output.accept(HOUSE_MIRROR_NOTE.get());
                        output.accept(SHAFT_SHIFT_DIAGRAM.get());
                        output.accept(SHAFT_VENTILATION_LOG.get());
                        output.accept(SHAFT_PUMP_PLATE.get());
                        output.accept(RADIO_INSULATOR_TROPHY.get());
                        output.accept(HOUSE_NUMBER_TROPHY.get());
                        output.accept(SHAFT_LAMP_TROPHY.get());
                        output.accept(STATION_MAP_STAND_ITEM.get());
                        // Only some trigger items are listed here. The portal repulsion, vertigo
                        // and cemetery apparition triggers go into the horror audio tab instead.
                        output.accept(DIALOG_ONE_TRIGGER_ITEM.get());
                        output.accept(DIALOG_FOUR_TRIGGER_ITEM.get());
                        output.accept(ACOUSTIC_TRIGGER_FAR_ITEM.get());
                        output.accept(ACOUSTIC_TRIGGER_NEAR_ITEM.get());
                        output.accept(ACOUSTIC_TRIGGER_CLOSE_ITEM.get());
                        output.accept(ACOUSTIC_TRIGGER_VARIANT_ITEM.get());
                        output.accept(WELMEVO_END_PORTAL_ITEM.get());
                        output.accept(WELMEVO_PORTAL_SEAL_ITEM.get());
                        output.accept(INACTIVE_PORTAL_ITEM.get());
                        output.accept(APPARITION_TRIGGER_ITEM.get());
                        output.accept(ENTRANCE_SCREAM_TRIGGER_ITEM.get());
                        output.accept(CHURCH_BELL_TRIGGER_ITEM.get());
                        output.accept(CHURCH_FONT_ITEM.get());
                        output.accept(CHURCH_VIGIL_CANDLE_ITEM.get());
                        output.accept(CHURCH_SERVICE_BELL_ITEM.get());
                        output.accept(CHURCH_LECTERN_ITEM.get());
                        output.accept(SECRET_WALL_SYMBOL_ITEM.get());
                        output.accept(CHURCH_FRAGMENT_SYMBOL_ITEM.get());
                        output.accept(SECRET_WALL_BLACK_ITEM.get());
                        output.accept(SANDY_FOOTPRINTS_ITEM.get());
                        output.accept(QUARRY_SAND_ITEM.get());
                        output.accept(SANATORIUM_FLICKER_LAMP_ITEM.get());
                        output.accept(SANATORIUM_STEAM_PIPE_ITEM.get());
                        output.accept(SANATORIUM_ATMOSPHERE_TRIGGER_ITEM.get());
                        output.accept(SANATORIUM_PURSUER_ANCHOR_ITEM.get());
                        output.accept(SANATORIUM_FILE_CABINET_ITEM.get());
                        output.accept(SANATORIUM_DESK_ITEM.get());
                        output.accept(MEDICAL_DISPLAY_CABINET_ITEM.get());
                        output.accept(FLASHLIGHT_CABINET_ITEM.get());
                        output.accept(OLD_OFFICE_CHAIR_ITEM.get());
                        output.accept(OLD_WHEELCHAIR_ITEM.get());
                        output.accept(SANATORIUM_BED_ITEM.get());
                        output.accept(EXAMINATION_COUCH_ITEM.get());
                        output.accept(LAUNDRY_WASH_TUB_ITEM.get());
                        output.accept(LAUNDRY_WRINGER_ITEM.get());
                        output.accept(LAUNDRY_SORTING_TABLE_ITEM.get());
                        output.accept(LINEN_CART_ITEM.get());
                        output.accept(DRYING_RACK_ITEM.get());
                        output.accept(LAUNDRY_BOILER_ITEM.get());
                        output.accept(OLD_CONSTRUCTION_BARRICADE_ITEM.get());
                        output.accept(MAINTENANCE_WORKBENCH_ITEM.get());
                        output.accept(PIPE_RACK_ITEM.get());
                        output.accept(HAND_WINCH_ITEM.get());
                        output.accept(CONSTRUCTION_SCAFFOLD_ITEM.get());
                        output.accept(SUPPORT_BEAMS_ITEM.get());
                        output.accept(OLD_TOOL_PILE_ITEM.get());
                        output.accept(CONSTRUCTION_MATERIALS_ITEM.get());
                        output.accept(WATER_INTAKE_VALVE_ITEM.get());
                        output.accept(WATER_INTAKE_GRATE_ITEM.get());
                        output.accept(OLD_WATER_PIPE_ITEM.get());
                        output.accept(OLD_HYDRO_GENERATOR_ITEM.get());
                        output.accept(QUARRY_MAIN_BREAKER_ITEM.get());
                        output.accept(OLD_POWER_CABLE_ITEM.get());
                        output.accept(OLD_ELECTRIC_MOTOR_ITEM.get());
                        output.accept(QUARRY_LIFT_CONTROLLER_ITEM.get());
                        output.accept(QUARRY_LIFT_PLATFORM_ITEM.get());
                        output.accept(QUARRY_LIFT_GUIDE_RAIL_ITEM.get());
                        output.accept(QUARRY_SECURITY_FENCE_ITEM.get());
                        output.accept(QUARRY_SECURITY_FENCE_CORNER_ITEM.get());
                        output.accept(OLD_SANATORIUM_WALL_ITEM.get());
                        output.accept(FLASHLIGHT_PICKUP_ITEM.get());
                        output.accept(FIXATION_BED_ITEM.get());
                        output.accept(CAPTURE_FIXATION_BED_ITEM.get());
                        output.accept(HYDROTHERAPY_TUB_ITEM.get());
                        output.accept(INDUSTRIAL_DRUM_WASHER_ITEM.get());
                        output.accept(LAUNDRY_MANGLE_ITEM.get());
                        output.accept(ELECTROTHERAPY_STATION_ITEM.get());
                        output.accept(RESTRAINT_JACKET_DISPLAY_ITEM.get());
                        output.accept(WASH_BASIN_ITEM.get());
                        output.accept(COPPER_WASH_BOILER_ITEM.get());
                        output.accept(SURGICAL_INSTRUMENT_TABLE_ITEM.get());
                        output.accept(ROUTE_PANEL_1_ITEM.get());
                        output.accept(ROUTE_PANEL_2_ITEM.get());
                        output.accept(ROUTE_PANEL_3_ITEM.get());
                        output.accept(ROUTE_PANEL_4_ITEM.get());
                        output.accept(CHURCH_RELIEF_STONE_ITEM.get());
                        output.accept(CHURCH_RELIEF_FIELD_1_ITEM.get());
                        output.accept(CHURCH_RELIEF_FIELD_2_ITEM.get());
                        output.accept(CHURCH_RELIEF_FIELD_3_ITEM.get());
                        output.accept(CHURCH_RELIEF_FIELD_4_ITEM.get());
                        output.accept(VAULT_SEAL_ITEM.get());
                        output.accept(VAULT_RELIEF_FIELD_1_ITEM.get());
                        output.accept(VAULT_RELIEF_FIELD_2_ITEM.get());
                        output.accept(VAULT_RELIEF_FIELD_3_ITEM.get());
                        output.accept(VAULT_RELIEF_FIELD_4_ITEM.get());
                        output.accept(CHURCH_RELIEF_FIRST_CACHE_ITEM.get());
                        output.accept(GRAVE_N01_CACHE_ITEM.get());
                        output.accept(EVELINA_RUBBING_CACHE_ITEM.get());
                        output.accept(CHURCH_RELIEF_SECOND_CACHE_ITEM.get());
                        // The relief fragments must be listed explicitly, since they are not in
                        // STORY_ITEMS and the appended loop does not reach them.
                        output.accept(CHURCH_RELIEF_FRAGMENT_1.get());
                        output.accept(CHURCH_RELIEF_FRAGMENT_2.get());
                        output.accept(CHURCH_RELIEF_FRAGMENT_3.get());
                        output.accept(CHURCH_RELIEF_FRAGMENT_4.get());
                        output.accept(FRAGMENT_TRAY_1_ITEM.get());
                        output.accept(FRAGMENT_TRAY_2_ITEM.get());
                        output.accept(FRAGMENT_TRAY_3_ITEM.get());
                        output.accept(FRAGMENT_TRAY_4_ITEM.get());
                        output.accept(PATIENT_FILE_HOLDER_ITEM.get());
                        output.accept(CONSTRUCTION_KEY_COMPARTMENT_ITEM.get());
                        output.accept(HOUSEMASTER_KEY_BOARD_ITEM.get());
                        output.accept(LOCKED_CONSTRUCTION_BARRICADE_ITEM.get());
                        // Listed here because STATION_MAP is not part of STORY_ITEMS.
                        output.accept(STATION_MAP.get());
                        output.accept(MAYORS_SIDE_DOOR_ITEM.get());
                        output.accept(ARCHIVE_DOOR_ITEM.get());
                        output.accept(HOUSEMASTER_DOOR_ITEM.get());
                        output.accept(REGIE_DOOR_ITEM.get());
                        output.accept(SANATORIUM_ENTRANCE_DOOR_ITEM.get());
                        output.accept(CHURCH_ENTRANCE_DOOR_ITEM.get());
                        output.accept(SAFE_ITEM.get());
                        output.accept(POST_OFFICE_PLAQUE_ITEM.get());
                        output.accept(TOWN_HALL_PLAQUE_ITEM.get());
                        output.accept(LIBRARY_PLAQUE_ITEM.get());
                        output.accept(STATION_PLAQUE_ITEM.get());
                        output.accept(WAREHOUSE_PLAQUE_ITEM.get());
                        output.accept(QUARRY_PLAQUE_ITEM.get());
                        output.accept(SANATORIUM_PLAQUE_ITEM.get());
                        output.accept(CHURCH_PLAQUE_ITEM.get());
                        output.accept(WALL_CRACK_ITEM.get());
                        output.accept(DAMP_STAIN_ITEM.get());
                        output.accept(PEELING_PLASTER_ITEM.get());
                        output.accept(EXPOSED_BRICK_ITEM.get());
                        output.accept(DEAD_IVY_ITEM.get());
                        output.accept(CLIMBING_LIANA_ITEM.get());
                        output.accept(LEAFY_IVY_ITEM.get());
                        output.accept(HANGING_FOLIAGE_ITEM.get());
                        output.accept(MOSS_PATCH_ITEM.get());
                        output.accept(RUBBLE_PILE_ITEM.get());
                        // Appended after all explicit entries, so story documents and keys always
                        // appear at the end of the tab, in list order. The archive is already listed
                        // first and is skipped here.
                        STORY_ITEMS.stream().filter(item -> item != DOCUMENT_ARCHIVE)
                                .forEach(item -> output.accept(item.get()));
                    })
                    .build());

    /**
     * withTabsBefore uses getKey(), which a deferred holder knows from its name before
     * registration, unlike get(). The icon looks up "verschwinde_hier" in HORROR_AUDIO_PREVIEWS.
     * If that id leaves HORROR_WHISPER_IDS, the map returns null and the icon supplier throws.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WELMEVO_HORROR_AUDIO_TAB =
            CREATIVE_TABS.register("welmevo_horror_audio", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.welmevo_story.horror_audio"))
                    .icon(() -> new ItemStack(HORROR_AUDIO_PREVIEWS.get("verschwinde_hier").get()))
                    .withTabsBefore(WELMEVO_STORY_TAB.getKey())
                    .displayItems((parameters, output) -> {
                        // These three trigger items come before the whisper previews.
                        output.accept(PORTAL_REPULSION_TRIGGER_ITEM.get());
                        output.accept(VERTIGO_TRIGGER_ITEM.get());
                        output.accept(CEMETERY_APPARITION_TRIGGER_ITEM.get());
                        // Walks the id list, not the map, to fix the order. Each id is guaranteed
                        // an entry, because the preview map was filled from the same list.
                        HORROR_WHISPER_IDS.forEach(id -> output.accept(HORROR_AUDIO_PREVIEWS.get(id).get()));
                    })
                    .build());

    /**
     * A LinkedHashMap keeps the insertion order of HORROR_WHISPER_IDS. The prefix is added to both
     * the registry name and the sound location, so "ich_warne_dich" becomes
     * welmevo_story:horror_whisper_ich_warne_dich. A repeated id makes SOUNDS.register throw
     * before put could overwrite anything.
     */
    private static Map<String, DeferredHolder<SoundEvent, SoundEvent>> registerHorrorWhispers() {
        Map<String, DeferredHolder<SoundEvent, SoundEvent>> result = new LinkedHashMap<>();
        HORROR_WHISPER_IDS.forEach(id -> result.put(id, SOUNDS.register("horror_whisper_" + id,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("welmevo_story", "horror_whisper_" + id)))));
        return result;
    }

    /**
     * Each block supplier looks up its sound holder only when blocks register and passes the
     * holder itself. The block and the item of an id both carry the name "horror_audio_<id>".
     */
    private static Map<String, DeferredBlock<HorrorAudioTriggerBlock>> registerHorrorAudioTriggers() {
        Map<String, DeferredBlock<HorrorAudioTriggerBlock>> result = new LinkedHashMap<>();
        HORROR_WHISPER_IDS.forEach(id -> result.put(id, BLOCKS.register("horror_audio_" + id,
                () -> new HorrorAudioTriggerBlock(HORROR_WHISPERS.get(id),
                        BlockBehaviour.Properties.of()
                                .mapColor(MapColor.NONE)
                                .strength(0.5F)
                                .noCollission()
                                .noOcclusion()
                                .noLootTable()))));
        return result;
    }

    /**
     * The item supplier resolves its trigger block with get() while items register, after blocks.
     * It also receives the same sound holder as the block.
     */
    private static Map<String, DeferredItem<HorrorAudioTriggerItem>> registerHorrorTriggerItems() {
        Map<String, DeferredItem<HorrorAudioTriggerItem>> result = new LinkedHashMap<>();
        HORROR_WHISPER_IDS.forEach(id -> result.put(id, ITEMS.register("horror_audio_" + id,
                () -> new HorrorAudioTriggerItem(HORROR_AUDIO_TRIGGERS.get(id).get(),
                        HORROR_WHISPERS.get(id),
                        new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)))));
        return result;
    }

    /**
     * The id is used twice, as the registry name and as the first constructor argument, so the two
     * always match. The count is passed through unchanged.
     */
    private static DeferredItem<Item> storyItem(String id, int lineCount) {
        return ITEMS.register(id, () -> new StoryDocumentItem(id, lineCount,
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    }

    /**
     * Same shape as storyItem, but builds a SideQuestDocumentItem.
     */
    private static DeferredItem<Item> sideQuestDocument(String id, int lineCount) {
        return ITEMS.register(id, () -> new SideQuestDocumentItem(id, lineCount,
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    }

    /**
     * Clamps the clue index to 0..2, so -1 yields index 0, 5 yields index 2, and 1 stays 1. The
     * switch expression covers every constant the code names and has no default, so if SideQuestId
     * gains a constant, this method no longer compiles until that case is added. A new three-item
     * list is built on each call.
     */
    public static DeferredItem<Item> sideQuestClue(SideQuestId quest, int clue) {
        int index = Math.max(0, Math.min(2, clue));
        return switch (quest) {
            case THIRTEENTH_SIGN -> List.of(RADIO_WORKSHOP_LEDGER, RADIO_COIL_CALCULATIONS, RADIO_PAPER_STRIP).get(index);
            case UNNUMBERED_HOUSE -> List.of(HOUSE_TAX_ROLL, HOUSE_CATALOGUE_CARD, HOUSE_MIRROR_NOTE).get(index);
            case BLIND_SHAFT -> List.of(SHAFT_SHIFT_DIAGRAM, SHAFT_VENTILATION_LOG, SHAFT_PUMP_PLATE).get(index);
        };
    }

    /**
     * Exhaustive like sideQuestClue, with one trophy per quest.
     */
    public static DeferredItem<Item> sideQuestTrophy(SideQuestId quest) {
        return switch (quest) {
            case THIRTEENTH_SIGN -> RADIO_INSULATOR_TROPHY;
            case UNNUMBERED_HOUSE -> HOUSE_NUMBER_TROPHY;
            case BLIND_SHAFT -> SHAFT_LAMP_TROPHY;
        };
    }

    /**
     * Builds a plain Item through registerSimpleItem, one per stack and RARE. Keys and the three
     * trophies share this helper.
     */
    private static DeferredItem<Item> keyItem(String id) {
        return ITEMS.registerSimpleItem(id,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    }

    /**
     * The 4 is the same for every plan fragment. The fragment number and the id are passed on.
     */
    private static DeferredItem<PlanFragmentItem> planFragment(String id, int fragment) {
        return ITEMS.register(id, () -> new PlanFragmentItem(id, 4, fragment,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    /**
     * Unlike planFragment, the id is not passed to the item, only the fragment number.
     */
    private static DeferredItem<ChurchReliefFragmentItem> reliefFragment(String id, int fragment) {
        return ITEMS.register(id, () -> new ChurchReliefFragmentItem(fragment,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    /**
     * Stone colour, hardness 2.5 and the deepslate sound, so these panels can be mined, unlike the
     * floor variant.
     */
    private static DeferredBlock<ChurchReliefPanelBlock> churchRelief(String id, int field) {
        return BLOCKS.register(id, () -> new ChurchReliefPanelBlock(field,
                BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.5F).sound(SoundType.DEEPSLATE).noOcclusion()));
    }

    /**
     * Destroy time -1 with bedrock-level resistance makes every floor relief field unbreakable by
     * mining or explosion.
     */
    private static DeferredBlock<FloorChurchReliefPanelBlock> floorChurchRelief(String id, int field) {
        return BLOCKS.register(id, () -> new FloorChurchReliefPanelBlock(field,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(-1.0F, 3_600_000.0F)
                        .sound(SoundType.DEEPSLATE)));
    }

    /**
     * Every plaque is wooden with hardness 1 and no occlusion.
     */
    private static DeferredBlock<WallPlaqueBlock> plaque(String id) {
        return BLOCKS.register(id, () -> new WallPlaqueBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).strength(1.0F).sound(SoundType.WOOD).noOcclusion()));
    }

    /**
     * Takes the holder as a parameter, so its value is fixed at class load; see the rule on the
     * side-quest block items.
     */
    private static DeferredItem<BlockItem> blockItem(String id, DeferredBlock<? extends Block> block) {
        return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Hardness 0.1 and no collision. No loot table is disabled, so breaking one uses its normal
     * loot table.
     */
    private static DeferredBlock<DecayWallBlock> decayWall(String id) {
        return BLOCKS.register(id, () -> new DecayWallBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.NONE).strength(0.1F).noCollission().noOcclusion()));
    }

    /**
     * Same properties as decayWall, for the floor class.
     */
    private static DeferredBlock<DecayFloorBlock> decayFloor(String id) {
        return BLOCKS.register(id, () -> new DecayFloorBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.NONE).strength(0.1F).noCollission().noOcclusion()));
    }

    /**
     * Map colour WOOD and hardness 2.0 are fixed for all furniture. Only the sound and the shape
     * vary per call.
     */
    private static DeferredBlock<FacingFurnitureBlock> furniture(String id, VoxelShape shape, SoundType sound) {
        return BLOCKS.register(id, () -> new FacingFurnitureBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).strength(2.0F).sound(sound).noOcclusion(), shape));
    }

    /**
     * Wooden, hardness 1.5. The number is the first constructor argument.
     */
    private static DeferredBlock<RoutePanelBlock> routePanel(String id, int fragment) {
        return BLOCKS.register(id, () -> new RoutePanelBlock(fragment,
                BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5F).sound(SoundType.WOOD).noOcclusion()));
    }

    /**
     * Same properties as routePanel, building a FragmentTrayBlock.
     */
    private static DeferredBlock<FragmentTrayBlock> fragmentTray(String id, int fragment) {
        return BLOCKS.register(id, () -> new FragmentTrayBlock(fragment,
                BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5F).sound(SoundType.WOOD).noOcclusion()));
    }

    /**
     * Unlike furniture, uses METAL map colour and hardness 2.5.
     */
    private static DeferredBlock<WideFurnitureBlock> wideFurniture(String id, VoxelShape shape, SoundType sound) {
        return BLOCKS.register(id, () -> new WideFurnitureBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(2.5F).sound(sound).noOcclusion(), shape));
    }

    /**
     * A private constructor, so the class holds only static members and is never instantiated.
     */
    private StoryContent() {
    }
}
