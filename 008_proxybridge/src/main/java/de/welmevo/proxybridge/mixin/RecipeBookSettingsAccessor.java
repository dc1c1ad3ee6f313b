/*
 * Exposes the private states map of RecipeBookSettings so other mixins can read the per-type
 * entries of any settings instance.
 */
package de.welmevo.proxybridge.mixin;

import java.util.Map;

import net.minecraft.stats.RecipeBookSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RecipeBookSettings.class)
public interface RecipeBookSettingsAccessor {

    @Accessor("states")
    Map<?, ?> welmevo$getStates();
}
