// Stand-in for Minecraft's SoundEvents (host, not rebuilt): the vanilla sounds the parts play, registered by id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> AMBIENT_NETHER_WASTES_LOOP = reference("ambient.nether_wastes.loop");
    public static final Holder.Reference<SoundEvent> AMBIENT_NETHER_WASTES_ADDITIONS = reference("ambient.nether_wastes.additions");
    public static final Holder.Reference<SoundEvent> AMBIENT_BASALT_DELTAS_ADDITIONS = reference("ambient.basalt_deltas.additions");
    public static final Holder.Reference<SoundEvent> AMBIENT_CRIMSON_FOREST_ADDITIONS = reference("ambient.crimson_forest.additions");
    public static final Holder.Reference<SoundEvent> AMBIENT_SOUL_SAND_VALLEY_ADDITIONS = reference("ambient.soul_sand_valley.additions");
    public static final Holder.Reference<SoundEvent> AMBIENT_NETHER_WASTES_MOOD = reference("ambient.nether_wastes.mood");
    public static final Holder.Reference<SoundEvent> AMBIENT_BASALT_DELTAS_MOOD = reference("ambient.basalt_deltas.mood");
    public static final Holder.Reference<SoundEvent> AMBIENT_CRIMSON_FOREST_MOOD = reference("ambient.crimson_forest.mood");
    public static final Holder.Reference<SoundEvent> AMBIENT_SOUL_SAND_VALLEY_MOOD = reference("ambient.soul_sand_valley.mood");

    public static final SoundEvent AMETHYST_BLOCK_CHIME = reference("block.amethyst_block.chime").value();
    public static final SoundEvent BARREL_CLOSE = reference("block.barrel.close").value();
    public static final SoundEvent BOOK_PAGE_TURN = reference("item.book.page_turn").value();
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_INSIDE = reference("block.bubble_column.upwards_inside").value();
    public static final SoundEvent CHAIN_PLACE = reference("block.chain.place").value();
    public static final SoundEvent BELL_RESONATE = reference("block.bell.resonate").value();
    public static final SoundEvent PORTAL_AMBIENT = reference("block.portal.ambient").value();
    public static final SoundEvent DEEPSLATE_BREAK = reference("block.deepslate.break").value();
    public static final SoundEvent DISPENSER_FAIL = reference("block.dispenser.fail").value();
    public static final SoundEvent GLASS_HIT = reference("block.glass.hit").value();
    public static final SoundEvent GRINDSTONE_USE = reference("block.grindstone.use").value();
    public static final SoundEvent IRON_DOOR_CLOSE = reference("block.iron_door.close").value();
    public static final SoundEvent IRON_DOOR_OPEN = reference("block.iron_door.open").value();
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = reference("block.iron_trapdoor.close").value();
    public static final SoundEvent IRON_TRAPDOOR_OPEN = reference("block.iron_trapdoor.open").value();
    public static final SoundEvent LEVER_CLICK = reference("block.lever.click").value();
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = reference("entity.lightning_bolt.thunder").value();
    public static final SoundEvent MINECART_RIDING = reference("entity.minecart.riding").value();
    public static final SoundEvent PISTON_CONTRACT = reference("block.piston.contract").value();
    public static final SoundEvent PISTON_EXTEND = reference("block.piston.extend").value();
    public static final SoundEvent REDSTONE_TORCH_BURNOUT = reference("block.redstone_torch.burnout").value();
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = reference("block.respawn_anchor.charge").value();
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = reference("block.sculk_shrieker.shriek").value();
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = reference("ui.toast.challenge_complete").value();
    public static final SoundEvent WOODEN_DOOR_CLOSE = reference("block.wooden_door.close").value();
    public static final SoundEvent WOODEN_DOOR_OPEN = reference("block.wooden_door.open").value();
    public static final SoundEvent WOOD_HIT = reference("block.wood.hit").value();
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = reference("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HAT = reference("block.note_block.hat");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = reference("ui.button.click");

    private SoundEvents() {
    }

    /** Loads this class, registering its sounds. */
    public static void bootstrap() {
    }

    /**
     * The stub registers only the sounds declared in this class, a small part of the game's list.
     */
    private static Holder.Reference<SoundEvent> reference(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        MappedRegistry<SoundEvent> registry = BuiltInRegistries.registry(Registries.SOUND_EVENT);
        return registry.add(id, SoundEvent.createVariableRangeEvent(id));
    }
}
