/*
 * start records a mode and a wall-clock start time, and render, called each frame, turns the
 * elapsed milliseconds into the opacity of a full-screen black fill. Mode 1 fades to black and
 * stays black until clear or another start; mode 2 fades back from black and then turns itself
 * off.
 */
package de.welmevo.story.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** Client-side timed fade to black (mode 1) or back from black (mode 2). */
public final class ScreenFadeOverlay {
    private static long startedAt;
    private static long duration;
    private static int mode;

    public static void start(int newMode, int durationTicks) {
        mode = newMode;
        // Converts ticks to milliseconds at 50 ms per tick, with at least one tick so progress
        // never divides by zero; 40 ticks become 2000 ms.
        duration = Math.max(1, durationTicks) * 50L;
        startedAt = System.currentTimeMillis();
    }

    public static void clear() {
        mode = 0;
        duration = 0L;
        startedAt = 0L;
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (mode == 0) {
            return;
        }
        // At 1000 ms into a 2000 ms fade, progress is 0.5, which gives alpha 127 in either
        // direction.
        double progress = Mth.clamp((System.currentTimeMillis() - startedAt) / (double) duration, 0.0D, 1.0D);
        int alpha = (int) (255.0D * (mode == 1 ? progress : 1.0D - progress));
        if (alpha > 0) {
            // Shifting the alpha into the top byte with zero RGB gives black; alpha 255 becomes
            // 0xFF000000.
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha << 24);
        }
        // Only mode 2 ends itself; mode 1 keeps drawing full black once progress reaches 1.
        if (progress >= 1.0D && mode == 2) {
            mode = 0;
        }
    }

    private ScreenFadeOverlay() {
    }
}
