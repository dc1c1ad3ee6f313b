/*
 * Implements a horizontally facing locker block whose ValueLockerBlockEntity menu opens only after
 * the player has unlocked it. The unlock is recorded as the LOCKER_B17_UNLOCKED StageThreeProgress
 * flag. On the first server-side use while holding the locker key in either hand, one key is
 * consumed and the flag is set. Later uses open the menu with no key. Without the flag or a key,
 * the server shows a locked message on the action bar and nothing opens. Placement, rotation and
 * mirroring keep FACING consistent, so placed and transformed lockers face the right way.
 */
package de.welmevo.story.block;

import com.mojang.serialization.MapCodec;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public final class B17LockerBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the block's codec from the properties-only constructor; codec() returns
     * it.
     */
    public static final MapCodec<B17LockerBlock> CODEC = simpleCodec(B17LockerBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public B17LockerBlock(BlockBehaviour.Properties settings) {
        super(settings);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The locker faces back toward the placer. A player looking north places it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
    @Override public BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
    /**
     * The mirror is turned into the rotation that matches the current facing, then applied through
     * rotate above.
     */
    @Override public BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
    /**
     * Each placed locker gets its own block entity, which is what the menu opens.
     */
    @Override @Nullable public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ValueLockerBlockEntity(pos, state); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        boolean unlocked = StageThreeProgress.has(player, "LOCKER_B17_UNLOCKED");
        boolean keyInMainHand = main.is(StoryContent.LOCKER_B17_KEY_ITEM.get());
        boolean keyInOffhand = off.is(StoryContent.LOCKER_B17_KEY_ITEM.get());
        // This check runs on both sides. When the player has neither the flag nor the key, both
        // sides return success, but only the server sends the message.
        if (!unlocked && !keyInMainHand && !keyInOffhand) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.locker_b17_locked"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            // When keys are in both hands, the main-hand key is consumed first. The flag is set
            // right after, so the key is taken only once.
            if (!unlocked) {
                // The key is used up on first unlock.
                if (keyInMainHand) main.shrink(1);
                else off.shrink(1);
                StageThreeProgress.mark(player, "LOCKER_B17_UNLOCKED");
            }
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // The menu opens only if the block entity at this position is a
            // ValueLockerBlockEntity; otherwise the click does nothing further.
            if (blockEntity instanceof ValueLockerBlockEntity locker) {
                player.openMenu(locker);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
