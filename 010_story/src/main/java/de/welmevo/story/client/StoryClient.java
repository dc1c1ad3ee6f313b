/*
 * Wires up the client side of the story content. During client setup, it hands each network bridge
 * a callback that opens a screen or drives an overlay or effect, and it attaches tick, fog, render
 * and key listeners to the game event bus. Separate mod-bus handlers register three HUD layers,
 * the pursuer entity renderer and that entity's model layer definition.
 */
package de.welmevo.story.client;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.network.CemeteryApparitionBridge;
import de.welmevo.story.network.ChurchHorrorBridge;
import de.welmevo.story.network.ChurchSkyBridge;
import de.welmevo.story.network.DialogSubtitleBridge;
import de.welmevo.story.network.DialogZeroStartMenuBridge;
import de.welmevo.story.network.DocumentCollectionBridge;
import de.welmevo.story.network.EndCreditsBridge;
import de.welmevo.story.network.HorrorDirectorBridge;
import de.welmevo.story.network.HorrorEventBridge;
import de.welmevo.story.network.ObjectiveBridge;
import de.welmevo.story.network.PerspectiveLockBridge;
import de.welmevo.story.network.RestraintPuzzleBridge;
import de.welmevo.story.network.RoadHorrorBridge;
import de.welmevo.story.network.ScreenFadeBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "welmevo_story", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class StoryClient {
    /**
     * Identifies the pursuer's body model layer; the definition registered under this key in
     * registerLayerDefinitions is what the layer lookup finds.
     */
    public static final ModelLayerLocation PURSUER_MODEL_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("welmevo_story", "sanatorium_pursuer"),
            "main"
    );

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork defers this block until after parallel mod setup and runs it on the main
        // thread, so the bridge fields and listener registrations are set there.
        event.enqueueWork(() -> {
            // The openers down to ChurchReliefScreenBridge call setScreen directly, while the
            // later callbacks wrap their work in Minecraft.execute, which queues it onto the
            // client thread.
            SafeScreenBridge.setOpener(mode -> Minecraft.getInstance().setScreen(new SafeCodeScreen(mode)));
            DocumentScreenBridge.setOpener((documentId, lineCount) -> Minecraft.getInstance()
                    .setScreen(new DocumentScreen(documentId, lineCount)));
            StationMapScreenBridge.setOpener(() -> Minecraft.getInstance().setScreen(new StationMapScreen()));
            RoutePuzzleScreenBridge.setOpener(anchor -> Minecraft.getInstance()
                    .setScreen(new RoutePuzzleScreen(anchor)));
            ChurchReliefScreenBridge.setOpener(anchor -> Minecraft.getInstance()
                    .setScreen(new ChurchReliefScreen(anchor)));
            DialogSubtitleBridge.setReceiver((key, duration) -> Minecraft.getInstance()
                    .execute(() -> AdaptiveDialogSubtitles.show(key, duration)));
            // Plain method references run on whichever thread the bridge calls them from.
            ScreenFadeBridge.setReceiver(ScreenFadeOverlay::start);
            ChurchHorrorBridge.setReceiver(ChurchHorrorAmbience::setActive);
            ChurchSkyBridge.setReceiver(ChurchRedSkyEffect::setActive);
            RoadHorrorBridge.setReceiver(RoadHorrorEffects::setActive);
            // The director payload is unpacked into the active flag, intensity, indoors flag and
            // phase that RoadHorrorEffects keeps.
            HorrorDirectorBridge.setReceiver(payload -> RoadHorrorEffects.setDirectorState(
                    payload.active(), payload.intensity(), payload.indoors(), payload.phase()));
            HorrorEventBridge.setReceiver(payload -> RoadHorrorEffects.triggerDirectedEvent(
                    payload.eventId(), payload.seed()));
            CemeteryApparitionBridge.setReceiver(payload -> RoadHorrorEffects.triggerCemetery(
                    payload.x(), payload.y(), payload.z(), payload.direction()));
            DialogZeroStartMenuBridge.setReceiver(payload -> Minecraft.getInstance().execute(() -> {
                // A close message only closes the screen when it is the start screen, so a
                // different screen the player has open stays up.
                if (!payload.open()) {
                    if (Minecraft.getInstance().screen instanceof DialogZeroStartScreen) {
                        Minecraft.getInstance().setScreen(null);
                    }
                    return;
                }
                var screen = Minecraft.getInstance().screen;
                // While the start screen is already showing, each countdown payload updates it in
                // place instead of building a new screen.
                if (screen instanceof DialogZeroStartScreen current) {
                    current.update(payload.secondsRemaining(), payload.waitingPlayers());
                } else {
                    Minecraft.getInstance().setScreen(new DialogZeroStartScreen(
                            payload.secondsRemaining(), payload.waitingPlayers()));
                }
            }));
            PerspectiveLockBridge.setReceiver(locked -> Minecraft.getInstance()
                    .execute(() -> CutscenePerspectiveLock.setLocked(locked)));
            ObjectiveBridge.setReceiver(key -> Minecraft.getInstance()
                    .execute(() -> ObjectiveOverlay.update(key)));
            DocumentCollectionBridge.setOpener(documents -> Minecraft.getInstance()
                    .execute(() -> Minecraft.getInstance().setScreen(new DocumentCollectionScreen(documents))));
            RestraintPuzzleBridge.setOpener(state -> Minecraft.getInstance()
                    .execute(() -> Minecraft.getInstance().setScreen(new RestraintPuzzleScreen(
                            state.bed(), state.sequence(), state.variant()))));
            // These listeners go on the game bus, not the mod bus this class is subscribed to; the
            // event type each one handles is taken from its method parameter.
            NeoForge.EVENT_BUS.addListener(ChurchRedSkyEffect::onClientTick);
            NeoForge.EVENT_BUS.addListener(ChurchRedSkyEffect::onFogColor);
            NeoForge.EVENT_BUS.addListener(RoadHorrorEffects::onClientTick);
            NeoForge.EVENT_BUS.addListener(RoadHorrorEffects::onRenderLevel);
            NeoForge.EVENT_BUS.addListener(CutscenePerspectiveLock::onClientTick);
            NeoForge.EVENT_BUS.addListener(CutscenePerspectiveLock::onKeyInput);
            // The cleanup listener compares heartbeat state across ticks, so it must see every
            // client tick.
            NeoForge.EVENT_BUS.addListener(StoryClientRuntimeCleanup::onClientTick);
            EndCreditsBridge.setOpener(() -> Minecraft.getInstance().setScreen(new WelmevoCreditsScreen()));
        });
    }

    /**
     * Each registerAboveAll adds to the top, so subtitles draw first, then the fade, and the
     * objective overlay last, over both.
     */
    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(
                "welmevo_story",
                "dialog_subtitles"
        ), AdaptiveDialogSubtitles::render);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(
                "welmevo_story",
                "screen_fade"
        ), ScreenFadeOverlay::render);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(
                "welmevo_story",
                "current_objective"
        ), ObjectiveOverlay::render);
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The entity type is already registered when this event fires, so get() resolves here.
        event.registerEntityRenderer(StoryContent.SANATORIUM_PURSUER.get(), SanatoriumPursuerRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(PURSUER_MODEL_LAYER, SanatoriumPursuerModel::createBodyLayer);
    }

    private StoryClient() {}
}
