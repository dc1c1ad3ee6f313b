/*
 * Keeps one objective translation key and the time it was last renewed in static state, and draws
 * that key as a wrapped text box on the left of the screen. update and clear write the shared
 * fields, and render reads them every frame. render draws nothing when there is no player or
 * level, the GUI is hidden, the player is spectating, the key is blank, or the heartbeat check
 * fails.
 */
package de.welmevo.story.client;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Bounded heads-up display for the current objective. The server renews a
 * compact translation key, and the overlay lapses once that heartbeat stops.
 */
public final class ObjectiveOverlay {
    private static String translationKey = "";
    private static long lastHeartbeat;

    public static void update(final String key) {
        // A null key is stored as an empty string, so render's isBlank test hides the box instead
        // of failing.
        translationKey = key == null ? "" : key;
        lastHeartbeat = System.currentTimeMillis();
    }

    public static boolean hasRecentHeartbeat() {
        return ClientRuntimeHeartbeatPolicy.isActive(System.currentTimeMillis(), lastHeartbeat);
    }

    public static void clear() {
        translationKey = "";
        // The empty key alone is enough to keep render from drawing, whatever the heartbeat check
        // says.
        lastHeartbeat = 0L;
    }

    public static void render(final GuiGraphics graphics, final DeltaTracker deltaTracker) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui
                || minecraft.player.isSpectator() || translationKey.isBlank()
                || !hasRecentHeartbeat()) {
            return;
        }
        final Font font = minecraft.font;
        // The box is a third of the GUI width, clamped to 120..220. A width of 480 gives 160, and
        // 900 gives 300, clamped to 220. Text wraps 16 px narrower to leave room for padding.
        final int maximumWidth = Math.min(220, Math.max(120, graphics.guiWidth() / 3));
        final List<FormattedCharSequence> lines = font.split(
                Component.translatable(translationKey), maximumWidth - 16);
        final Component heading = Component.translatable("hud.welmevo_story.objective");
        int contentWidth = font.width(heading);
        for (final FormattedCharSequence line : lines) {
            contentWidth = Math.max(contentWidth, font.width(line));
        }
        // The box shrinks to the widest of the heading and the wrapped lines, plus 16 px of
        // padding.
        final int boxWidth = contentWidth + 16;
        // Allows 18 px for the heading, lineHeight+2 per line and 6 px at the bottom. With
        // lineHeight 9 and two lines this is 18+22+6=46.
        final int boxHeight = 18 + lines.size() * (font.lineHeight + 2) + 6;
        final int left = 8;
        final int right = left + boxWidth;
        // Sits a fifth of the way down the GUI, clamped to 36..200 px.
        final int top = Math.min(200, Math.max(36, graphics.guiHeight() / 5));

        graphics.fill(left, top, right, top + boxHeight, 0xB0100D0B);
        // The 2 px accent stripe is drawn after the background so it stays visible on top.
        graphics.fill(left, top, left + 2, top + boxHeight, 0xFFB68A3C);
        graphics.drawString(font, heading, left + 9, top + 6, 0xFFFFD27A, true);
        int textY = top + 19;
        for (final FormattedCharSequence line : lines) {
            graphics.drawString(font, line, left + 9, textY, 0xFFF1EADB, true);
            textY += font.lineHeight + 2;
        }
    }

    private ObjectiveOverlay() {
    }
}
