// Stand-in for Minecraft's BuiltInRegistries (host, not rebuilt): one MappedRegistry per registry key, made on first use.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, MappedRegistry<?>> REGISTRIES = new ConcurrentHashMap<>();
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = registry(Registries.BLOCK_ENTITY_TYPE);

    static {
        // Vanilla entries register themselves when their holder classes load.
        net.minecraft.world.level.block.Blocks.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        net.minecraft.sounds.SoundEvents.bootstrap();
        net.minecraft.world.level.biome.Biomes.bootstrap();
        net.minecraft.world.effect.MobEffects.bootstrap();
    }

    private BuiltInRegistries() {
    }

    /**
     * Any key gets a registry, made empty on its first call, even keys such as worldgen/biome that
     * Minecraft keeps only in a world's data-driven registries and not among its built-in ones.
     */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key.location(), ignored -> new MappedRegistry<>(key));
    }
}
