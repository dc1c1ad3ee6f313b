/*
 * Registers BlackstoneBiomeSource's codec in the biome source registry through a NeoForge deferred
 * register, so world data can name this source blackstone_world:mixed.
 */
package de.welmevo.blackstone.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BlackstoneBiomeSources {
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> TYPES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "blackstone_world");

    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<BlackstoneBiomeSource>> MIXED =
            TYPES.register("mixed", () -> BlackstoneBiomeSource.CODEC);

    private BlackstoneBiomeSources() {
    }
}
