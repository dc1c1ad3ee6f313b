/*
 * Shows a two-by-two route puzzle for four panel blocks found around an anchor position and
 * forwards clicks to the server as puzzle actions. Each frame, render looks the panels up again in
 * the client level, draws each field with its fragment texture turned by the panel's rotation, and
 * reports solved only when all four panels say so. mouseClicked keeps a one-field selection:
 * right-click sends a single action, two left-clicks on different fields send a pair action.
 * drawField and fieldAt share the same layout arithmetic, so drawn cells and click areas match.
 */
package de.welmevo.story.client;

import com.mojang.math.Axis;

import de.welmevo.story.block.RoutePanelBlock;
import de.welmevo.story.network.PuzzleActionPayload;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RoutePuzzleScreen extends Screen {
    /**
     * With 82 pixel cells and an 8 pixel gap the board is 82 * 2 + 8 = 172 pixels square.
     */
    private static final int CELL = 82;
    private static final int GAP = 8;
    // Field numbers in grid order: top-left, top-right, bottom-left, bottom-right.
    private static final int[] FIELD_ORDER = {1, 2, 4, 3};

    private final BlockPos anchor;
    /**
     * Field number chosen by the first left-click, or null when nothing is selected.
     */
    private Integer selectedField;
    private Button doneButton;

    public RoutePuzzleScreen(BlockPos anchor) {
        super(Component.translatable("screen.welmevo_story.route_puzzle"));
        this.anchor = anchor.immutable();
    }

    @Override
    protected void init() {
        // The button sits 39 pixels below the board but never lower than 27 pixels above the
        // screen bottom.
        doneButton = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 45, Math.min(height - 27, boardTop() + boardSize() + 39), 90, 20)
                .build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF15120F);
        int left = boardLeft();
        int top = boardTop();
        graphics.fill(left - 10, top - 10, left + boardSize() + 10, top + boardSize() + 10, 0xFF3B2B20);
        graphics.fill(left - 6, top - 6, left + boardSize() + 6, top + boardSize() + 6, 0xFF806044);
        graphics.drawCenteredString(font, title, width / 2, Math.max(8, top - 40), 0xFFF2DFB2);

        Map<Integer, BlockPos> board = board();
        // Fields are drawn only when four panels were found and each is a RoutePanelBlock with
        // INSERTED set; this check also makes the cast in drawField hold.
        boolean ready = board.size() == 4 && board.values().stream().allMatch(position -> {
            BlockState state = minecraft.level.getBlockState(position);
            return state.getBlock() instanceof RoutePanelBlock
                    && state.getValue(RoutePanelBlock.INSERTED);
        });
        if (ready) {
            for (int index = 0; index < FIELD_ORDER.length; index++) {
                drawField(graphics, board, FIELD_ORDER[index], index, mouseX, mouseY);
            }
            // Three solved panels still count as unsolved and show the help text; only a count of
            // four shows the solved line.
            boolean solved = board.entrySet().stream().filter(entry -> {
                BlockState state = minecraft.level.getBlockState(entry.getValue());
                Block block = state.getBlock();
                return block instanceof RoutePanelBlock panel && panel.isSolved(state);
            }).count() == FIELD_ORDER.length;
            graphics.drawCenteredString(font,
                    solved
                            ? Component.translatable("screen.welmevo_story.route_puzzle_solved")
                            : Component.translatable("screen.welmevo_story.route_puzzle_help"),
                    width / 2, top + boardSize() + 17, solved ? 0xFF74DC74 : 0xFFD8C59B);
        } else {
            graphics.drawCenteredString(font,
                    Component.translatable("screen.welmevo_story.route_puzzle_loading"),
                    width / 2, top + boardSize() / 2 - font.lineHeight / 2, 0xFFD8C59B);
        }
        // Drawn by hand because super.render, which would draw the widgets, is not called.
        doneButton.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawField(
            GuiGraphics graphics,
            Map<Integer, BlockPos> board,
            int field,
            int index,
            int mouseX,
            int mouseY
    ) {
        BlockState state = minecraft.level.getBlockState(board.get(field));
        RoutePanelBlock panel = (RoutePanelBlock) state.getBlock();
        int fragment = panel.placedFragment(state);
        int rotation = state.getValue(RoutePanelBlock.ROTATION);
        // Bit 0 of index picks the column and bit 1 the row: index 2 gives column 0, row 1, which
        // FIELD_ORDER maps to field 4.
        int x = boardLeft() + ((index & 1) * (CELL + GAP));
        int y = boardTop() + ((index >> 1) * (CELL + GAP));
        boolean hovered = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;

        graphics.fill(x, y, x + CELL, y + CELL, 0xFF241B15);
        graphics.pose().pushPose();
        // Rotates about the cell centre by 90 degrees per rotation step, then scales by 82 / 16 =
        // 5.125 and shifts by -8 so the 16 by 16 texture fills the cell centred on that pivot.
        graphics.pose().translate(x + CELL / 2.0F, y + CELL / 2.0F, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotation * 90.0F));
        float scale = CELL / 16.0F;
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.pose().translate(-8.0F, -8.0F, 0.0F);
        // Fragment 3, for example, loads plan_fragment_3.png.
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
                "welmevo_story",
                "textures/block/plan_fragment_" + fragment + ".png");
        graphics.blit(texture, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.pose().popPose();

        // Selection outranks hover, so a selected cell stays gold under the mouse.
        int border = selectedField != null && selectedField == field ? 0xFFFFC14D
                : hovered ? 0xFFFFFFFF : 0xFF9D7954;
        graphics.renderOutline(x - 1, y - 1, CELL + 2, CELL + 2, border);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Map<Integer, BlockPos> board = board();
        // Clicking needs only four panels found, not inserted ones; clicks outside the cells or
        // before the board is found go to the superclass, which handles the done button.
        if (board.size() == 4) {
            Integer field = fieldAt(mouseX, mouseY);
            if (field != null) {
                if (button == 1) {
                    // Right-click sends action 0 for that one panel and leaves any selection
                    // unchanged.
                    PacketDistributor.sendToServer(PuzzleActionPayload.single(0, board.get(field)));
                    return true;
                }
                if (button == 0) {
                    // Left-click toggles the selection or, with another field selected, sends
                    // action 1 with the selected panel first and the clicked one second, then
                    // clears it.
                    if (selectedField == null) {
                        selectedField = field;
                    } else if (selectedField == field) {
                        selectedField = null;
                    } else {
                        PacketDistributor.sendToServer(PuzzleActionPayload.pair(
                                1, board.get(selectedField), board.get(field)));
                        selectedField = null;
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private Map<Integer, BlockPos> board() {
        // Returns an empty map when there is no client or level, so callers see size 0 instead of
        // failing.
        return minecraft == null || minecraft.level == null
                ? Map.of()
                : RoutePanelBlock.findBoard(minecraft.level, anchor);
    }

    private Integer fieldAt(double mouseX, double mouseY) {
        for (int index = 0; index < FIELD_ORDER.length; index++) {
            int x = boardLeft() + ((index & 1) * (CELL + GAP));
            int y = boardTop() + ((index >> 1) * (CELL + GAP));
            if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                return FIELD_ORDER[index];
            }
        }
        return null;
    }

    private int boardLeft() {
        return width / 2 - boardSize() / 2;
    }

    private int boardTop() {
        // Keeps the board at least 54 pixels from the top so the title, 40 pixels above it, fits;
        // height 240 gives 120 - 86 - 6 = 28, raised to 54.
        return Math.max(54, height / 2 - boardSize() / 2 - 6);
    }

    private int boardSize() {
        return CELL * 2 + GAP;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the puzzle is open.
        return false;
    }
}
