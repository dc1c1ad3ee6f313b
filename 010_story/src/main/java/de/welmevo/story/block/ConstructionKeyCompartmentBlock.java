/*
 * Hands out the housemaster key once the sanatorium route puzzle is solved. On the server, an
 * empty-hand use checks the route and gives the key if this player has not claimed it here. It
 * then records the claim and progress, resets every route panel nearby and notifies
 * SanatoriumEscalation. The route counts as solved either from the stored progress flag or from a
 * scan for solved RoutePanelBlock panels.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class ConstructionKeyCompartmentBlock extends FacingFurnitureBlock {

    public ConstructionKeyCompartmentBlock(final BlockBehaviour.Properties properties) {
        super(properties, box(1, 1, 13, 15, 15, 16));
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level,
                                               final BlockPos pos, final Player player, final BlockHitResult hit) {
        if (!level.isClientSide) {
            // The flag is checked first because clearRoutePanels empties the panels after the key
            // is given, so a later scan alone would fail. The flag is marked before the claim
            // check so a solved scan is kept.
            if (!StageThreeProgress.has(player, "SANATORIUM_ROUTE_SOLVED") && !routeSolved(level, pos)) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.route_not_solved"), true);
                return InteractionResult.CONSUME;
            }

            StageThreeProgress.mark(player, "SANATORIUM_ROUTE_SOLVED");

            final ItemStack key = StoryContent.HOUSEMASTER_KEY.get().getDefaultInstance();

            // Refuses when this player's claim for slot 0 at this position is recorded, or when
            // the key is already in the inventory.
            if (StoryPlayerData.hasClaimed(player, level, pos, 0, key) || player.getInventory().contains(key)) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.housemaster_key_already_claimed"), true);
                return InteractionResult.CONSUME;
            }

            // With a full inventory, the key is dropped at the player instead.
            if (!player.addItem(key)) {
                player.drop(key, false);
            }

            StoryPlayerData.markClaimed(player, level, pos, 0, key);
            StageThreeProgress.mark(player, "HOUSEMASTER_KEY_FOUND");
            clearRoutePanels(level, pos);

            if (level instanceof final ServerLevel serverLevel) {
                SanatoriumEscalation.housemasterKeyReleased(serverLevel, pos);
            }

            player.displayClientMessage(Component.translatable("message.welmevo_story.housemaster_key_received"), true);
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Scans the 4913 positions of a 17×17×17 cube. Solved panels add their fragment to a set, so
     * duplicates count once, and all of fragments 1 to 4 are needed.
     */
    private static boolean routeSolved(final Level level, final BlockPos center) {
        final Set<Integer> solved = new HashSet<>();

        for (final BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -8, -8), center.offset(8, 8, 8))) {
            final BlockState state = level.getBlockState(pos);

            if (state.getBlock() instanceof final RoutePanelBlock panel && panel.isSolved(state)) {
                solved.add(panel.fragment());
            }
        }

        return solved.containsAll(Set.of(1, 2, 3, 4));
    }

    /**
     * Resets every route panel in the same cube to empty with rotation 0, whether solved or not.
     */
    private static void clearRoutePanels(final Level level, final BlockPos center) {
        for (final BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -8, -8), center.offset(8, 8, 8))) {
            final BlockState state = level.getBlockState(pos);

            if (!(state.getBlock() instanceof RoutePanelBlock)) {
                continue;
            }

            level.setBlock(pos, state
                .setValue(RoutePanelBlock.INSERTED, false)
                .setValue(RoutePanelBlock.PLACED_FRAGMENT, 0)
                .setValue(RoutePanelBlock.ROTATION, 0), Block.UPDATE_ALL);
        }
    }
}
