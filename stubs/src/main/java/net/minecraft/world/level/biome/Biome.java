// Stand-in for Minecraft's Biome (host, not rebuilt): a biome as a registry entry (its climate, colours and features are
// data the stand-in does not keep). CODEC reads a biome by id from the biome registry.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    public static final Codec<Holder<Biome>> CODEC = Codec.STRING.flatXmap(
        id -> {
            ResourceLocation location = ResourceLocation.tryParse(id);
            return BuiltInRegistries.registry(Registries.BIOME).getHolder(location)
                .<DataResult<Holder<Biome>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown registry key in minecraft:worldgen/biome: " + id));
        },
        holder -> holder instanceof Holder.Reference<Biome> reference
            ? DataResult.success(reference.key().location().toString())
            : DataResult.error(() -> "Unregistered biome " + holder));
}
