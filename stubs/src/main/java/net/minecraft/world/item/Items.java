// Stand-in for Minecraft's Items (host, not rebuilt): the vanilla items the parts name, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only five items are registered here, unlike Minecraft, whose Items class registers every vanilla
 * item.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item(new Item.Properties().stacksTo(1)));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));

    private Items() {
    }

    /** Loads this class, registering its items. */
    public static void bootstrap() {
    }

    private static Item register(String name, Item item) {
        MappedRegistry<Item> registry = BuiltInRegistries.registry(Registries.ITEM);
        registry.add(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
