/*
 * Registers every story payload with NeoForge's payload registrar when the payload handler event
 * fires. Client-bound payloads are handed straight to static bridge classes, whose receivers the
 * client side installs, and the shown bridges drop payloads while no receiver is set. Server-bound
 * payloads queue their work with enqueueWork and call the server-side story logic with the sending
 * player. register must run during RegisterPayloadHandlersEvent, before any of these payloads are
 * sent.
 */
package de.welmevo.story.network;

import de.welmevo.story.client.ChurchReliefScreenBridge;
import de.welmevo.story.command.StoryCommands;
import de.welmevo.story.dialog.DialogZeroManager;
import de.welmevo.story.dialog.SanatoriumCaptureData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class StoryNetwork {

    private StoryNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar version string is compared between the two sides during connection
        // negotiation, so it should change whenever any codec registered below changes its wire
        // format.
        PayloadRegistrar registrar = event.registrar("5");
        // Each client-bound handler ignores the context and only forwards the payload, leaving any
        // threading or client-only work to the receiver installed on the bridge.
        registrar.playToClient(DialogSubtitlePayload.TYPE, DialogSubtitlePayload.STREAM_CODEC,
                (payload, context) -> DialogSubtitleBridge.accept(payload));
        registrar.playToClient(ScreenFadePayload.TYPE, ScreenFadePayload.STREAM_CODEC,
                (payload, context) -> ScreenFadeBridge.accept(payload));
        registrar.playToClient(ChurchHorrorPayload.TYPE, ChurchHorrorPayload.STREAM_CODEC,
                (payload, context) -> ChurchHorrorBridge.accept(payload));
        registrar.playToClient(ChurchSkyPayload.TYPE, ChurchSkyPayload.STREAM_CODEC,
                (payload, context) -> ChurchSkyBridge.accept(payload));
        registrar.playToClient(RoadHorrorPayload.TYPE, RoadHorrorPayload.STREAM_CODEC,
                (payload, context) -> RoadHorrorBridge.accept(payload));
        registrar.playToClient(HorrorDirectorPayload.TYPE, HorrorDirectorPayload.STREAM_CODEC,
                (payload, context) -> HorrorDirectorBridge.accept(payload));
        registrar.playToClient(HorrorEventPayload.TYPE, HorrorEventPayload.STREAM_CODEC,
                (payload, context) -> HorrorEventBridge.accept(payload));
        registrar.playToClient(CemeteryApparitionPayload.TYPE, CemeteryApparitionPayload.STREAM_CODEC,
                (payload, context) -> CemeteryApparitionBridge.accept(payload));
        registrar.playToClient(EndCreditsPayload.TYPE, EndCreditsPayload.STREAM_CODEC,
                (payload, context) -> EndCreditsBridge.accept(payload));
        // Only the anchor position reaches the screen bridge; any other fields of this payload are
        // dropped here.
        registrar.playToClient(ChurchReliefOpenPayload.TYPE, ChurchReliefOpenPayload.STREAM_CODEC,
                (payload, context) -> ChurchReliefScreenBridge.open(payload.anchor()));
        registrar.playToClient(DialogZeroStartMenuPayload.TYPE, DialogZeroStartMenuPayload.STREAM_CODEC,
                (payload, context) -> DialogZeroStartMenuBridge.accept(payload));
        registrar.playToClient(PerspectiveLockPayload.TYPE, PerspectiveLockPayload.STREAM_CODEC,
                (payload, context) -> PerspectiveLockBridge.accept(payload));
        registrar.playToClient(ObjectivePayload.TYPE, ObjectivePayload.STREAM_CODEC,
                (payload, context) -> ObjectiveBridge.accept(payload));
        registrar.playToClient(DocumentCollectionPayload.TYPE, DocumentCollectionPayload.STREAM_CODEC,
                (payload, context) -> DocumentCollectionBridge.open(payload));
        registrar.playToClient(RestraintPuzzleOpenPayload.TYPE, RestraintPuzzleOpenPayload.STREAM_CODEC,
                (payload, context) -> RestraintPuzzleBridge.open(payload));
        // Server-bound handlers defer their work with enqueueWork so it runs on the server thread,
        // and the ServerPlayer cast relies on these payloads only arriving from a client
        // connection on the server.
        registrar.playToServer(DialogZeroStartNowPayload.TYPE, DialogZeroStartNowPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        DialogZeroManager.startWaitingTeam((ServerPlayer) context.player())));
        // The whole payload is passed on, so validating the action code and positions is left to
        // handlePuzzleAction.
        registrar.playToServer(PuzzleActionPayload.TYPE, PuzzleActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        StoryCommands.handlePuzzleAction((ServerPlayer) context.player(), payload)));
        // The bed and answer are unpacked here, so submitPuzzle never sees the payload record
        // itself.
        registrar.playToServer(RestraintPuzzleSubmitPayload.TYPE, RestraintPuzzleSubmitPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        SanatoriumCaptureData.submitPuzzle((ServerPlayer) context.player(), payload.bed(), payload.answer())));
    }
}
