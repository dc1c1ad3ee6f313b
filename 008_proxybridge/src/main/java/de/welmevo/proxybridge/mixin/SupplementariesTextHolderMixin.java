/*
 * Changes a lambda in the text holder class so that, when the class checked by detectMagma can be
 * found, the lambda returns the received message unchanged and its own body does not run. The
 * check runs once, when this class loads, and its result is kept in a static flag.
 */
package de.welmevo.proxybridge.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mehvahdjukaar.supplementaries.common.block.TextHolder", remap = false)
public abstract class SupplementariesTextHolderMixin {

    private static final boolean WELMEVO_PROXY_BRIDGE$IS_MAGMA = detectMagma();

    @Inject(
            method = "lambda$decodeMessage$5",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void welmevoProxyBridge$keepWaySignTextOnMagma(
            BlockPos pos,
            Component message,
            CallbackInfoReturnable<Component> callback) {
        // Without that class the callback is left alone and the original lambda runs as normal.
        if (WELMEVO_PROXY_BRIDGE$IS_MAGMA) {
            callback.setReturnValue(message);
        }
    }

    private static boolean detectMagma() {
        try {
            // The false argument loads the class without initialising it, since only its presence
            // matters.
            Class.forName("org.magmafoundation.magma.neoforge.NeoInject", false,
                    SupplementariesTextHolderMixin.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
