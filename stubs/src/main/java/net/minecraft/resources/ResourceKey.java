// Stand-in for Minecraft's ResourceKey (host, not rebuilt): a registry name plus an entry name.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/**
 * Only location() is exposed; Minecraft's key also offers registry(), isFor and cast.
 */
public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> of(ResourceLocation registryName, ResourceLocation location) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(registryName + "/" + location, ignored -> new ResourceKey<>(registryName, location));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return of(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return of(ROOT, location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
