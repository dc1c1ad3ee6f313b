/*
 * Holds one translated subtitle in static state and draws it centred near the bottom of the HUD
 * until a real-time deadline passes. show sets the text and the deadline, and clear resets both.
 * render clears them once the deadline has passed or the text is empty; otherwise it wraps, scales
 * and paints the lines over dark backing boxes.
 */
package de.welmevo.story.client;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class AdaptiveDialogSubtitles {
    private static Component text = Component.empty();
    private static long expiresAt;

    public static void show(String translationKey, int visibleTicks) {
        if (translationKey.isEmpty() || visibleTicks <= 0) {
            clear();
            return;
        }
        text = Component.translatable(translationKey);
        // Each tick counts as 50 ms (20 per second), so 40 ticks keep the text for 2000 ms of
        // wall-clock time, whatever the game's tick rate.
        expiresAt = System.currentTimeMillis() + visibleTicks * 50L;
    }

    public static void clear() {
        text = Component.empty();
        expiresAt = 0L;
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // Expiry is checked before the hideGui test, so hiding the GUI does not extend the
        // subtitle's lifetime.
        if (text.getString().isEmpty() || System.currentTimeMillis() >= expiresAt) {
            clear();
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui) {
            return;
        }

        Font font = minecraft.font;
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // Scale follows GUI width relative to 640. A width of 320 gives 0.5, which is clamped up
        // to 0.82; a width of 1000 gives 1.5625, which is clamped down to 1.28.
        float scale = Mth.clamp(width / 640.0F, 0.82F, 1.28F);
        // Wrap width is 78% of the screen in scaled units, never below 180. For example, width 640
        // at scale 1.0 gives 499.
        int maxWidth = Math.max(180, (int) (width * 0.78F / scale));
        List<FormattedCharSequence> lines = font.split(text, maxWidth);
        int lineHeight = font.lineHeight + 3;
        int totalHeight = lines.size() * lineHeight;

        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1.0F);
        int scaledWidth = (int) (width / scale);
        int scaledHeight = (int) (height / scale);
        // The bottom margin is at least 42 scaled units, or 10.5% of the height if that is larger.
        // The block is raised by its full height so the last line ends above the margin.
        int y = scaledHeight - Math.max(42, (int) (height * 0.105F / scale)) - totalHeight;
        for (FormattedCharSequence line : lines) {
            int lineWidth = font.width(line);
            int x = (scaledWidth - lineWidth) / 2;
            graphics.fill(x - 5, y - 2, x + lineWidth + 5, y + font.lineHeight + 2, 0x98000000);
            graphics.drawString(font, line, x, y, 0xFFFFFFFF, true);
            y += lineHeight;
        }
        graphics.pose().popPose();
    }

    private AdaptiveDialogSubtitles() {
    }
}
