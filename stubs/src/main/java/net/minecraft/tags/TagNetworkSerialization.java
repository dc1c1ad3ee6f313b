// Stand-in for Minecraft's TagNetworkSerialization (host, not rebuilt): the tags of one registry as sent to the client,
// each tag a list of the entries' network ids (their positions in the registry).
package net.minecraft.tags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagNetworkSerialization {
    private TagNetworkSerialization() {
    }

    /** Each registry's tags, in the order of their names; a member that its registry does not hold is not sent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map<ResourceKey<? extends Registry<?>>, NetworkPayload> serializeTagsToNetwork() {
        Map<ResourceKey<? extends Registry<?>>, NetworkPayload> payloads = new LinkedHashMap<>();
        TagKey.all().forEach((tag, members) -> {
            Registry<Object> registry = BuiltInRegistries.registry((ResourceKey) tag.registry());
            List<ResourceLocation> ids = List.copyOf(registry.keySet());
            List<Integer> networkIds = members.stream().map(registry::getKey).filter(Objects::nonNull).map(ids::indexOf).sorted().toList();
            payloads.computeIfAbsent(tag.registry(), key -> new NetworkPayload(new TreeMap<>())).tags().put(tag.location(), networkIds);
        });
        return payloads;
    }

    public record NetworkPayload(Map<ResourceLocation, List<Integer>> tags) {
        public void write(FriendlyByteBuf buffer) {
            buffer.writeVarInt(tags.size());
            tags.forEach((id, entries) -> {
                buffer.writeUtf(id.toString());
                buffer.writeVarInt(entries.size());
                entries.forEach(buffer::writeVarInt);
            });
        }
    }
}
