// Stand-in for Minecraft's LayeredDraw (host, not rebuilt): the HUD's layers, drawn one over the other.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
