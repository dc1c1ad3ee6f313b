/*
 * Hands each player one old flashlight from a full-block cabinet, with the claim tracked under
 * CLAIM_ID. All the work runs on the server. A player whose claim is already recorded in
 * StoryPlayerData only gets an action-bar notice. A first use gives the item, records the claim
 * and marks the FLASHLIGHT_FOUND stage-three step.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class FlashlightCabinetBlock extends FacingFurnitureBlock {
    /**
     * Claim id under which StoryPlayerData records the pickup; it is static, so every cabinet of
     * this class shares one claim per player.
     */
    private static final String CLAIM_ID = "sanatorium_flashlight";

    public FlashlightCabinetBlock(BlockBehaviour.Properties properties) {
        super(properties, Block.box(0, 0, 0, 16, 16, 16));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            if (StoryPlayerData.hasClaimed(player, CLAIM_ID)) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.flashlight_cabinet_already_claimed"), true);
            } else {
                var flashlight = StoryContent.OLD_FLASHLIGHT.get().getDefaultInstance();
                // addItem returns false when the stack does not fit completely, so whatever is
                // left is dropped at the player instead of being lost.
                if (!player.addItem(flashlight)) {
                    player.drop(flashlight, false);
                }
                StoryPlayerData.markClaimed(player, CLAIM_ID);
                StageThreeProgress.mark(player, "FLASHLIGHT_FOUND");
                player.displayClientMessage(Component.translatable("message.welmevo_story.flashlight_cabinet_received"), true);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
