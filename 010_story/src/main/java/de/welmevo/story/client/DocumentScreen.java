/*
 * Shows a parchment-style page for a document whose text comes from translation keys built from
 * the document id, one key per line from 1 to `lineCount`. `init` wraps each line to the page text
 * width and inserts a blank row after each one. `render` then draws rows from the top until the
 * next row would pass the text bottom, and drops the remaining rows. Closing returns to the parent
 * screen; the two-argument constructor leaves the parent null, so closing then simply leaves the
 * screen.
 */
package de.welmevo.story.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class DocumentScreen extends Screen {
    private static final int PAGE_WIDTH = 270;
    private final String documentId;
    private final int lineCount;
    private final Screen parent;
    /**
     * Cleared and refilled on every `init`, so a resize wraps the text again with the current
     * font.
     */
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private Button doneButton;

    public DocumentScreen(String documentId, int lineCount) {
        this(documentId, lineCount, null);
    }

    public DocumentScreen(String documentId, int lineCount, Screen parent) {
        super(Component.translatable("item.welmevo_story." + documentId));
        this.documentId = documentId;
        this.lineCount = lineCount;
        this.parent = parent;
    }

    @Override protected void init() {
        lines.clear();
        // 270 - 42 = 228 pixels, which leaves 21 pixels on each side and matches the `left + 21` x
        // position used when drawing.
        int textWidth = PAGE_WIDTH - 42;
        for (int line = 1; line <= lineCount; line++) {
            Component text = Component.translatable("tooltip.welmevo_story." + documentId + ".line." + line);
            lines.addAll(font.split(text, textWidth));
            lines.add(FormattedCharSequence.EMPTY);
        }
        doneButton = addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 45, Math.min(height - 30, height / 2 + 112), 90, 20).build());
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF171411);
        // The page is 270 pixels tall when the screen allows it; otherwise it shrinks to keep 34
        // pixels of vertical room.
        int pageHeight = Math.min(height - 34, PAGE_WIDTH);
        int left = width / 2 - PAGE_WIDTH / 2;
        int top = height / 2 - pageHeight / 2;
        graphics.fill(left, top, left + PAGE_WIDTH, top + pageHeight, 0xFFD8C59B);
        graphics.fill(left + 4, top + 4, left + PAGE_WIDTH - 4, top + pageHeight - 4, 0xFFEEE0B9);
        graphics.drawCenteredString(font, title, width / 2, top + 16, 0xFF3B251A);
        graphics.hLine(left + 20, left + PAGE_WIDTH - 20, top + 30, 0xFF876A48);

        int y = top + 42;
        // Text stops 42 pixels above the page bottom, which keeps a strip free near the bottom
        // where the Done button sits.
        int bottom = top + pageHeight - 42;
        for (FormattedCharSequence line : lines) {
            if (y + font.lineHeight > bottom) break;
            graphics.drawString(font, line, left + 21, y, 0xFF392B20, false);
            y += font.lineHeight + 2;
        }
        // `render` never calls `super.render`, so the Done button is drawn explicitly here.
        doneButton.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // render() draws its own opaque backdrop and page.
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void onClose() { minecraft.setScreen(parent); }
}
