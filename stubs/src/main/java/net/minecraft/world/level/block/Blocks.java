// Stand-in for Minecraft's Blocks (host, not rebuilt): the vanilla blocks the parts name, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    /** Loads this class, registering its blocks. */
    public static void bootstrap() {
    }

    private static Block register(String name, Block block) {
        MappedRegistry<Block> registry = BuiltInRegistries.registry(Registries.BLOCK);
        registry.add(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
