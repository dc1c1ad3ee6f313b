/*
 * Wall board that gives the construction key once and then sets its HAS_KEY state to false. On the
 * server, the use ends with a notice if a claim is already recorded or the key is already in the
 * inventory. Otherwise the key is given or dropped, the claim is stored, CONSTRUCTION_KEY_FOUND is
 * marked and the block state is updated.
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class HousemasterKeyBoardBlock extends FacingFurnitureBlock {
    /**
     * Starts as true in the constructor, and this class only ever sets it to false. The claim
     * check never reads it.
     */
    public static final BooleanProperty HAS_KEY = BooleanProperty.create("has_key");

    public HousemasterKeyBoardBlock(BlockBehaviour.Properties properties) {
        super(properties, box(1, 2, 14, 15, 15, 16));
        registerDefaultState(defaultBlockState().setValue(HAS_KEY, true));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            ItemStack key = StoryContent.CONSTRUCTION_KEY.get().getDefaultInstance();
            // The claim is looked up by player, level, position, 0 and the key stack, and
            // markClaimed below takes the same arguments. The two calls must change together, or a
            // stored claim would no longer be found.
            if (StoryPlayerData.hasClaimed(player, level, pos, 0, key) || player.getInventory().contains(key)) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.construction_key_already_claimed"), true);
                return InteractionResult.CONSUME;
            }
            if (!player.addItem(key)) {
                player.drop(key, false);
            }
            StoryPlayerData.markClaimed(player, level, pos, 0, key);
            StageThreeProgress.mark(player, "CONSTRUCTION_KEY_FOUND");
            // UPDATE_ALL notifies neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(HAS_KEY, false), Block.UPDATE_ALL);
            player.displayClientMessage(Component.translatable("message.welmevo_story.construction_key_board_received"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(HAS_KEY);
    }
}
