// Stand-in for Minecraft's RegistrySynchronization (host, not rebuilt): the form in which registry entries go to the client.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class RegistrySynchronization {
    private RegistrySynchronization() {
    }

    /** One entry: its id and its encoded value, or no value when the client is to take it from what it already has. */
    public record PackedRegistryEntry(ResourceLocation id, Optional<Tag> data) {
    }
}
