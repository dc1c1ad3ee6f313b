/*
 * Lets the player set or enter a three-move safe combination on a 40-position dial (values 0 to
 * 39). The arrow buttons, dragging around the dial and the scroll wheel all go through turn, which
 * steps the value by one. record stores the current value with the direction of the last turn, but
 * only if that direction differs from the previous move, so the moves alternate. When there are
 * three moves, submit joins them into a "tresor" or "tresor set" command, chosen by setMode, sends
 * it and closes the screen. updateButtons repeats record's checks to set the button states and
 * runs after every change.
 */
package de.welmevo.story.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/** Interactive lock dial: click/drag or scroll, then record three moves in alternating directions. */
public final class SafeCodeScreen extends Screen {
    /** Number of positions on the dial. */
    private static final int DIAL_VALUES = 40;

    /** Outer radius of the dial face. */
    private static final int DIAL_RADIUS = 78;

    /**
     * One recorded step: the direction 'L' or 'R' and the dial value at the moment it was
     * recorded.
     */
    private record Move(char direction, int value) {
    }

    private final boolean setMode;
    /**
     * Holds at most three entries, and neighbouring entries always differ in direction; record
     * enforces both rules.
     */
    private final List<Move> moves = new ArrayList<>();

    /**
     * Kept within 0..39 by the floorMod in turn.
     */
    private int dialValue;
    /**
     * Zero means there has been no turn since the last record or reset, and record refuses to
     * store a move while it is zero.
     */
    private char lastDirection;
    private boolean dragging;
    /**
     * Angle in radians from atan2 at the previous drag event, used to measure how far the cursor
     * moved around the dial.
     */
    private double lastMouseAngle;
    /**
     * Fractional steps collected while dragging; whole steps are applied as turns and the
     * remainder is kept for later events.
     */
    private double dragSteps;
    /**
     * Kept so updateButtons can toggle active; it is null until init runs, which is why
     * updateButtons checks for null.
     */
    private Button recordButton;
    private Button confirmButton;

    public SafeCodeScreen(boolean setMode) {
        super(Component.translatable(setMode ? "screen.welmevo_story.safe_set_title" : "screen.welmevo_story.safe_open_title"));
        this.setMode = setMode;
    }

    @Override
    protected void init() {
        int centerX = width / 2;
        // Puts the controls 17 pixels below the dial's bottom edge, leaving room for the move
        // sequence drawn at +5.
        int controlsY = dialCenterY() + DIAL_RADIUS + 17;

        addRenderableWidget(Button.builder(Component.literal("◀"), button -> turn('L'))
                .bounds(centerX - 112, controlsY, 34, 20).build());
        recordButton = addRenderableWidget(Button.builder(Component.translatable("screen.welmevo_story.safe_record"), button -> record())
                .bounds(centerX - 72, controlsY, 144, 20).build());
        addRenderableWidget(Button.builder(Component.literal("▶"), button -> turn('R'))
                .bounds(centerX + 78, controlsY, 34, 20).build());

        confirmButton = addRenderableWidget(Button.builder(
                        Component.translatable(setMode ? "screen.welmevo_story.safe_save" : "screen.welmevo_story.safe_open"), button -> submit())
                .bounds(centerX - 101, controlsY + 28, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.welmevo_story.safe_reset"), button -> resetCombination())
                .bounds(centerX + 3, controlsY + 28, 98, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(centerX - 45, controlsY + 54, 90, 20).build());
        // init can rebuild the widgets while moves and dialValue survive, so the new buttons need
        // their active state set right away.
        updateButtons();
    }

    private void turn(char direction) {
        // floorMod wraps in both directions: 39 turned right becomes 0, and 0 turned left becomes
        // 39.
        dialValue = Math.floorMod(dialValue + (direction == 'R' ? 1 : -1), DIAL_VALUES);
        lastDirection = direction;
        // Pitch rises with the value, from 0.82 at 0 to about 1.06 at 39.
        float pitch = 0.82F + dialValue / 160.0F;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, pitch));
        updateButtons();
    }

