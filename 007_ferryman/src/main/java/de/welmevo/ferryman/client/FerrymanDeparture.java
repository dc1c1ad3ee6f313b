/*
 * Runs the client departure sequence on one static tick counter. begin closes any screen, plays
 * two sounds and sets the counter to 1. Each client tick advances it, sends the "reise" command
 * once from tick 8 on, and resets it to 0 after tick 80. render draws the fade and caption while
 * the counter is positive.
 */
package de.welmevo.ferryman.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class FerrymanDeparture {
	/**
	 * A value of 0 means idle, and a positive value counts the ticks since begin.
	 */
	private static int ticks;
	private static boolean travelSent;

	public static void begin() {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setScreen(null);
		ticks = 1;
		travelSent = false;
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.CHAIN_PLACE, 0.62F, 1.15F));
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BELL_RESONATE, 0.48F, 0.85F));
	}

	public static void tick(ClientTickEvent.Post event) {
		if (ticks <= 0) {
			return;
		}
		ticks++;
		if (!travelSent && ticks >= 8) {
			Minecraft minecraft = Minecraft.getInstance();
			// If the player or connection is missing, travelSent stays false and the send is
			// retried on later ticks until the run ends.
			if (minecraft.player != null && minecraft.player.connection != null) {
				travelSent = true;
				minecraft.player.connection.sendCommand("reise");
			}
		}
		if (ticks > 80) {
			ticks = 0;
		}
	}

	public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		if (ticks <= 0) {
			return;
		}
		// The screen fades to black over 24 ticks; at tick 12, for example, the alpha is 127. The
		// caption fades in from tick 14 (alpha 25) to tick 23 (alpha 255) and stops drawing at
		// tick 48.
		float opacity = ticks < 24 ? Mth.clamp(ticks / 24.0F, 0, 1) : 1.0F;
		graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), ((int) (255 * opacity)) << 24);
		if (ticks > 13 && ticks < 48) {
			int alpha = (int) (255 * Mth.clamp((ticks - 13) / 10.0F, 0, 1));
			graphics.drawCenteredString(Minecraft.getInstance().font, "Der Preis ist entrichtet.",
					graphics.guiWidth() / 2, graphics.guiHeight() / 2 + 24, (alpha << 24) | 0xB88A54);
		}
	}

	private FerrymanDeparture() {
	}
}
