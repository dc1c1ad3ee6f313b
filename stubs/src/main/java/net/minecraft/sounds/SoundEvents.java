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

    private SoundEvents() {
    }

    /** Loads this class, registering its sounds. */
    public static void bootstrap() {
    }

    private static Holder.Reference<SoundEvent> reference(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        MappedRegistry<SoundEvent> registry = BuiltInRegistries.registry(Registries.SOUND_EVENT);
        return registry.add(id, SoundEvent.createVariableRangeEvent(id));
    }
}
