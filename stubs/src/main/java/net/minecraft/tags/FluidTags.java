// Stand-in for Minecraft's FluidTags (host, not rebuilt): the vanilla fluid tags the parts ask about.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("water")).add(Fluids.WATER);

    private FluidTags() {
    }
}
