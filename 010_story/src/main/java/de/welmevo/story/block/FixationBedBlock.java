package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.SanatoriumCaptureData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Capture cell bed. Every placed bed registers itself as a cell with SanatoriumCaptureData (keyed
 * by its foot), and removing it frees the cell. Using it starts the rescue; using it with a
 * restraint key frees the captive.
 */
public final class FixationBedBlock extends WideFurnitureBlock {
    public FixationBedBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties, shape);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Both halves land here and name the same foot, so the second call changes nothing.
        // Beyond MAX_CELLS beds the registration is refused and the bed stays plain furniture.
        if (level instanceof ServerLevel serverLevel && !oldState.is(this)) {
            SanatoriumCaptureData.registerBed(serverLevel, SanatoriumCaptureData.canonicalFoot(state, pos));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change of the same bed is not a removal.
        if (level instanceof ServerLevel serverLevel && !newState.is(this)) {
            SanatoriumCaptureData.unregisterBed(serverLevel, SanatoriumCaptureData.canonicalFoot(state, pos));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer) {
            SanatoriumCaptureData.interact(serverPlayer, SanatoriumCaptureData.canonicalFoot(state, pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to useWithoutItem.
        if (!stack.is(StoryContent.RESTRAINT_KEY.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (player instanceof ServerPlayer serverPlayer) {
            BlockPos foot = SanatoriumCaptureData.canonicalFoot(state, pos);
            // A key that cannot unlock (no captive, no key issued yet) acts like a plain use.
            if (!SanatoriumCaptureData.unlock(serverPlayer, foot, stack)) {
                SanatoriumCaptureData.interact(serverPlayer, foot);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
