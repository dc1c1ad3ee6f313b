/*
 * Client screen for a 2×2 relief puzzle. It locates the panel blocks around an anchor with
 * ChurchReliefPanelBlock.find, draws each inserted fragment's texture at its stored rotation, and
 * sends PuzzleActionPayload actions to the server. A right click sends action 2 for one panel, two
 * left-clicked fields send action 3 with both positions, and the check button sends action 4 with
 * the anchor and closes the screen. The board is re-read from the client level on every frame and
 * click, so the only state held here is the selected field key.
 */
package de.welmevo.story.client;

import com.mojang.math.Axis;

import de.welmevo.story.block.ChurchReliefPanelBlock;
import de.welmevo.story.network.PuzzleActionPayload;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ChurchReliefScreen extends Screen {
    private static final int CELL = 82;
    private static final int GAP = 8;
    /**
     * Used when the board is not exactly four entries or the sample block is not a panel. It lays
     * keys 1 and 2 on the top row and 4 and 3 on the bottom row.
     */
    private static final int[] FALLBACK_ORDER = {1, 2, 4, 3};
    private final BlockPos anchor;
    /**
     * Holds a board key, not a grid index; null means nothing is selected.
     */
    private Integer selected;

    public ChurchReliefScreen(BlockPos anchor) {
        super(Component.translatable("screen.welmevo_story.church_relief"));
        this.anchor = anchor;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("screen.welmevo_story.church_relief_check"), ignored -> {
            PacketDistributor.sendToServer(PuzzleActionPayload.single(4, anchor));
            onClose();
        }).bounds(width / 2 - 60, Math.min(height - 28, top() + CELL * 2 + GAP + 32), 120, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is painted in render().
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Paints an opaque backdrop in place of the default one. super.render runs last so the
        // widgets draw on top.
        graphics.fill(0, 0, width, height, 0xFF0C0908);
        int left = left();
        int top = top();
        int size = CELL * 2 + GAP;
        graphics.fill(left - 14, top - 14, left + size + 14, top + size + 14, 0xFF171310);
        graphics.fill(left - 9, top - 9, left + size + 9, top + size + 9, 0xFF574A3E);
        // The title sits 40 px above the grid but never higher than y 8.
        graphics.drawCenteredString(font, title, width / 2, Math.max(8, top - 40), 0xFFD8C7A7);

        Map<Integer, BlockPos> board = ChurchReliefPanelBlock.find(minecraft.level, anchor);
        int[] order = displayOrder(board);
        for (int i = 0; i < order.length; i++) {
            drawField(graphics, board, order[i], i, mouseX, mouseY);
        }

        // Whether the puzzle is solved is computed each frame from the same board lookup.
        boolean solved = ChurchReliefPanelBlock.isSolvedArrangement(minecraft.level, board);
        graphics.drawCenteredString(font, Component.translatable(solved
                        ? "screen.welmevo_story.church_relief_solved"
                        : "screen.welmevo_story.church_relief_help"),
                width / 2, top + size + 17, solved ? 0xFFB3342D : 0xFFCBB997);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawField(GuiGraphics graphics, Map<Integer, BlockPos> board, int field,
                           int index, int mouseX, int mouseY) {
        // Bit 0 of the index picks the column and bit 1 picks the row. Index 3 therefore lands at
        // column 1, row 1, offset by 90 px on each axis.
        int x = left() + (index & 1) * (CELL + GAP);
        int y = top() + (index >> 1) * (CELL + GAP);
        graphics.fill(x, y, x + CELL, y + CELL, 0xFF211B17);

        BlockPos pos = board.get(field);
        if (pos != null) {
            BlockState state = minecraft.level.getBlockState(pos);
            // Only inserted panels show a fragment; a missing or non-panel position leaves an
            // empty dark cell.
            if (state.getBlock() instanceof ChurchReliefPanelBlock panel
                    && state.getValue(ChurchReliefPanelBlock.INSERTED)) {
                int fragment = panel.placedFragment(state);
                int rotation = state.getValue(ChurchReliefPanelBlock.ROTATION);
                graphics.pose().pushPose();
                // Moves to the cell centre, rotates by whole quarter turns, scales the 16 px
                // texture to 82 px (×5.125), then shifts back by half the texture so it rotates
                // about its own centre.
                graphics.pose().translate(x + CELL / 2.0F, y + CELL / 2.0F, 0.0F);
                graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotation * 90.0F));
                float scale = CELL / 16.0F;
                graphics.pose().scale(scale, scale, 1.0F);
                graphics.pose().translate(-8.0F, -8.0F, 0.0F);
                graphics.blit(ResourceLocation.fromNamespaceAndPath("welmevo_story",
                                "textures/block/church_relief_fragment_" + fragment + ".png"),
                        0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
                graphics.pose().popPose();
            }
        }
        boolean hover = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
        graphics.renderOutline(x - 1, y - 1, CELL + 2, CELL + 2,
                selected != null && selected == field ? 0xFFB51E24
                        : hover ? 0xFFEEE0C4 : 0xFF756454);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Map<Integer, BlockPos> board = ChurchReliefPanelBlock.find(minecraft.level, anchor);
        int[] order = displayOrder(board);
        Integer field = fieldAt(mouseX, mouseY, order);
        if (field != null && board.containsKey(field)) {
            // Button 1 is the right mouse button; action 2 targets the single clicked panel.
            if (button == 1) {
                PacketDistributor.sendToServer(PuzzleActionPayload.single(2, board.get(field)));
                return true;
            }
            if (button == 0) {
                if (selected == null) {
                    selected = field;
                } else if (selected == field) {
                    selected = null;
                } else {
                    // A second, different field sends both panel positions as action 3 and clears
                    // the selection.
                    PacketDistributor.sendToServer(PuzzleActionPayload.pair(3,
                            board.get(selected), board.get(field)));
                    selected = null;
                }
                return true;
            }
        }
        // Clicks in gaps, outside the grid, or on keys missing from the board fall through to the
        // Screen default, which handles widgets such as the check button.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Uses the same cell geometry as drawField and returns the board key under the cursor, or null
     * in gaps and outside the grid.
     */
    private Integer fieldAt(double mouseX, double mouseY, int[] order) {
        for (int index = 0; index < order.length; index++) {
            int x = left() + (index & 1) * (CELL + GAP);
            int y = top() + (index >> 1) * (CELL + GAP);
            if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                return order[index];
            }
        }
        return null;
    }

    /**
     * Sorts keys so the pair farthest along the panels' facing comes first, then orders each pair
     * along the clockwise side. For example, facing north with panels at z 10 and 11 (centre
     * 10.5): z 10 projects to 0.5, negated to -0.5, so it sorts first, and within that row the
     * lower x comes first because east is the clockwise side.
     */
    private int[] displayOrder(Map<Integer, BlockPos> board) {
        if (board.size() != 4) {
            return FALLBACK_ORDER;
        }
        // Facing is read from whichever panel the iteration yields first and is used for all four.
        BlockState sample = minecraft.level.getBlockState(board.values().iterator().next());
        if (!(sample.getBlock() instanceof ChurchReliefPanelBlock)) {
            return FALLBACK_ORDER;
        }

        Direction forward = sample.getValue(ChurchReliefPanelBlock.FACING);
        Direction right = forward.getClockWise();
        double centerX = board.values().stream().mapToInt(Vec3i::getX).average().orElse(0.0D);
        double centerZ = board.values().stream().mapToInt(Vec3i::getZ).average().orElse(0.0D);
        return board.keySet().stream()
                .sorted(Comparator
                        .comparingDouble((Integer field) -> -projection(board.get(field), centerX, centerZ, forward))
                        .thenComparingDouble(field -> projection(board.get(field), centerX, centerZ, right)))
                .mapToInt(Integer::intValue)
                .toArray();
    }

    /**
     * Returns the dot product of the horizontal offset from the centre with the direction's step;
     * Y is ignored.
     */
    private static double projection(BlockPos pos, double centerX, double centerZ, Direction direction) {
        return (pos.getX() - centerX) * direction.getStepX()
                + (pos.getZ() - centerZ) * direction.getStepZ();
    }

    private int left() { return width / 2 - (CELL * 2 + GAP) / 2; }
    /**
     * Keeping the grid at least 54 px from the top leaves the title at least 14 px from the top on
     * short windows.
     */
    private int top() { return Math.max(54, height / 2 - (CELL * 2 + GAP) / 2 - 6); }
    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
