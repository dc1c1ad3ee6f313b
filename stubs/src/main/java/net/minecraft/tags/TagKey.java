// Stand-in for Minecraft's TagKey (host, not rebuilt): a named tag of a registry. The stand-in keeps each tag's members
// here (the host would load them from data packs); is(TagKey) asks contains.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Puts values into this tag (the stand-in's data pack). */
    @SafeVarargs
    public final TagKey<T> add(T... values) {
        Set<Object> members = MEMBERS.computeIfAbsent(this, key -> ConcurrentHashMap.newKeySet());
        for (T value : values) {
            members.add(value);
        }
        return this;
    }

    public boolean contains(T value) {
        Set<Object> members = MEMBERS.get(this);
        return members != null && members.contains(value);
    }

    /** Every tag that has members, with them (what the host sends the client). */
    static Map<TagKey<?>, Set<Object>> all() {
        return MEMBERS;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
