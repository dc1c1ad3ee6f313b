/*
 * Reacts to a shipment list sent by the server: any message goes to chat, then the Spedition
 * screen opens as the menu, opens as the pickup list, or closes.
 */
package de.welmevo.spedition.client;

import de.welmevo.spedition.network.ShipmentListPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class SpeditionClient {
    public static void accept(ShipmentListPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // The work is queued onto the client thread, where chat and screen changes are made.
        minecraft.execute(() -> {
            if (!payload.message().isBlank() && minecraft.player != null) {
                minecraft.player.displayClientMessage(Component.literal(payload.message()), false);
            }
            // openMenu takes priority. Without it, a non-empty list opens the pickup view
            // directly. An empty list closes the screen only when a Spedition screen is open, so
            // other screens stay untouched.
            if (payload.openMenu()) {
                minecraft.setScreen(new SpeditionScreen(
                        payload.shipments(),
                        payload.sendableOboli(),
                        payload.sendTarget(),
                        SpeditionScreen.View.MENU));
            } else if (!payload.shipments().isEmpty()) {
                minecraft.setScreen(new SpeditionScreen(
                        payload.shipments(),
                        payload.sendableOboli(),
                        payload.sendTarget(),
                        SpeditionScreen.View.PICKUP));
            } else if (minecraft.screen instanceof SpeditionScreen) {
                minecraft.setScreen(null);
            }
        });
    }

    private SpeditionClient() {
    }
}
