/*
 * Registers the four custom payloads with NeoForge under protocol version "3". The shipment list
 * goes from server to client and is handed to SpeditionClient.accept. The other three go from
 * client to server, and each queues work that calls into WelmevoSpedition with the sending player.
 */
package de.welmevo.spedition.network;

import de.welmevo.spedition.WelmevoSpedition;
import de.welmevo.spedition.client.SpeditionClient;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SpeditionNetwork {
    private SpeditionNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() lets the channel be missing on the other side, so a peer without these
        // payloads can still connect.
        PayloadRegistrar registrar = event.registrar("3").optional();
        registrar.playToClient(
                ShipmentListPayload.TYPE,
                ShipmentListPayload.STREAM_CODEC,
                (payload, context) -> SpeditionClient.accept(payload)
        );
        registrar.playToServer(
                ClaimShipmentPayload.TYPE,
                ClaimShipmentPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> WelmevoSpedition.claim((ServerPlayer) context.player(), payload.shipmentId()))
        );
        registrar.playToServer(
                RefreshShipmentsPayload.TYPE,
                RefreshShipmentsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> WelmevoSpedition.sendPending((ServerPlayer) context.player(), ""))
        );
        registrar.playToServer(
                SendObolusPayload.TYPE,
                SendObolusPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> WelmevoSpedition.sendOboli((ServerPlayer) context.player(), payload.amount()))
        );
    }
}
