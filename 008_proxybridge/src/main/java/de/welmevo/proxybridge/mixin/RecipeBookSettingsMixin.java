/*
 * Adjusts RecipeBookSettings for connections whose type is other. When settings are read from such
 * a connection's buffer, only the vanilla book types are read instead of NeoForge's filtered list.
 * After every construction from a map, each book type missing from the map gets the entry a fresh
 * default instance holds, read through RecipeBookSettingsAccessor. A thread-local flag keeps that
 * default construction from running the fill again.
 */
package de.welmevo.proxybridge.mixin;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.world.inventory.RecipeBookType;
import net.neoforged.neoforge.common.CommonHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RecipeBookSettings.class)
public abstract class RecipeBookSettingsMixin {

    // Guards against re-entry, since building the defaults runs this constructor again.
    private static final ThreadLocal<Boolean> WELMEVO_CREATING_DEFAULTS = ThreadLocal.withInitial(() -> false);

    /**
     * Shadowed so the injected constructor code can write into this instance's own map.
     */
    @Shadow @Final private Map<?, ?> states;

    @Redirect(
            method = "read(Lnet/minecraft/network/FriendlyByteBuf;)Lnet/minecraft/stats/RecipeBookSettings;",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/common/CommonHooks;getFilteredRecipeBookTypeValues()[Lnet/minecraft/world/inventory/RecipeBookType;",
                    remap = false))
    private static RecipeBookType[] welmevo$usePacketConnectionForRecipeBookTypes(FriendlyByteBuf buffer) {
        // Only a RegistryFriendlyByteBuf carries a connection type, so any other buffer, or a
        // connection not of type other, keeps NeoForge's filtered list.
        if (buffer instanceof RegistryFriendlyByteBuf registryBuffer && registryBuffer.getConnectionType().isOther()) {
            RecipeBookType[] values = RecipeBookType.values();
            int vanillaCount = RecipeBookType.getExtensionInfo().vanillaCount();
            // Takes the first vanillaCount constants; min caps the count at the array length, so
            // for example a count of 5 on 4 values gives all 4 entries.
            return Arrays.copyOfRange(values, 0, Math.min(vanillaCount, values.length));
        }
        return CommonHooks.getFilteredRecipeBookTypeValues();
    }

    @Inject(method = "<init>(Ljava/util/Map;)V", at = @At("RETURN"))
    private void welmevo$addDefaultsForMissingModdedBookTypes(Map<?, ?> incomingStates, CallbackInfo callback) {
        // True only while this thread is inside the default construction below, so the nested
        // constructor call returns at once.
        if (WELMEVO_CREATING_DEFAULTS.get()) {
            return;
        }

        WELMEVO_CREATING_DEFAULTS.set(true);
        try {
            RecipeBookSettings defaults = new RecipeBookSettings();
            Map defaultStates = ((RecipeBookSettingsAccessor) (Object) defaults).welmevo$getStates();
            Map targetStates = this.states;
            // putIfAbsent keeps every entry that came in with the map and only adds missing types.
            // The maps are raw because their key and value types are wildcards here.
            for (RecipeBookType type : RecipeBookType.values()) {
                targetStates.putIfAbsent(type, defaultStates.get(type));
            }
        } finally {
            // remove resets the flag even when construction throws, so later constructions on this
            // thread fill defaults again.
            WELMEVO_CREATING_DEFAULTS.remove();
        }
    }
}
