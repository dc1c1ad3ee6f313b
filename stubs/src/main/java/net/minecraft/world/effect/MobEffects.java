// Stand-in for Minecraft's MobEffects (host, not rebuilt): the vanilla effects the parts name, registered by id.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> CONFUSION = register("nausea");

    private MobEffects() {
    }

    /** Loads this class, registering its effects. */
    public static void bootstrap() {
    }

    private static Holder<MobEffect> register(String name) {
        MappedRegistry<MobEffect> registry = BuiltInRegistries.registry(Registries.MOB_EFFECT);
        return registry.add(ResourceLocation.withDefaultNamespace(name), new MobEffect());
    }
}
