// Stand-in for Minecraft's HolderLookup (host, not rebuilt): registry lookups; the provider hands out one per registry,
// all backed by the stand-in's built-in registries.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
        default <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Registry<T> registry = (Registry<T>) BuiltInRegistries.registry((ResourceKey) registryKey);
            return Optional.of(new RegistryLookup<T>() {
                @Override
                public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                    return registry.getHolder(key.location());
                }
            });
        }

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow();
        }
    }
}
