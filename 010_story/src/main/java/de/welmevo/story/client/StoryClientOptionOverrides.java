/*
 * Reports story gameplay as active only while a client level is loaded and the objective overlay
 * has a recent heartbeat.
 */
package de.welmevo.story.client;

import net.minecraft.client.Minecraft;

public final class StoryClientOptionOverrides {
    public static boolean isGameplayActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.level != null && ObjectiveOverlay.hasRecentHeartbeat();
    }

    private StoryClientOptionOverrides() {
    }
}
