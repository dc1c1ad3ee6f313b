/*
 * Fades the fog colour toward a dark red while a static flag is on. Each client tick moves
 * strength one step toward 1 or 0, and the fog-colour handler blends by that strength. setActive
 * only changes the target, so the visible change follows gradually.
 */
package de.welmevo.story.client;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class ChurchRedSkyEffect {
    private static boolean active;
    private static float strength;

    public static void setActive(boolean nextActive) {
        active = nextActive;
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        float target = active ? 1.0F : 0.0F;
        // Fading in takes 40 ticks (1/0.025), while fading out takes 25 ticks (1/0.040).
        float transition = active ? 0.025F : 0.040F;
        if (strength < target) {
            strength = Math.min(target, strength + transition);
        } else if (strength > target) {
            strength = Math.max(target, strength - transition);
        }
    }

    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Below this threshold the fog colour is left untouched.
        if (strength <= 0.001F) {
            return;
        }

        // The blend is capped at 82%, so at full strength red becomes 0.18 of the original plus
        // 0.82 × 0.34.
        float mix = 0.82F * strength;
        event.setRed(lerp(event.getRed(), 0.34F, mix));
        event.setGreen(lerp(event.getGreen(), 0.012F, mix));
        event.setBlue(lerp(event.getBlue(), 0.018F, mix));
    }

    private static float lerp(float from, float to, float amount) {
        return from + (to - from) * amount;
    }

    private ChurchRedSkyEffect() {
    }
}
