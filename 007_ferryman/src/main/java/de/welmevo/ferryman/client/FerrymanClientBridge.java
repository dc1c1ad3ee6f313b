/*
 * Entry points for ferryman payload handling. Each queues its work on the client main thread: it
 * opens the ferryman screen, starts the departure, or marks an open ferryman screen's payment as
 * rejected.
 */
package de.welmevo.ferryman.client;

import de.welmevo.ferryman.network.OpenFerrymanPayload;

import net.minecraft.client.Minecraft;

public final class FerrymanClientBridge {
	public static void open(OpenFerrymanPayload payload) {
		Minecraft.getInstance().execute(() ->
				Minecraft.getInstance().setScreen(new FerrymanScreen(payload.entityId(), payload.hasObolus())));
	}

	public static void depart() {
		Minecraft.getInstance().execute(FerrymanDeparture::begin);
	}

	public static void rejected() {
		Minecraft.getInstance().execute(() -> {
			if (Minecraft.getInstance().screen instanceof FerrymanScreen screen) {
				screen.reject();
			}
		});
	}

	private FerrymanClientBridge() {
	}
}
