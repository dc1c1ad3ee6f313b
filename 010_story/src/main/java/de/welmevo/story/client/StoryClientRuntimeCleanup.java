/*
 * Watches the objective heartbeat each tick and, when it lapses, resets all client story state
 * once: overlays, effects, perspective lock, story screens and dialogue voice lines.
 */
package de.welmevo.story.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class StoryClientRuntimeCleanup {
    /**
     * Heartbeat state from the previous tick; it starts false, so nothing is cleared before the
     * first heartbeat.
     */
    private static boolean wasActive;

    public static void onClientTick(ClientTickEvent.Post event) {
        boolean active = ObjectiveOverlay.hasRecentHeartbeat();
        // Only the active-to-inactive edge triggers clear, so cleanup runs once per lapse rather
        // than on every idle tick.
        if (wasActive && !active) {
            clear();
        }
        wasActive = active;
    }

    private static void clear() {
        Minecraft minecraft = Minecraft.getInstance();
        AdaptiveDialogSubtitles.clear();
        ScreenFadeOverlay.clear();
        ChurchHorrorAmbience.setActive(false);
        ChurchRedSkyEffect.setActive(false);
        RoadHorrorEffects.setActive(false);
        RoadHorrorEffects.setDirectorState(false, 0, false, 0);
        CutscenePerspectiveLock.setLocked(false);
        ObjectiveOverlay.clear();
        // Only these two story screens are closed; any other open screen is left as it is.
        if (minecraft.screen instanceof DialogZeroStartScreen
                || minecraft.screen instanceof RestraintPuzzleScreen) {
            minecraft.setScreen(null);
        }
        // Stops each listed dialogue line by its story-namespaced id in the voice category only.
        for (String sound : new String[]{
                "dialog0_intro", "dialog1_logic", "dialog1_knocks", "dialog3", "dialog4"
        }) {
            minecraft.getSoundManager().stop(ResourceLocation.fromNamespaceAndPath(
                    "welmevo_story", sound), SoundSource.VOICE);
        }
    }

    private StoryClientRuntimeCleanup() {}
}
