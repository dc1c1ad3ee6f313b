// Stand-in for Minecraft's ClientboundRegistryDataPacket (host, not rebuilt): the entries of one synchronised registry.
package net.minecraft.network.protocol.configuration;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;

public record ClientboundRegistryDataPacket(ResourceKey<? extends Registry<?>> registry, List<RegistrySynchronization.PackedRegistryEntry> entries)
        implements Packet<Object> {
}
