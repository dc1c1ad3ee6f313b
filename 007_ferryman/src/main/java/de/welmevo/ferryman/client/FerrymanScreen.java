/*
 * A two-step payment dialog for a ferryman. Placing the obolus hides the place button and enables
 * pay. Paying sends PayFerrymanPayload with the ferryman's entity id and disables pay, so one
 * click sends one request. reject returns the dialog to its no-obolus state. The screen draws its
 * whole panel itself and does not pause the game.
 */
package de.welmevo.ferryman.client;

import de.welmevo.ferryman.network.PayFerrymanPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FerrymanScreen extends Screen {
	private final int entityId;
	/**
	 * This starts from the opening value, and reject clears it, which also makes offer do nothing.
	 */
	private boolean hasObolus;
	private boolean offered;
	private Button placeButton;
	private Button payButton;
	private Button cancelButton;

	public FerrymanScreen(int entityId, boolean hasObolus) {
		super(Component.translatable("screen.blackstone_ferryman.title"));
		this.entityId = entityId;
		this.hasObolus = hasObolus;
	}

	@Override
	protected void init() {
		int center = width / 2;
		// init and render both compute the same centre and top origin for the panel and buttons,
		// so a layout change must be made in both places.
		int top = height / 2 - 92;
		placeButton = addRenderableWidget(Button.builder(Component.translatable(
				hasObolus ? "screen.blackstone_ferryman.place" : "screen.blackstone_ferryman.no_obolus"),
				button -> offer()).bounds(center - 112, top + 102, 224, 20).build());
		// Without an obolus, the place button shows the no_obolus label and stays disabled, and
		// pay stays disabled until offer runs.
		placeButton.active = hasObolus;
		payButton = addRenderableWidget(Button.builder(Component.translatable(
				"screen.blackstone_ferryman.pay"), button -> pay()).bounds(center - 112, top + 128, 224, 20).build());
		payButton.active = false;
		cancelButton = addRenderableWidget(Button.builder(Component.translatable(
				"screen.blackstone_ferryman.cancel"), button -> onClose()).bounds(center - 112, top + 154, 224, 20).build());
	}

	private void offer() {
		if (!hasObolus) {
			return;
		}
		offered = true;
		placeButton.visible = false;
		payButton.active = true;
	}

	private void pay() {
		if (!offered) {
			return;
		}
		payButton.active = false;
		PacketDistributor.sendToServer(new PayFerrymanPayload(entityId));
	}

	public void reject() {
		hasObolus = false;
		offered = false;
		// These null checks cover a rejection that arrives before init has created the buttons.
		if (placeButton != null) {
			placeButton.visible = true;
			placeButton.active = false;
			placeButton.setMessage(Component.translatable("screen.blackstone_ferryman.no_obolus"));
		}
		if (payButton != null) {
			payButton.active = false;
		}
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// super.render is not called and renderBackground is empty, so the dim backdrop, panel,
		// slot and all three buttons are drawn explicitly here.
		graphics.fill(0, 0, width, height, 0x78000000);
		int center = width / 2;
		int top = height / 2 - 92;
		graphics.fill(center - 126, top - 8, center + 126, top + 184, 0xF21A1513);
		graphics.renderOutline(center - 126, top - 8, 252, 192, 0xFF68402A);
		graphics.renderOutline(center - 122, top - 4, 244, 184, 0xFF2F2420);
		graphics.drawCenteredString(font, title, center, top + 9, 0xFFD7B884);
		graphics.drawCenteredString(font, Component.translatable(
				"screen.blackstone_ferryman.offer"), center, top + 30, 0xFF9C8B78);
		int slotX = center - 20;
		int slotY = top + 53;
		graphics.fill(slotX, slotY, slotX + 40, slotY + 40, 0xFF090807);
		graphics.renderOutline(slotX, slotY, 40, 40, offered ? 0xFFD09642 : 0xFF4E4036);
		graphics.renderOutline(slotX + 3, slotY + 3, 34, 34, 0xFF241D19);
		if (offered) {
			// Once offered, the slot shows a gold nugget carrying this custom model data, inset 12
			// pixels so the 16-pixel item sits centred in the 40-pixel slot.
			ItemStack obolus = new ItemStack(Items.GOLD_NUGGET);
			obolus.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(730001));
			graphics.renderItem(obolus, slotX + 12, slotY + 12);
		} else {
			graphics.drawCenteredString(font, "?", center, slotY + 15, 0xFF62554A);
		}
		placeButton.render(graphics, mouseX, mouseY, partialTick);
		payButton.render(graphics, mouseX, mouseY, partialTick);
		cancelButton.render(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
