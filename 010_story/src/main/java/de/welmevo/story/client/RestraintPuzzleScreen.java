/*
 * Memory puzzle screen tied to a bed position. The target sequence arrives packed in one int and
 * is shown decoded for 3.5 s, then replaced with question marks. The player then presses one of
 * four symbol buttons per step. After SEQUENCE_LENGTH presses, the answer is packed into an int,
 * sent to the server with the bed position, and the screen closes. The screen does not pause the
 * game.
 */
package de.welmevo.story.client;

import de.welmevo.story.dialog.RestraintPuzzlePolicy;
import de.welmevo.story.network.RestraintPuzzleSubmitPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shows the target sequence only briefly before the player has to enter it from memory. */
public final class RestraintPuzzleScreen extends Screen {
    private static final String[] SYMBOLS = {"◆", "○", "+", "×"};
    private static final long MEMORY_TIME_MS = 3500L;
    private final BlockPos bed;
    private final int sequence;
    private final int variant;
    /**
     * Set at construction rather than in init, so the reveal timer does not restart when init
     * reruns on a resize.
     */
    private final long openedAt = System.currentTimeMillis();
    private int answer;
    private int entered;

    public RestraintPuzzleScreen(final BlockPos bed, final int sequence, final int variant) {
        super(Component.translatable("screen.welmevo_story.restraint_puzzle"));
        // Stored as an immutable copy so a mutable position passed in cannot change later.
        this.bed = bed.immutable();
        this.sequence = sequence;
        this.variant = variant;
    }

    @Override protected void init() {
        // Four 44 px buttons placed 52 px apart span 3×52+44=200 px, so they are centred by the
        // 200 px total width.
        final int totalWidth = 200; final int left = this.width / 2 - totalWidth / 2; final int y = this.height / 2 + 30;
        for (int symbol = 0; symbol < SYMBOLS.length; symbol++) {
            // An effectively-final copy of the loop index is needed for the lambda.
            final int value = symbol;
            this.addRenderableWidget(Button.builder(Component.literal(SYMBOLS[symbol]), button -> this.enter(value))
                    .bounds(left + symbol * 52, y, 44, 28).build());
        }
    }

    private void enter(final int symbol) {
        // Packs presses as digits in base SYMBOL_COUNT, with the first press most significant.
        // With a count of 4, presses 2, 0, 3 give ((2)×4+0)×4+3 = 35.
        this.answer = this.answer * RestraintPuzzlePolicy.SYMBOL_COUNT + symbol; this.entered++;
        if (this.entered < RestraintPuzzlePolicy.SEQUENCE_LENGTH) return;
        // Sent once, when the last press arrives. Closing straight after stops any further presses
        // from changing the answer.
        PacketDistributor.sendToServer(new RestraintPuzzleSubmitPayload(this.bed, this.answer));
        this.onClose();
    }

    @Override public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xF0121010);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 86, 0xFFFFD27A);
        graphics.drawCenteredString(this.font,
                Component.translatable("screen.welmevo_story.restraint_puzzle.rule." + this.variant),
                this.width / 2, this.height / 2 - 62, 0xFFC8BFAE);
        // Visibility is rechecked every frame from wall-clock time, so the symbols vanish without
        // needing any event.
        final boolean visible = System.currentTimeMillis() - this.openedAt < MEMORY_TIME_MS;
        final int[] target = RestraintPuzzlePolicy.decode(this.sequence);
        final StringBuilder display = new StringBuilder();
        for (int index = 0; index < RestraintPuzzlePolicy.SEQUENCE_LENGTH; index++) {
            if (index > 0) display.append("   ");
            // Decoded values index SYMBOLS directly, so they must lie in 0..3.
            display.append(visible ? SYMBOLS[target[index]] : "?");
        }
        graphics.drawCenteredString(this.font, Component.literal(display.toString()), this.width / 2, this.height / 2 - 32, visible ? 0xFFFFE2A8 : 0xFF8B8377);
        graphics.drawCenteredString(this.font, Component.translatable("screen.welmevo_story.restraint_puzzle.entered",
                this.entered, RestraintPuzzlePolicy.SEQUENCE_LENGTH), this.width / 2, this.height / 2 + 72, 0xFFC8BFAE);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so that super.render does not draw a background over the custom fill and text
     * drawn before it.
     */
    @Override public void renderBackground(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {}
    @Override public boolean isPauseScreen() { return false; }
}
