/*
 * Implements a lectern-shaped furniture block that gives each player one church service order
 * item. Every server-side use sets CHURCH_SERVICE_ORDER_FOUND, even when the item was already
 * claimed or did not fit in the inventory. The per-player claim is recorded only after the item
 * was actually added. A full inventory therefore shows a message and lets the player try again
 * later. The client returns SUCCESS without checking anything.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class ChurchLecternBlock extends FacingFurnitureBlock {
    private static final String CLAIM = "church_service_order";

    public ChurchLecternBlock(BlockBehaviour.Properties settings) {
        // The box is in sixteenths of a block: 14 wide on x, full height, and 12 deep on z.
        super(settings, Block.box(1.0D, 0.0D, 2.0D, 15.0D, 16.0D, 14.0D));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The flag is set before the claim check, so reading the lectern again still records the
        // find.
        StageThreeProgress.mark(player, "CHURCH_SERVICE_ORDER_FOUND");
        if (StoryPlayerData.hasClaimed(player, CLAIM)) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.church_order_already_claimed"), true);
            return InteractionResult.CONSUME;
        }
        ItemStack order = StoryContent.CHURCH_SERVICE_ORDER.get().getDefaultInstance();
        // If addItem fails, nothing is claimed or consumed, and the next use retries.
        if (!player.addItem(order)) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.church_order_inventory_full"), true);
            return InteractionResult.CONSUME;
        }
        StoryPlayerData.markClaimed(player, CLAIM);
        // Passing false shows this message in chat; the other messages in this block go to the
        // action bar.
        player.displayClientMessage(Component.translatable("message.welmevo_story.church_order_received"), false);
        return InteractionResult.CONSUME;
    }
}
