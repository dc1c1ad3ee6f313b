// Stand-in for Minecraft's SynchronizeRegistriesTask (host, not rebuilt): the host's configuration task that sends the
// client the synchronised registries' entries, then the tags. The entries go without their data: the client knows the
// vanilla pack and takes each value from the registries it already has.
package net.minecraft.server.network.config;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.tags.TagNetworkSerialization;

public class SynchronizeRegistriesTask implements ConfigurationTask {
    public static final ConfigurationTask.Type TYPE = new ConfigurationTask.Type("synchronize_registries");
    /** The data-driven registries the client is sent (the stand-in holds biomes alone). */
    private static final List<ResourceKey<? extends Registry<?>>> SYNCHRONIZED = List.of(Registries.BIOME);

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void start(Consumer<Packet<?>> sender) {
        for (ResourceKey<? extends Registry<?>> key : SYNCHRONIZED) {
            Registry<?> registry = BuiltInRegistries.registry((ResourceKey) key);
            List<RegistrySynchronization.PackedRegistryEntry> entries = registry.keySet().stream()
                .map(id -> new RegistrySynchronization.PackedRegistryEntry(id, Optional.empty())).toList();
            sender.accept(new ClientboundRegistryDataPacket(key, entries));
        }
        sender.accept(new ClientboundUpdateTagsPacket(TagNetworkSerialization.serializeTagsToNetwork()));
    }

    @Override
    public Type type() {
        return TYPE;
    }
}
