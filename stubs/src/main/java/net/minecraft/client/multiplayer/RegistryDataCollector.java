// Stand-in for Minecraft's RegistryDataCollector (host, not rebuilt): gathers the registry contents and tags the server
// sends in the configuration phase and builds the client's registries from them when the phase ends. Entry values stay
// in their sent (NBT) form: the stand-in has no codecs for the synchronized registries.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.tags.TagNetworkSerialization;

public class RegistryDataCollector {
    private final Map<ResourceKey<? extends Registry<?>>, List<RegistrySynchronization.PackedRegistryEntry>> contents = new LinkedHashMap<>();
    private final Map<ResourceKey<? extends Registry<?>>, TagNetworkSerialization.NetworkPayload> tags = new LinkedHashMap<>();

    public void appendContents(ResourceKey<? extends Registry<?>> registry, List<RegistrySynchronization.PackedRegistryEntry> entries) {
        contents.computeIfAbsent(registry, ignored -> new ArrayList<>()).addAll(entries);
    }

    public void appendTags(Map<ResourceKey<? extends Registry<?>>, TagNetworkSerialization.NetworkPayload> tags) {
        this.tags.putAll(tags);
    }

    /**
     * One registry per received registry; an entry sent without data takes the value of the same id in previous. Tags
     * are resolved against the received registry, or against previous for a registry that was not sent (skipped on a
     * local connection, which shares those registries with the server).
     */
    public RegistryAccess.Frozen collectGameRegistries(ResourceProvider resources, RegistryAccess previous, boolean memoryConnection) {
        Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();
        contents.forEach((key, entries) -> registries.put(key.location(), build(key, entries, previous)));
        Map<ResourceLocation, Map<ResourceLocation, List<ResourceLocation>>> boundTags = new LinkedHashMap<>();
        tags.forEach((key, payload) -> {
            Registry<?> registry = registries.get(key.location());
            if (registry == null && memoryConnection) {
                return;
            }
            if (registry == null) {
                registry = previous.registryOrThrow(key);
            }
            List<ResourceLocation> ids = List.copyOf(registry.keySet());
            Map<ResourceLocation, List<ResourceLocation>> resolved = new LinkedHashMap<>();
            payload.tags().forEach((tag, networkIds) -> resolved.put(tag, networkIds.stream().map(ids::get).toList()));
            boundTags.put(key.location(), resolved);
        });
        return new CollectedRegistries(registries, boundTags, previous);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> build(ResourceKey<? extends Registry<?>> key, List<RegistrySynchronization.PackedRegistryEntry> entries, RegistryAccess previous) {
        MappedRegistry<Object> registry = new MappedRegistry<>((ResourceKey) key);
        for (RegistrySynchronization.PackedRegistryEntry entry : entries) {
            Object value = entry.data().isPresent() ? entry.data().get().copy() : previous.registryOrThrow((ResourceKey) key).get(entry.id());
            if (value == null) {
                throw new IllegalStateException("No data for " + entry.id() + " in " + key.location());
            }
            registry.add(entry.id(), value);
        }
        return registry;
    }

    /** The built registries: the received ones, their tags, and previous for every registry that was not sent. */
    public static final class CollectedRegistries implements RegistryAccess.Frozen {
        private final Map<ResourceLocation, Registry<?>> registries;
        private final Map<ResourceLocation, Map<ResourceLocation, List<ResourceLocation>>> tags;
        private final RegistryAccess previous;

        private CollectedRegistries(Map<ResourceLocation, Registry<?>> registries, Map<ResourceLocation, Map<ResourceLocation, List<ResourceLocation>>> tags,
                RegistryAccess previous) {
            this.registries = registries;
            this.tags = tags;
            this.previous = previous;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = registries.get(key.location());
            return registry != null ? (Registry<E>) registry : previous.registryOrThrow(key);
        }
    }
}
