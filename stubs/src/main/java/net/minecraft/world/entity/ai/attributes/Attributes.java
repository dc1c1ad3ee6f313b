// Stand-in for Minecraft's Attributes (host, not rebuilt): the vanilla attributes the parts name, registered by id.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers plain attributes with only a default, whereas Minecraft's are ranged attributes that
 * clamp values between a minimum and maximum.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0D);
    public static final Holder<Attribute> FOLLOW_RANGE = register("generic.follow_range", 32.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7D);
    public static final Holder<Attribute> ARMOR = register("generic.armor", 0.0D);

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, double defaultValue) {
        MappedRegistry<Attribute> registry = BuiltInRegistries.registry(Registries.ATTRIBUTE);
        return registry.add(ResourceLocation.withDefaultNamespace(name), new Attribute("attribute.name." + name, defaultValue));
    }
}
