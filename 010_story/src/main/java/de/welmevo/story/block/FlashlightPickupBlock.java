/*
 * Gives the old flashlight from a small flat block and marks FLASHLIGHT_FOUND, with the
 * PLACED_BY_PLAYER state choosing between two behaviours. On the server, a block with the flag set
 * always hands out a flashlight and then removes itself. A block without it stays in place as a
 * repeatable pickup.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class FlashlightPickupBlock extends FacingFurnitureBlock {
    /**
     * Starts as false in the constructor. createBlockStateDefinition must add it, because setValue
     * on a property the state does not have throws.
     */
    public static final BooleanProperty PLACED_BY_PLAYER = BooleanProperty.create("placed_by_player");

    public FlashlightPickupBlock(BlockBehaviour.Properties properties) {
        super(properties, box(3, 0, 4, 13, 4, 12));
        registerDefaultState(defaultBlockState().setValue(PLACED_BY_PLAYER, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            ItemStack flashlight = StoryContent.OLD_FLASHLIGHT.get().getDefaultInstance();
            boolean placedByPlayer = state.getValue(PLACED_BY_PLAYER);
            // World-placed pickups only hand out a flashlight if the player has none yet
            if (placedByPlayer || !player.getInventory().contains(flashlight)) {
                if (!player.addItem(flashlight)) {
                    player.drop(flashlight, false);
                }
                if (placedByPlayer) {
                    // The block is removed only after the item has been given or dropped, so a
                    // player-placed pickup is used up exactly once.
                    level.removeBlock(pos, false);
                }
            }
            // The progress mark and the message also run when a world pickup gave nothing because
            // the player already carried a flashlight.
            StageThreeProgress.mark(player, "FLASHLIGHT_FOUND");
            player.displayClientMessage(Component.translatable("message.welmevo_story.flashlight_found"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PLACED_BY_PLAYER);
    }
}
