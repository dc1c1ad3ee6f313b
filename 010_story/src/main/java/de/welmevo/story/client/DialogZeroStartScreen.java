/*
 * Shows a start dialog in one of three layouts chosen from a server-supplied seconds value: a
 * waiting view with a present/expected player count, a ready view with a countdown, or a
 * manual-start view with a button. `update` turns seconds into a tick countdown that `tick` lowers
 * once per tick and `render` turns back into whole seconds. Only the manual layout adds a button,
 * and that button sends `DialogZeroStartNowPayload` at most once per screen. Escape does not close
 * the screen, and the screen does not pause the game.
 */
package de.welmevo.story.client;

import de.welmevo.story.network.DialogZeroStartNowPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DialogZeroStartScreen extends Screen {
    /**
     * Holds seconds × 20, or -1 while waiting; for example, 5 seconds becomes 100 ticks.
     */
    private int ticksRemaining;
    private int presentPlayers;
    private int expectedPlayers;
    /**
     * `init` reads this flag when it builds widgets, so an `update` that crosses the three-second
     * threshold later changes the drawn layout but not the button until `init` runs again.
     */
    private boolean legacyManualStart;
    private boolean submitted;

    public DialogZeroStartScreen(int secondsRemaining, int waitingPlayers) {
        super(Component.translatable("screen.welmevo_story.dialog0_start.title"));
        update(secondsRemaining, waitingPlayers);
    }

    public void update(int secondsRemaining, int waitingPlayers) {
        // A negative value means "still waiting" and carries the number of players already present.
        // More than three seconds selects the manual-start layout.
        this.ticksRemaining = secondsRemaining < 0 ? -1 : secondsRemaining * 20;
        // At least one expected player is assumed, so a count of zero or below shows as 1.
        this.expectedPlayers = Math.max(1, waitingPlayers);
        // Example: seconds -2 with 4 expected gives min(4, max(1, 2)) = 2 present, and seconds -9
        // gives 4. Any non-negative seconds value makes present equal to expected.
        this.presentPlayers = secondsRemaining < 0 ? Math.min(expectedPlayers, Math.max(1, -secondsRemaining)) : expectedPlayers;
        this.legacyManualStart = secondsRemaining > 3;
    }

    @Override
    protected void init() {
        if (legacyManualStart) {
            addRenderableWidget(Button.builder(
                            Component.translatable("screen.welmevo_story.dialog0_start.now"),
                            button -> {
                                // The flag together with the disabled button keeps repeated clicks
                                // from sending the payload twice.
                                if (submitted) return;
                                submitted = true;
                                button.active = false;
                                PacketDistributor.sendToServer(new DialogZeroStartNowPayload());
                            })
                    .bounds(width / 2 - 90, height / 2 + 38, 180, 24)
                    .build());
        }
    }

    @Override
    public void tick() {
        // Counts down and stops at zero; the -1 waiting value is not positive, so it stays
        // unchanged.
        if (ticksRemaining > 0) ticksRemaining--;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Rounds partial seconds up: 21 ticks show 2, 20 ticks show 1, and 0 shows 0. The waiting
        // value -1 shows 0.
        int seconds = ticksRemaining < 0 ? 0 : Math.max(0, (ticksRemaining + 19) / 20);
        graphics.fill(width / 2 - 124, height / 2 - 78, width / 2 + 124, height / 2 + 70, 0xB0101010);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 62, 0xFFD37A);

        // `render` never calls `super.render`, so this layout must draw its widgets itself; the
        // other layouts have no widgets.
        if (legacyManualStart) {
            graphics.drawCenteredString(font, Component.translatable(
                    "screen.welmevo_story.dialog0_start.waiting"), width / 2, height / 2 - 34, 0xFFFFFF);
            graphics.drawCenteredString(font, Component.translatable(
                            "screen.welmevo_story.dialog0_start.players", expectedPlayers), width / 2, height / 2 - 14, 0xB8B8B8);
            graphics.drawCenteredString(font, Component.translatable(
                    "screen.welmevo_story.dialog0_start.countdown", seconds), width / 2, height / 2 + 6, 0xE7C37A);
            for (Renderable renderable : renderables) {
                renderable.render(graphics, mouseX, mouseY, partialTick);
            }
        } else if (ticksRemaining < 0) {
            graphics.drawCenteredString(font, Component.translatable(
                    "screen.welmevo_story.dialog0_start.waiting"), width / 2, height / 2 - 24, 0xFFFFFF);
            graphics.drawCenteredString(font, Component.translatable(
                            "screen.welmevo_story.dialog0_start.progress", presentPlayers, expectedPlayers),
                    width / 2, height / 2, 0xB8B8B8);
        } else {
            graphics.drawCenteredString(font, Component.translatable(
                    "screen.welmevo_story.dialog0_start.ready"), width / 2, height / 2 - 24, 0x9EE493);
            graphics.drawCenteredString(font, Component.translatable(
                    "screen.welmevo_story.dialog0_start.countdown", seconds), width / 2, height / 2, 0xE7C37A);
        }
    }

    /**
     * Left empty so nothing is painted behind the semi-transparent panel that `render` draws.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
