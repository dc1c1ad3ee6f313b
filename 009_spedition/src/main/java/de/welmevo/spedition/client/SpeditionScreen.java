/*
 * Client screen with three views over one fixed snapshot of shipments, sendable oboli and send
 * target. Moving between views builds a new screen with the same data and a different View. Only
 * the pickup and send views talk to the server, through claim and send payloads. Widgets are built
 * in init for the current view, and render draws that view's text.
 */
package de.welmevo.spedition.client;

import de.welmevo.spedition.network.ClaimShipmentPayload;
import de.welmevo.spedition.network.SendObolusPayload;
import de.welmevo.spedition.network.ShipmentListPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

final class SpeditionScreen extends Screen {
    enum View {MENU, PICKUP, SEND}

    /**
     * These values never change inside a screen. Refreshed data arrives only as a new screen from
     * SpeditionClient.
     */
    private final List<ShipmentListPayload.Entry> shipments;
    private final int oboli;
    private final String sendTarget;
    private final View view;

    SpeditionScreen(List<ShipmentListPayload.Entry> shipments, int oboli, String sendTarget, View view) {
        super(Component.literal("Welmevo Spedition"));
        this.shipments = shipments;
        this.oboli = oboli;
        this.sendTarget = sendTarget;
        this.view = view;
    }

    /**
     * Screen calls init when the screen is shown and again when it is resized, so each layout is
     * computed from the current width and height.
     */
    @Override
    protected void init() {
        switch (view) {
            case MENU -> initMenu();
            case PICKUP -> initPickup();
            case SEND -> initSend();
        }
    }

    private void initMenu() {
        // Starting 105 left of centre centres the 210-wide buttons.
        int left = width / 2 - 105;
        Button pickup = addRenderableWidget(Button.builder(Component.literal("Abholen (" + shipments.size() + ")"), button ->
                        minecraft.setScreen(new SpeditionScreen(shipments, oboli, sendTarget, View.PICKUP)))
                .bounds(left, height / 2 - 18, 210, 24)
                .build());
        pickup.active = !shipments.isEmpty();

        Button send = addRenderableWidget(Button.builder(Component.literal("Versenden (" + oboli
                        + " Totenobolus" + (oboli == 1 ? "" : "se") + ")"), button ->
                        minecraft.setScreen(new SpeditionScreen(shipments, oboli, sendTarget, View.SEND)))
                .bounds(left, height / 2 + 16, 210, 24)
                .build());
        // Sending needs both a known target and at least one obolus, and the send view applies the
        // same rule.
        send.active = !sendTarget.isBlank() && oboli > 0;

        addRenderableWidget(Button.builder(Component.literal("Schließen"), button -> onClose())
                .bounds(width / 2 - 60, height / 2 + 58, 120, 20)
                .build());
    }

    private void initPickup() {
        // At most six rows are shown, 30 px apart. The block is centred by moving up 15 px per
        // row, but never above y = 55. Example: height 240 with 6 rows gives 120 − 90 = 30, which
        // is raised to 55.
        int visible = Math.min(6, shipments.size());
        int firstY = Math.max(55, height / 2 - visible * 15);
        for (int index = 0; index < visible; index++) {
            ShipmentListPayload.Entry shipment = shipments.get(index);
            int y = firstY + index * 30;
            // The capture keeps each button tied to its own shipment id. Disabling it on click
            // keeps this screen from sending the same claim twice.
            addRenderableWidget(Button.builder(Component.literal("Ins Inventar laden"), button -> {
                        button.active = false;
                        PacketDistributor.sendToServer(new ClaimShipmentPayload(shipment.id()));
                    })
                    .bounds(width / 2 + 45, y - 5, 125, 20)
                    .build());
        }
        // This sits 12 px below where a seventh row would begin, just under the "more shipments"
        // note.
        addRenderableWidget(Button.builder(Component.literal("Zurück"), button ->
                        minecraft.setScreen(new SpeditionScreen(shipments, oboli, sendTarget, View.MENU)))
                .bounds(width / 2 - 60, firstY + visible * 30 + 12, 120, 20)
                .build());
    }

    private void initSend() {
        Button send = addRenderableWidget(Button.builder(Component.literal(oboli + " Totenobolus"
                        + (oboli == 1 ? "" : "se") + " versenden"), button -> {
                    button.active = false;
                    // The whole counted amount from the snapshot is sent, with no partial choice.
                    PacketDistributor.sendToServer(new SendObolusPayload(oboli));
                })
                .bounds(width / 2 - 115, height / 2 + 10, 230, 24)
                .build());
        send.active = !sendTarget.isBlank() && oboli > 0;
        // When the target is blackstone, leaving this view is labelled as keeping the oboli local,
        // although it still only returns to the menu.
        String back = "blackstone".equals(sendTarget) ? "Lokal behalten" : "Zurück";
        addRenderableWidget(Button.builder(Component.literal(back), button ->
                        minecraft.setScreen(new SpeditionScreen(shipments, oboli, sendTarget, View.MENU)))
                .bounds(width / 2 - 70, height / 2 + 48, 140, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the background and the widgets; the text comes after, so the background does not cover it.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 24, 0xFFD37A);
        switch (view) {
            case MENU -> graphics.drawCenteredString(font, "Was möchtest du tun?", width / 2, 43, 0xAAAAAA);
            case PICKUP -> renderShipments(graphics);
            case SEND -> {
                graphics.drawCenteredString(font, "Versand nach " + targetName(), width / 2, 48, 0xFFFFFF);
                graphics.drawCenteredString(font, "Erkannt: " + oboli + " Totenobolus" +
                        (oboli == 1 ? "" : "se"), width / 2, height / 2 - 18, 0xAAAAAA);
            }
        }
    }

    /**
     * Unknown keys are shown as they are.
     */
    private String targetName() {
        return switch (sendTarget) {
            case "welmevo" -> "Welmevo";
            case "blackstone" -> "Blackstone";
            case "blacklobby" -> "Blackstone Lobby";
            default -> sendTarget;
        };
    }

    private void renderShipments(GuiGraphics graphics) {
        graphics.drawCenteredString(font, "Lieferungen auf diesem Server", width / 2, 40, 0xAAAAAA);
        // This layout must stay identical to initPickup so each text row lines up with its button;
        // the text sits 6 px below the button's top.
        int visible = Math.min(6, shipments.size());
        int firstY = Math.max(55, height / 2 - visible * 15);
        for (int index = 0; index < visible; index++) {
            ShipmentListPayload.Entry shipment = shipments.get(index);
            int y = firstY + index * 30;
            // The namespace is stripped and underscores become spaces, so "minecraft:iron_ingot"
            // shows as "iron ingot".
            String item = shipment.itemKey().contains(":")
                    ? shipment.itemKey().substring(shipment.itemKey().indexOf(':') + 1)
                    : shipment.itemKey();
            graphics.drawString(font, shipment.amount() + "× " + item.replace('_', ' '),
                    width / 2 - 170, y + 1, 0xFFFFFF, true);
        }
        // The overflow note goes where a seventh row would start. Example: 9 shipments shows 6
        // rows and "+ 3".
        if (shipments.size() > visible) {
            graphics.drawCenteredString(font, "+ " + (shipments.size() - visible) + " weitere Lieferung(en)",
                    width / 2, firstY + visible * 30, 0xAAAAAA);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the screen is open.
        return false;
    }
}
