// Stand-in for Minecraft's TagNetworkSerialization (host, not rebuilt): the tags of one registry as sent to the client,
// each tag a list of the entries' network ids (their positions in the registry).
package net.minecraft.tags;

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
    }
}
