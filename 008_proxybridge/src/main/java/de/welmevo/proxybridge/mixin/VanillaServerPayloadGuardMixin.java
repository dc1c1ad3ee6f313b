/*
 * Filters the custom payloads the client sends on connections whose type is other. Before send
 * runs, a payload whose id lies outside the minecraft namespace and has no channel registered for
 * this listener is dropped by cancelling the call. Payloads in the minecraft namespace and all
 * other packets pass through.
 */
package de.welmevo.proxybridge.mixin;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientCommonPacketListenerImpl.class)
public abstract class VanillaServerPayloadGuardMixin {

    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;)V", at = @At("HEAD"), cancellable = true)
    private void welmevo$dropUnnegotiatedModPayloadOnVanillaBackend(Packet<?> packet, CallbackInfo callback) {
        ClientCommonPacketListenerImpl listener = (ClientCommonPacketListenerImpl) (Object) this;
        // Connections not of type other are never filtered.
        if (!listener.getConnectionType().isOther()) {
            return;
        }

        if (packet instanceof ServerboundCustomPayloadPacket customPayload) {
            ResourceLocation payloadId = customPayload.payload().type().id();
            // For example, a minecraft:brand payload always passes, while a payload in any other
            // namespace passes only if NetworkRegistry reports its channel for this listener.
            if (!"minecraft".equals(payloadId.getNamespace())
                    && !NetworkRegistry.hasChannel(listener, payloadId)) {
                callback.cancel();
            }
        }
    }
}
