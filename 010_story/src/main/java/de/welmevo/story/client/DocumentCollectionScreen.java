package de.welmevo.story.client;

import de.welmevo.story.item.StoryDocumentCatalog;
import de.welmevo.story.item.StoryDocumentItem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Lists the team's archived documents by title. Clicking one opens it in a DocumentScreen that
 * returns here when closed. The list scrolls with the mouse wheel when it is longer than the page.
 */
public final class DocumentCollectionScreen extends Screen {
    private static final int LIST_WIDTH = 240;
    private static final int ROW_HEIGHT = 18;
    private final List<String> documents;
    /**
     * Index of the first visible row. Kept when a document is opened, so coming back shows the
     * same part of the list.
     */
    private int scroll;

    public DocumentCollectionScreen(List<String> documents) {
        // The title is the archive item's own name.
        super(Component.translatable("item.welmevo_story.document_archive"));
        this.documents = List.copyOf(documents);
    }

    @Override
    protected void init() {
        // init runs again on resize and on return from a document, so the scroll is clamped to
        // the new page size here.
        scroll = Mth.clamp(scroll, 0, maxScroll());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 45, listBottom() + 14, 90, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF171411);
        int left = left();
        int top = listTop();
        int bottom = listBottom();
        graphics.fill(left - 8, top - 30, left + LIST_WIDTH + 8, bottom + 8, 0xFFD8C59B);
        graphics.fill(left - 4, top - 26, left + LIST_WIDTH + 4, bottom + 4, 0xFFEEE0B9);
        graphics.drawCenteredString(font, title, width / 2, top - 18, 0xFF3B251A);
        graphics.hLine(left + 12, left + LIST_WIDTH - 12, top - 6, 0xFF876A48);

        int end = Math.min(documents.size(), scroll + visibleRows());
        for (int index = scroll; index < end; index++) {
            int y = top + (index - scroll) * ROW_HEIGHT;
            boolean hover = mouseX >= left && mouseX < left + LIST_WIDTH && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (hover) {
                graphics.fill(left, y, left + LIST_WIDTH, y + ROW_HEIGHT, 0xFFD8C59B);
            }
            // A title too long for the row shows only its first wrapped line.
            List<FormattedCharSequence> lines = font.split(
                    Component.translatable("item.welmevo_story." + documents.get(index)), LIST_WIDTH - 16);
            if (!lines.isEmpty()) {
                graphics.drawString(font, lines.get(0), left + 8, y + (ROW_HEIGHT - font.lineHeight) / 2 + 1,
                        0xFF392B20, false);
            }
        }
        // Markers show that rows are hidden above or below.
        if (scroll > 0) {
            graphics.drawCenteredString(font, "▲", left + LIST_WIDTH - 6, top - 18, 0xFF876A48);
        }
        if (end < documents.size()) {
            graphics.drawCenteredString(font, "▼", left + LIST_WIDTH - 6, bottom - 6, 0xFF876A48);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int index = rowAt(mouseX, mouseY);
        if (button == 0 && index >= 0) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            open(documents.get(index));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0.0D) {
            // Scrolling up moves the list back by one row, scrolling down forward by one.
            scroll = Mth.clamp(scroll + (scrollY > 0.0D ? -1 : 1), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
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

    private void open(String documentId) {
        // The line count comes from the registered document item; an id with no item shows only
        // its title.
        int lineCount = StoryDocumentCatalog.find(documentId).map(StoryDocumentItem::lineCount).orElse(0);
        minecraft.setScreen(new DocumentScreen(documentId, lineCount, this));
    }

    /**
     * Returns the index into documents of the row under the mouse, or -1.
     */
    private int rowAt(double mouseX, double mouseY) {
        int left = left();
        int top = listTop();
        if (mouseX < left || mouseX >= left + LIST_WIDTH || mouseY < top) {
            return -1;
        }
        int row = (int) ((mouseY - top) / ROW_HEIGHT);
        int index = scroll + row;
        return row < visibleRows() && index < documents.size() ? index : -1;
    }

    private int left() {
        return width / 2 - LIST_WIDTH / 2;
    }

    private int listTop() {
        return 44;
    }

    /**
     * The list ends 48 px above the window bottom, leaving room for the Done button, and is at
     * least one row high.
     */
    private int listBottom() {
        return listTop() + visibleRows() * ROW_HEIGHT;
    }

    private int visibleRows() {
        return Math.max(1, (height - listTop() - 48) / ROW_HEIGHT);
    }

    private int maxScroll() {
        return Math.max(0, documents.size() - visibleRows());
    }
}
