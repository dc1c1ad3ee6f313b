/*
 * Implements a wall-mounted panel that holds one plan fragment item and joins with nearby panels
 * to form a four-panel route puzzle. Using a fragment item on an empty panel inserts it at
 * rotation 1. Plain clicks then turn it in quarter steps, and shift-clicks hand the item back.
 * findBoard groups the panels within three blocks of a position by their own fragment number. Once
 * all four found panels hold an item, a click checks whether each holds its matching fragment at
 * rotation 0, records progress and schedules a tick that clears the board if it is still solved;
 * otherwise the client opens the puzzle screen.
 */
package de.welmevo.story.block;

import de.welmevo.story.client.RoutePuzzleScreenBridge;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.item.PlanFragmentItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RoutePanelBlock extends Block {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
	public static final BooleanProperty INSERTED = BooleanProperty.create("inserted");
	/**
	 * Quarter turns of the inserted fragment; only 0 counts as aligned.
	 */
	public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 3);
	/**
	 * Number of the inserted fragment item; 0 means none recorded, which placedFragment reads as
	 * the panel's own number.
	 */
	public static final IntegerProperty PLACED_FRAGMENT = IntegerProperty.create("placed_fragment", 0, 4);

	/**
	 * Two-pixel plates on the side away from the facing direction, so a NORTH-facing panel sits
	 * against the block's south edge.
	 */
	private static final VoxelShape NORTH = Block.box(0, 0, 14, 16, 16, 16);
	private static final VoxelShape SOUTH = Block.box(0, 0, 0, 16, 16, 2);
	private static final VoxelShape EAST = Block.box(0, 0, 0, 2, 16, 16);
	private static final VoxelShape WEST = Block.box(14, 0, 0, 16, 16, 16);

	/**
	 * Fragment number this panel expects, and also the key under which findBoard stores it.
	 */
	private final int fragment;

	public RoutePanelBlock(final int fragment, final BlockBehaviour.Properties properties) {
		super(properties);
		this.fragment = fragment;
		registerDefaultState(stateDefinition.any()
			.setValue(FACING, Direction.NORTH)
			.setValue(INSERTED, false)
			.setValue(ROTATION, 0)
			.setValue(PLACED_FRAGMENT, 0));
	}

	public int fragment() {
		return fragment;
	}

	/**
	 * True only for this block with an item inserted whose number equals the panel's own and whose
	 * rotation is back at 0.
	 */
	public boolean isSolved(final BlockState state) {
		return state.is(this) && state.getValue(INSERTED) && placedFragment(state) == fragment && state.getValue(ROTATION) == 0;
	}

	@Override
	public BlockState getStateForPlacement(final BlockPlaceContext context) {
		// Takes the opposite of the direction the player looks, so the panel faces whoever placed
		// it.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		return switch(state.getValue(FACING)) {
			case NORTH -> NORTH;
			case SOUTH -> SOUTH;
			case EAST -> EAST;
			case WEST -> WEST;
			// FACING only holds horizontal values, so this branch is just a fallback that
			// completes the switch.
			default -> NORTH;
		};
	}

	@Override
	protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand,
		final BlockHitResult hit) {
		// Other items fall through to useWithoutItem, and an occupied panel swallows the click
		// without taking a second fragment.
		if(!(stack.getItem() instanceof PlanFragmentItem item)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		if(state.getValue(INSERTED)) return ItemInteractionResult.CONSUME;
		if(!level.isClientSide) {
			// Starts at rotation 1, so a fresh fragment needs three plain clicks (1 to 2, 2 to 3,
			// 3 to 0) before it counts as aligned.
			level.setBlock(pos, state.setValue(INSERTED, true).setValue(PLACED_FRAGMENT, item.fragment()).setValue(ROTATION, 1), Block.UPDATE_ALL);
			// Creative players keep the item.
			if(!player.getAbilities().instabuild) stack.shrink(1);
			StageThreeProgress.mark(player, "PLAN_FRAGMENT_" + item.fragment() + "_FOUND");
			player.displayClientMessage(Component.translatable("message.welmevo_story.plan_fragment_inserted", item.fragment()), true);
		} else if(wouldCompleteBoard(level, pos)) RoutePuzzleScreenBridge.open(pos);
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
		if(!state.getValue(INSERTED)) {
			if(!level.isClientSide) player.displayClientMessage(Component.translatable("message.welmevo_story.route_panel_empty"), true);
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		if(player.isShiftKeyDown()) {
			if(!level.isClientSide) {
				final int removedFragment = placedFragment(state);
				// Rebuilds the returned item from the registry id plan_fragment_N, using the
				// panel's own number when PLACED_FRAGMENT is 0.
				final ItemStack returnedFragment = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("welmevo_story", "plan_fragment_" + removedFragment)));
				level.setBlock(pos, state.setValue(INSERTED, false).setValue(PLACED_FRAGMENT, 0).setValue(ROTATION, 0), Block.UPDATE_ALL);
				// Drops the item at the panel when the inventory has no room.
				if(!player.getInventory().add(returnedFragment)) Block.popResource(level, pos, returnedFragment);
				player.displayClientMessage(Component.translatable("message.welmevo_story.plan_fragment_removed", removedFragment), true);
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		// With all four panels filled, plain clicks stop rotating and instead check the solution
		// or open the puzzle screen.
		if(isBoardComplete(level, pos)) {
			final Map<Integer, BlockPos> board = findBoard(level, pos);
			// Requires all four panels to be solved, not just filled.
			final boolean solved = board.size() == 4 && board.values().stream().allMatch(candidate -> {
				final BlockState candidateState = level.getBlockState(candidate);
				return candidateState.getBlock() instanceof RoutePanelBlock panel && panel.isSolved(candidateState);
			});
			if(solved && !level.isClientSide) {
				// Escalation runs only on this player's first solve, while the progress mark is
				// set on every solve.
				final boolean firstSolve = !StageThreeProgress.has(player, "SANATORIUM_ROUTE_SOLVED");
				StageThreeProgress.mark(player, "SANATORIUM_ROUTE_SOLVED");
				if(firstSolve && level instanceof ServerLevel serverLevel) SanatoriumEscalation.routeSolved(serverLevel, pos, board);
				// After 60 game ticks, tick resets the board if it is still solved.
				level.scheduleTick(pos, this, 60);
			}
			else if(level.isClientSide) RoutePuzzleScreenBridge.open(pos);
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		if(!level.isClientSide) {
			// Masking with 3 keeps the value in 0..3, so 3 wraps to 0.
			final int rotation = (state.getValue(ROTATION) + 1) & 3;
			level.setBlock(pos, state.setValue(ROTATION, rotation), Block.UPDATE_ALL);
			player.displayClientMessage(Component.translatable(rotation == 0 ? "message.welmevo_story.plan_fragment_aligned" : "message.welmevo_story.plan_fragment_rotated"), true);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	public int placedFragment(final BlockState state) {
		final int placed = state.getValue(PLACED_FRAGMENT);
		return placed == 0 ? fragment : placed;
	}

	// Keeps, per fragment number, the panel closest to the anchor within a 7x7x7 cube
	public static Map<Integer, BlockPos> findBoard(final Level level, final BlockPos anchor) {
		final Map<Integer, BlockPos> result = new HashMap<>();
		// betweenClosed covers -3..+3 on each axis, 343 positions including the anchor; it reuses
		// one mutable position, hence immutable() before storing.
		for(final BlockPos candidate : BlockPos.betweenClosed(anchor.offset(-3, -3, -3), anchor.offset(3, 3, 3))) {
			final BlockState candidateState = level.getBlockState(candidate);
			if(!(candidateState.getBlock() instanceof RoutePanelBlock panel)) continue;
			final BlockPos previous = result.get(panel.fragment());
			// On equal distance the panel visited first is kept.
			if(previous == null || candidate.distSqr(anchor) < previous.distSqr(anchor)) result.put(panel.fragment(), candidate.immutable());
		}
		return result;
	}

	public static boolean isBoardComplete(final Level level, final BlockPos anchor) {
		final Map<Integer, BlockPos> board = findBoard(level, anchor);
		// Fewer than four distinct fragment numbers in range means there is no board.
		if(board.size() != 4) return false;
		return board.values().stream().allMatch(pos -> level.getBlockState(pos).getValue(INSERTED));
	}

	private static boolean wouldCompleteBoard(final Level level, final BlockPos insertedAt) {
		final Map<Integer, BlockPos> board = findBoard(level, insertedAt);
		if(board.size() != 4) return false;
		// Treats insertedAt as filled even though its state has not changed yet.
		return board.values().stream().allMatch(pos -> pos.equals(insertedAt) || level.getBlockState(pos).getValue(INSERTED));
	}

	// Resets a still-solved board once the delay scheduled after solving has passed
	@Override
	protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
		final Map<Integer, BlockPos> board = findBoard(level, pos);
		// Nothing happens if the board around pos no longer has four panels.
		if(board.size() != 4) return;
		// Clears only when every panel is still solved, so a board changed during the delay stays
		// as it is.
		if(!board.values().stream().anyMatch(candidate -> {
			final BlockState candidateState = level.getBlockState(candidate);
			return !(candidateState.getBlock() instanceof RoutePanelBlock panel) || !panel.isSolved(candidateState);
		})) clearBoard(level, board);
	}

	public static void clearBoard(final Level level, final Map<Integer, BlockPos> board) {
		for(final BlockPos candidate : board.values()) {
			final BlockState candidateState = level.getBlockState(candidate);
			// Skips positions whose block was replaced after findBoard ran.
			if(!(candidateState.getBlock() instanceof RoutePanelBlock)) continue;
			level.setBlock(candidate, candidateState.setValue(INSERTED, false).setValue(PLACED_FRAGMENT, 0).setValue(ROTATION, 0), Block.UPDATE_ALL);
		}
	}

	@Override
	public BlockState rotate(final BlockState state, final Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	public BlockState mirror(final BlockState state, final Mirror mirror) {
		// Mirroring is expressed as the rotation the mirror applies to the current facing.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, INSERTED, ROTATION, PLACED_FRAGMENT);
	}
}
