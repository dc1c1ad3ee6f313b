/*
 * Registers the ferryman packets and handles opening and paying on the server. An open request
 * gets a reply saying whether the player holds an obolus. A pay request is checked for range and
 * obolus, then an asynchronous unlock in the access database decides the outcome, with the
 * player's UUID held in a pending set until it answers. On success the server plays a sound, tells
 * the client to depart and sends a binary travel frame.
 */
package de.welmevo.ferryman.network;

import de.welmevo.ferryman.FerrymanContent;
import de.welmevo.ferryman.access.FerrymanAccessDatabase;
import de.welmevo.ferryman.client.FerrymanClientBridge;
import de.welmevo.ferryman.entity.FerrymanEntity;
import de.welmevo.ferryman.entity.FerrymanPayment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class FerrymanNetwork {
    /**
     * Players with an unlock in flight, added in pay and removed in finishPayment, so a new
     * payment is accepted only after the previous one has been answered.
     */
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(OpenFerrymanPayload.TYPE, OpenFerrymanPayload.STREAM_CODEC,
                (payload, context) -> FerrymanClientBridge.open(payload));
        registrar.playToClient(DepartPayload.TYPE, DepartPayload.STREAM_CODEC,
                (payload, context) -> FerrymanClientBridge.depart());
        registrar.playToClient(PaymentRejectedPayload.TYPE, PaymentRejectedPayload.STREAM_CODEC,
                (payload, context) -> FerrymanClientBridge.rejected());
        // The client ignores frames on this channel; registering it is what lets the server send
        // the travel request.
        registrar.playToClient(BungeeCordPayload.TYPE, BungeeCordPayload.STREAM_CODEC,
                (payload, context) -> {});
        registrar.playToServer(PayFerrymanPayload.TYPE, PayFerrymanPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> pay(payload, (ServerPlayer) context.player())));
        registrar.playToServer(RequestOpenFerrymanPayload.TYPE, RequestOpenFerrymanPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> open(payload, (ServerPlayer) context.player())));
    }

    private static void open(RequestOpenFerrymanPayload payload, ServerPlayer player) {
        Entity target = player.level().getEntity(payload.entityId());
        // 49.0 is 7 squared: a player 8 blocks away gives 64, and the request is dropped with no
        // reply.
        if (!(target instanceof FerrymanEntity ferryman) || player.distanceToSqr(ferryman) > 49.0D) return;
        contextReply(player, new OpenFerrymanPayload(ferryman.getId(), FerrymanPayment.hasObolus(player)));
    }

    private static void pay(PayFerrymanPayload payload, ServerPlayer player) {
        Entity target = player.level().getEntity(payload.entityId());
        if (!(target instanceof FerrymanEntity ferryman) || player.distanceToSqr(ferryman) > 49.0D) {
            player.displayClientMessage(Component.translatable("message.blackstone_ferryman.too_far"), true);
            return;
        }
        if (!FerrymanPayment.hasObolus(player)) {
            player.displayClientMessage(Component.translatable("message.blackstone_ferryman.no_obolus"), true);
            contextReply(player, new PaymentRejectedPayload());
            return;
        }
        // A second pay packet that arrives before finishPayment runs finds the UUID already
        // present and is dropped without a message.
        if (!PENDING.add(player.getUUID())) return;
        FerrymanAccessDatabase.get().unlock(player.getUUID())
                .whenComplete((unlock, error) -> player.getServer().execute(() ->
                        finishPayment(player, ferryman, unlock, error)));
    }

    private static void finishPayment(
            ServerPlayer player, FerrymanEntity ferryman, FerrymanAccessDatabase.Unlock unlock, Throwable error
    ) {
        // Cleared first, so every exit below, failures included, lets the player pay again.
        PENDING.remove(player.getUUID());
        // An error, a null unlock or a FAILED result rejects the payment before any obolus is
        // taken.
        if (error != null || unlock == null || unlock.result() == FerrymanAccessDatabase.Result.FAILED) {
            player.displayClientMessage(Component.literal("§cDer Übergang antwortet nicht. Dein Obolus bleibt erhalten."), true);
            contextReply(player, new PaymentRejectedPayload());
            return;
        }
        // Only an UNLOCKED result costs an obolus; any other result that is not FAILED skips
        // consumption and still departs. If the coin cannot be taken, compensate gets the unlock's
        // generation.
        if (unlock.result() == FerrymanAccessDatabase.Result.UNLOCKED
                && !FerrymanPayment.consumeObolus(player)) {
            FerrymanAccessDatabase.get().compensate(player.getUUID(), unlock.generation());
            player.displayClientMessage(
                    Component.literal("§cDer Obolus konnte nicht entnommen werden. Die Sperre bleibt bestehen."), true);
            contextReply(player, new PaymentRejectedPayload());
            return;
        }

        player.level().playSound(
                null, ferryman.blockPosition(), FerrymanContent.ACCEPT.get(), SoundSource.VOICE, 1.35F, 0.78F
        );
        player.gameEvent(GameEvent.CONTAINER_CLOSE);
        contextReply(player, new DepartPayload());
        sendTravelRequest(player);
    }

    private static void sendTravelRequest(ServerPlayer player) {
        String requestId = UUID.randomUUID().toString();
        // Frame layout: a writeUTF tag (2-byte length, then bytes), a 4-byte big-endian int 1,
        // then a 36-character UUID string that takes 38 bytes.
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             DataOutputStream output = new DataOutputStream(bytes)) {
            output.writeUTF("WelmevoTravel");
            output.writeInt(1);
            output.writeUTF(requestId);
            output.flush();
            contextReply(player, new BungeeCordPayload(bytes.toByteArray()));
        } catch (IOException exception) {
            player.displayClientMessage(Component.literal(
                    "§cDie Überfahrt wurde freigeschaltet, aber die Reise konnte nicht beginnen. Nutze /reise."), true);
        }
    }

    private static void contextReply(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    private FerrymanNetwork() {
    }
}
