// Stand-in for Minecraft's ClientboundUpdateTagsPacket (host, not rebuilt): the tags of each registry that has any.
package net.minecraft.network.protocol.common;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagNetworkSerialization;

public record ClientboundUpdateTagsPacket(Map<ResourceKey<? extends Registry<?>>, TagNetworkSerialization.NetworkPayload> tags)
        implements Packet<Object> {
}
