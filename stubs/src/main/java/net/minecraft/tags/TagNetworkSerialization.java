// Stand-in for Minecraft's TagNetworkSerialization (host, not rebuilt): the tags of one registry as sent to the client,
// each tag a list of the entries' network ids (their positions in the registry).
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class TagNetworkSerialization {
    private TagNetworkSerialization() {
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

        public static NetworkPayload read(FriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            Map<ResourceLocation, List<Integer>> tags = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                ResourceLocation id = ResourceLocation.parse(buffer.readUtf());
                int size = buffer.readVarInt();
                List<Integer> entries = new ArrayList<>(size);
                for (int j = 0; j < size; j++) {
                    entries.add(buffer.readVarInt());
                }
                tags.put(id, entries);
            }
            return new NetworkPayload(tags);
        }
    }
}
