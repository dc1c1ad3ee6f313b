/*
 * Two-block construction barricade, made of WideFurnitureBlock's foot and head parts, that opens
 * only when used with the construction key and closes itself again. Opening sets OPEN on both
 * parts, schedules a tick on the foot and marks CONSTRUCTION_SITE_ENTERED. When the story runtime
 * is enabled, it also triggers the third dialog for the online team. The foot's tick closes both
 * parts, but waits in 20-tick steps while any player stands in the doorway. While open, both the
 * outline and collision shapes are empty.
 */
package de.welmevo.story.block;

import de.welmevo.story.config.StoryRuntimeConfig;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.DialogThreeManager;
import de.welmevo.story.dialog.StageThreeProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LockedConstructionBarricadeBlock extends WideFurnitureBlock {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    /**
     * Ticks until the first close attempt; at 20 ticks per second this is five seconds.
     */
    private static final int CLOSE_DELAY_TICKS = 100;

    public LockedConstructionBarricadeBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties, shape);
        registerDefaultState(defaultBlockState().setValue(OPEN, false));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(OPEN)) {
            // An open barricade has no shape at all, and getCollisionShape delegates here, so
            // players can walk through it.
            return Shapes.empty();
        }
        // The foot half carries the shape for the whole barricade
        if (state.getValue(PART) == BedPart.HEAD) {
            return Shapes.empty();
        }
        return super.getShape(state, level, pos, context);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Reusing the outline shape keeps collision tied to OPEN: when closed, only the foot
        // blocks; when open, nothing does.
        return getShape(state, level, pos, context);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(OPEN)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.construction_barricade_locked"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(
        ItemStack stack,
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        // Any item other than the construction key gets the locked notice. The key is not
        // consumed, and on an already open barricade it calls open again, which reschedules the
        // close and repeats the sound, progress mark and dialog trigger.
        if (!stack.is(StoryContent.CONSTRUCTION_KEY.get())) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.construction_barricade_locked"), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            open(level, pos, state, player);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private void open(Level level, BlockPos pos, BlockState state, Player player) {
        // The head lies one step along FACING from the foot, so from the foot the partner is along
        // FACING and from the head it is the opposite way. For example, a foot facing east has its
        // head to the east.
        Direction partnerDirection = state.getValue(PART) == BedPart.FOOT
            ? state.getValue(FACING)
            : state.getValue(FACING).getOpposite();
        BlockPos partner = pos.relative(partnerDirection);
        BlockState partnerState = level.getBlockState(partner);
        level.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_ALL);
        // The partner is only updated while it is still this block, so a missing half is skipped
        // instead of having OPEN written onto another block.
        if (partnerState.is(this)) {
            level.setBlock(partner, partnerState.setValue(OPEN, true), Block.UPDATE_ALL);
        }
        BlockPos foot = state.getValue(PART) == BedPart.FOOT ? pos : partner;
        // open always schedules the close on the foot, which owns the timer.
        level.scheduleTick(foot, this, CLOSE_DELAY_TICKS);
        level.playSound(null, foot, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.9f, 0.75f);
        StageThreeProgress.mark(player, "CONSTRUCTION_SITE_ENTERED");
        if (StoryRuntimeConfig.storyRuntimeEnabled() && player instanceof ServerPlayer serverPlayer) {
            DialogThreeManager.triggerOnlineTeam(serverPlayer, Vec3.atCenterOf(foot));
        }
        player.displayClientMessage(Component.translatable("message.welmevo_story.construction_barricade_opened"), true);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(OPEN)) {
            return;
        }
        // A tick that lands on the head is redirected to the foot, one step against the head's
        // FACING.
        BlockPos foot = state.getValue(PART) == BedPart.FOOT
            ? pos
            : pos.relative(state.getValue(FACING).getOpposite());
        BlockState footState = level.getBlockState(foot);
        if (!footState.is(this)) {
            return;
        }
        BlockPos head = foot.relative(footState.getValue(FACING));
        // The box spans both block spaces and is widened by 0.2 blocks on each horizontal side,
        // with no vertical growth.
        AABB doorway = new AABB(foot).minmax(new AABB(head)).inflate(0.2, 0.0, 0.2);
        // Keep the barricade open while a player is still standing in the doorway
        if (!level.getEntitiesOfClass(Player.class, doorway).isEmpty()) {
            // Checks again every 20 ticks, one second, until the doorway is clear.
            level.scheduleTick(foot, this, 20);
            return;
        }
        level.setBlock(foot, footState.setValue(OPEN, false), Block.UPDATE_ALL);
        BlockState headState = level.getBlockState(head);
        if (headState.is(this)) {
            level.setBlock(head, headState.setValue(OPEN, false), Block.UPDATE_ALL);
        }
        level.playSound(null, foot, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.9f, 0.68f);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(OPEN);
    }
}
