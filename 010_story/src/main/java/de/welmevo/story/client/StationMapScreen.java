package de.welmevo.story.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Viewer for the station map. No map art exists yet, so the sheet where the map belongs is left
 * blank.
 */
public final class StationMapScreen extends Screen {
    private static final int MAP_WIDTH = 300;
    private static final int MAP_HEIGHT = 190;

    public StationMapScreen() {
        // The title is the map item's own name.
        super(Component.translatable("item.welmevo_story.station_map"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 45, Math.min(height - 28, top() + mapHeight() + 12), 90, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF171411);
        int left = width / 2 - mapWidth() / 2;
        int top = top();
        graphics.drawCenteredString(font, title, width / 2, Math.max(6, top - 16), 0xFFD8C7A7);
        // Frame and blank sheet; the map itself would be drawn inside the inner rectangle.
        graphics.fill(left - 6, top - 6, left + mapWidth() + 6, top + mapHeight() + 6, 0xFF574A3E);
        graphics.fill(left, top, left + mapWidth(), top + mapHeight(), 0xFFEEE0B9);
        graphics.renderOutline(left, top, mapWidth(), mapHeight(), 0xFF876A48);
        // Drawn last so the button appears on top.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so the default background does not cover the fill drawn in render.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The sheet shrinks on small windows, leaving 40 px at the sides and room for the title and
     * the button.
     */
    private int mapWidth() {
        return Math.min(MAP_WIDTH, width - 40);
    }

    private int mapHeight() {
        return Math.min(MAP_HEIGHT, height - 80);
    }

    private int top() {
        return height / 2 - mapHeight() / 2 - 10;
    }
}
