/*
 * Defines a full-cube safe block with a horizontal facing and a SafeBlockEntity that holds its
 * contents and combination. Plain clicks open the safe screen on the client. Shift-clicks open it
 * in set mode, but only for players StoryPermissions treats as admins; other players get a message
 * from the server instead.
 */
package de.welmevo.story.block;

import com.mojang.serialization.MapCodec;

import de.welmevo.story.client.SafeScreenBridge;
import de.welmevo.story.permission.StoryPermissions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class SafeBlock extends BaseEntityBlock {
	/**
	 * Codec built from the constructor that takes only properties, which BaseEntityBlock requires
	 * through codec().
	 */
	public static final MapCodec<SafeBlock> CODEC = simpleCodec(SafeBlock::new);
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

	public SafeBlock(final BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	@Override
	protected RenderShape getRenderShape(final BlockState state) {
		// Returns MODEL so the block renders its regular block model.
		return RenderShape.MODEL;
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hitResult) {
		final boolean setMode = player.isShiftKeyDown();
		// Shift selects set mode, and the permission check runs on both sides, so a client without
		// permission never opens the screen.
		if(setMode && !StoryPermissions.isAdmin(player)) {
			if(!level.isClientSide) player.displayClientMessage(Component.translatable("message.welmevo_story.safe_no_permission"), true);
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		// The server only returns success; the screen and its mode are chosen on the client.
		if(level.isClientSide) SafeScreenBridge.open(setMode);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public BlockState getStateForPlacement(final BlockPlaceContext context) {
		// Faces the placing player, as with the route panel.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
		return new SafeBlockEntity(pos, state);
	}

	@Override
	protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		// Full cube regardless of facing.
		return Shapes.block();
	}
}