    private void record() {
        // Repeats the button's enablement check, so no call path can add a fourth move or record
        // without a new turn.
        if (lastDirection == 0 || moves.size() >= 3) return;
        if (!moves.isEmpty() && moves.getLast().direction() == lastDirection) return;
        moves.add(new Move(lastDirection, dialValue));
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.LEVER_CLICK, 0.75F));
        // Clearing the direction means the dial must be turned again, and the check above then
        // requires the next move to go the other way.
        lastDirection = 0;
        updateButtons();
    }

    private void resetCombination() {
        moves.clear();
        dialValue = 0;
        lastDirection = 0;
        updateButtons();
    }

    private void updateButtons() {
        if (recordButton != null) {
            recordButton.active = lastDirection != 0 && moves.size() < 3
                    && (moves.isEmpty() || moves.getLast().direction() != lastDirection);
        }
        if (confirmButton != null) confirmButton.active = moves.size() == 3;
    }

    private void submit() {
        if (minecraft == null || minecraft.player == null || moves.size() != 3) return;
        // Moves R12, L30 and R5 become "R12-L30-R5"; the orElse fallback cannot be reached,
        // because exactly three moves were checked above.
        String combination = moves.stream()
                .map(move -> "" + move.direction() + move.value())
                .reduce((left, right) -> left + "-" + right)
                .orElse("");
        // sendCommand is given the command text without a leading slash.
        minecraft.player.connection.sendCommand((setMode ? "tresor set " : "tresor ") + combination);
        onClose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left click inside the dial's radius starts a drag; clicks elsewhere go to the buttons
        // through super.
        if (button == 0 && distanceFromDial(mouseX, mouseY) <= DIAL_RADIUS) {
            dragging = true;
            lastMouseAngle = angle(mouseX, mouseY);
            dragSteps = 0.0D;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!dragging || button != 0) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        double currentAngle = angle(mouseX, mouseY);
        // Keeping the delta within -π..π stops a crossing of atan2's ±π seam, left of centre, from
        // counting as almost a full turn.
        double delta = currentAngle - lastMouseAngle;
        while (delta > Math.PI) delta -= Math.PI * 2.0D;
        while (delta < -Math.PI) delta += Math.PI * 2.0D;
        // A full turn of 2π equals 40 steps. A delta of 0.4 rad adds about 2.55 steps, which gives
        // two 'R' turns and leaves 0.55. With screen y pointing down, a positive delta is
        // clockwise, matching the rising values on the dial.
        dragSteps += delta * DIAL_VALUES / (Math.PI * 2.0D);
        while (Math.abs(dragSteps) >= 1.0D) {
            char direction = dragSteps > 0.0D ? 'R' : 'L';
            turn(direction);
            dragSteps += direction == 'R' ? -1.0D : 1.0D;
        }
        lastMouseAngle = currentAngle;
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (distanceFromDial(mouseX, mouseY) <= DIAL_RADIUS && scrollY != 0.0D) {
            // Scrolling up (positive scrollY) turns left and lowers the value; scrolling down
            // raises it.
            turn(scrollY > 0.0D ? 'L' : 'R');
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // renderBackground is overridden to draw nothing, so this opaque fill is the only
        // backdrop.
        graphics.fill(0, 0, width, height, 0xFF080706);
        int centerX = width / 2;
        int centerY = dialCenterY();
        graphics.fill(centerX - 190, centerY - 151, centerX + 190, centerY + 171, 0xFF171817);
        graphics.fill(centerX - 186, centerY - 147, centerX + 186, centerY + 167, 0xFF292B29);
        graphics.renderOutline(centerX - 190, centerY - 151, 380, 322, 0xFFB49756);
        graphics.renderOutline(centerX - 186, centerY - 147, 372, 314, 0xFF5B513B);
        graphics.drawCenteredString(font, title, centerX, centerY - 139, 0xFFFFF3CF);
        // The help text wraps at 340 pixels so it fits inside the 372-pixel inner panel.
        List<FormattedCharSequence> helpLines = font.split(Component.translatable("screen.welmevo_story.safe_dial_help"), 340);
        int helpY = centerY - 124;
        for (FormattedCharSequence line : helpLines) {
            graphics.drawCenteredString(font, line, centerX, helpY, 0xFFE2D8C2);
            helpY += font.lineHeight + 1;
        }
        drawDial(graphics, centerX, centerY);
        // Shows the moves as arrows, for example "← 12   ·   → 30", or a dash while none are
        // recorded.
        String sequence = moves.isEmpty() ? "—" : moves.stream()
                .map(move -> (move.direction() == 'L' ? "← " : "→ ") + move.value())
                .reduce((left, right) -> left + "   ·   " + right)
                .orElse("—");
        graphics.drawCenteredString(font, sequence, centerX, centerY + DIAL_RADIUS + 5, 0xFFFFD477);
        // Called last so the buttons are drawn on top of the panel and the dial.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void drawDial(GuiGraphics graphics, int centerX, int centerY) {
        // Circles are painted from largest to smallest, each over the last; this first one is
        // shifted 3 and 4 pixels to act as a shadow.
        fillCircle(graphics, centerX + 3, centerY + 4, DIAL_RADIUS + 5, 0xFF090A09);
        fillCircle(graphics, centerX, centerY, DIAL_RADIUS + 3, 0xFFC6A85F);
        fillCircle(graphics, centerX, centerY, DIAL_RADIUS, 0xFF4D4532);
        fillCircle(graphics, centerX, centerY, DIAL_RADIUS - 5, 0xFF171A19);
        fillCircle(graphics, centerX, centerY, DIAL_RADIUS - 9, 0xFF343936);
        fillCircle(graphics, centerX, centerY, DIAL_RADIUS - 26, 0xFF282C2A);

        // Small marker above the dial that widens downwards
        for (int row = 0; row < 9; row++) {
            // The width grows by one pixel on each side every two rows: 1 pixel at row 0, 9 pixels
            // at row 8.
            int half = row / 2;
            graphics.hLine(centerX - half, centerX + half, centerY - DIAL_RADIUS - 8 + row, 0xFFFFD269);
        }

        for (int value = 0; value < DIAL_VALUES; value++) {
            // Value 0 sits at the top (-π/2) and values rise clockwise because screen y points
            // down: 10 is at the right, 20 at the bottom.
            double angle = value * Math.PI * 2.0D / DIAL_VALUES - Math.PI / 2.0D;
            // Every fifth value gets a longer tick (21 pixels in instead of 15) and a number
            // label.
            int inner = value % 5 == 0 ? DIAL_RADIUS - 21 : DIAL_RADIUS - 15;
            int outer = DIAL_RADIUS - 8;
            drawLine(graphics,
                    centerX + (int) (Math.cos(angle) * inner), centerY + (int) (Math.sin(angle) * inner),
                    centerX + (int) (Math.cos(angle) * outer), centerY + (int) (Math.sin(angle) * outer),
                    value % 5 == 0 ? 0xFFFFE9A8 : 0xFFD5D1C6);
            if (value % 5 == 0) {
                String label = Integer.toString(value);
                int labelRadius = DIAL_RADIUS - 32;
                // Subtracting half the text width and half the line height centres each label on
                // its point.
                graphics.drawString(font, label,
                        centerX + (int) (Math.cos(angle) * labelRadius) - font.width(label) / 2,
                        centerY + (int) (Math.sin(angle) * labelRadius) - font.lineHeight / 2,
                        0xFFFFFFFF, true);
            }
        }

        // Uses the same angle formula as the ticks, so the pointer lines up with the current
        // value; it is 35 pixels long and three lines wide.
        double markerAngle = dialValue * Math.PI * 2.0D / DIAL_VALUES - Math.PI / 2.0D;
        int markerX = centerX + (int) (Math.cos(markerAngle) * (DIAL_RADIUS - 43));
        int markerY = centerY + (int) (Math.sin(markerAngle) * (DIAL_RADIUS - 43));
        drawLine(graphics, centerX - 1, centerY, markerX - 1, markerY, 0xFFFF5A3F);
        drawLine(graphics, centerX, centerY, markerX, markerY, 0xFFFFA044);
        drawLine(graphics, centerX + 1, centerY, markerX + 1, markerY, 0xFFFF5A3F);
        fillCircle(graphics, centerX, centerY, 6, 0xFF0B0C0B);
        fillCircle(graphics, centerX, centerY, 4, 0xFFD0B364);
        fillCircle(graphics, centerX, centerY, 2, 0xFF565B57);

        // A numeric readout box sits 132 pixels to the right of the dial centre.
        int readoutX = centerX + 132;
        graphics.fill(readoutX - 40, centerY - 19, readoutX + 40, centerY + 20, 0xFF0B0C0B);
        graphics.renderOutline(readoutX - 40, centerY - 19, 80, 39, 0xFFD0B364);
        graphics.drawCenteredString(font, Component.translatable("screen.welmevo_story.safe_current"), readoutX, centerY - 13, 0xFFD8CDAF);
        graphics.drawCenteredString(font, Integer.toString(dialValue), readoutX, centerY + 2, 0xFFFFFFFF);
    }

    private static void fillCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            // Half the chord width at row y, from Pythagoras; for radius 3 it is 3 at y=0 and 0 at
            // y=±3.
            int halfWidth = (int) Math.sqrt(radius * radius - y * y);
            graphics.hLine(centerX - halfWidth, centerX + halfWidth, centerY + y, color);
        }
    }

    private static void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        // Using the larger axis extent moves each step at most one pixel; a zero-length line
        // returns early, which also avoids dividing by zero.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) return;
        for (int step = 0; step <= steps; step++) {
            int x = x1 + (x2 - x1) * step / steps;
            int y = y1 + (y2 - y1) * step / steps;
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Measures from the same centre drawDial uses (width/2, dialCenterY()); this method, angle and
     * the drawing must stay in agreement.
     */
    private double distanceFromDial(double mouseX, double mouseY) {
        return Math.hypot(mouseX - width / 2.0D, mouseY - dialCenterY());
    }

    private double angle(double mouseX, double mouseY) {
        return Math.atan2(mouseY - dialCenterY(), mouseX - width / 2.0D);
    }

    private int dialCenterY() {
        // Normally slightly above the middle, but never below 145, so the panel top (centre - 151)
        // stays at about the screen edge.
        return Math.max(145, height / 2 - 20);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
