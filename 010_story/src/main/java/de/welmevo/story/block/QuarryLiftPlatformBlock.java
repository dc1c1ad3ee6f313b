/*
 * Moves a lift cabin block one block per scheduled tick up or down a vertical column of guide
 * rails standing behind it, opposite its FACING direction. A move starts from a click on the cabin
 * or from the controller through startMoving. That method checks the rail span, the direction and
 * that a powered controller stands near the shaft bottom, then sets MOVING and GOING_UP and
 * schedules the first tick. Each tick rechecks these conditions and carries entities in the cabin
 * along. It swaps the old position to air and reschedules at the new position until the rail end
 * is reached or power is lost.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;

/** Lift cabin that moves one block at a time along a guide-rail shaft. */
public final class QuarryLiftPlatformBlock extends FacingFurnitureBlock {
    public static final BooleanProperty MOVING = BooleanProperty.create("moving");
    public static final BooleanProperty GOING_UP = BooleanProperty.create("going_up");
    /**
     * Caps how far findRailSpan scans from the cabin in each direction, so a span covers at most
     * 160 blocks below plus 160 above it.
     */
    private static final int MAX_SHAFT_HEIGHT = 160;
    /**
     * At 20 ticks per second, a 5-tick interval moves the cabin 4 blocks per second.
     */
    private static final int MOVE_INTERVAL_TICKS = 5;
    /**
     * Half-width of the square layers that findPoweredController scans for a console.
     */
    private static final int CONTROLLER_RADIUS = 10;

    public QuarryLiftPlatformBlock(BlockBehaviour.Properties properties) {
        // A floor plus three walls, reaching half a block past the block on every side and 1.75
        // blocks high; the cabin box in tick covers this footprint.
        super(properties, Shapes.or(
                Block.box(-8.0, 0.0, -8.0, 24.0, 3.0, 24.0),
                Block.box(-8.0, 3.0, -8.0, -6.0, 28.0, 24.0),
                Block.box(22.0, 3.0, -8.0, 24.0, 28.0, 24.0),
                Block.box(-8.0, 3.0, 22.0, 24.0, 28.0, 24.0)));
        registerDefaultState(defaultBlockState().setValue(MOVING, false).setValue(GOING_UP, true));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (state.getValue(MOVING)) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.lift_busy"), true);
            return InteractionResult.CONSUME;
        }
        RailSpan span = findRailSpan(level, pos, state.getValue(FACING));
        if (span == null) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.lift_no_rail"), true);
            level.playSound(null, pos, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.8F, 0.7F);
            return InteractionResult.CONSUME;
        }
        // At the bottom the platform rises, at the top it descends; in between, sneaking sends it down.
        boolean goingUp = pos.getY() <= span.bottomY();
        // Example: with rails from y 60 to 70 and the cabin at 65, a plain click sends it up and a
        // sneaking click sends it down; at 70 it always descends.
        if (!goingUp && pos.getY() < span.topY()) goingUp = !player.isShiftKeyDown();
        startMoving((ServerLevel) level, pos, goingUp, player);
        return InteractionResult.CONSUME;
    }

    /**
     * Shared entry point for cabin clicks and the controller. It rereads the block at pos, so a
     * replaced or already moving cabin returns false, and it rejects moves past the span end. It
     * reports failures to the player itself and returns true only after MOVING is set and the
     * first step is scheduled.
     */
    boolean startMoving(ServerLevel level, BlockPos pos, boolean goingUp, Player player) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof QuarryLiftPlatformBlock) || state.getValue(MOVING)) return false;
        Direction facing = state.getValue(FACING);
        RailSpan span = findRailSpan(level, pos, facing);
        if (span == null || (goingUp && pos.getY() >= span.topY()) || (!goingUp && pos.getY() <= span.bottomY())) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.lift_no_rail"), true);
            level.playSound(null, pos, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.8F, 0.7F);
            return false;
        }
        // Power is judged by any powered controller near the shaft bottom, which need not be the
        // console the player used.
        if (findPoweredController(level, pos) == null) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.lift_no_power"), true);
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.8F, 0.5F);
            return false;
        }
        level.setBlock(pos, state.setValue(MOVING, true).setValue(GOING_UP, goingUp), Block.UPDATE_ALL);
        level.scheduleTick(pos, this, MOVE_INTERVAL_TICKS);
        level.playSound(null, pos, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.0F, 0.55F);
        player.displayClientMessage(Component.translatable(goingUp
                ? "message.welmevo_story.lift_ascending"
                : "message.welmevo_story.lift_descending"), true);
        return true;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Guards against a tick that arrives after the cabin has already stopped.
        if (!state.getValue(MOVING)) return;
        boolean goingUp = state.getValue(GOING_UP);
        int step = goingUp ? 1 : -1;
        Direction facing = state.getValue(FACING);
        RailSpan span = findRailSpan(level, pos, facing);
        BlockPos next = pos.above(step);
        // The span is recomputed on every step because rails can be removed while the cabin
        // travels.
        boolean atEnd = span == null || (goingUp ? pos.getY() >= span.topY() : pos.getY() <= span.bottomY());
        if (atEnd || findPoweredController(level, pos) == null || !canMoveInto(level, next, facing)) {
            stop(level, pos, state);
            return;
        }
        // Living, non-spectator entities inside the cabin move along with each step.
        AABB cabin = new AABB(pos.getX() - .5D, pos.getY(), pos.getZ() - .5D, pos.getX() + 1.5D, pos.getY() + 2.6D, pos.getZ() + 1.5D);
        // Passengers are collected before the block moves, while the box still sits over the old
        // position.
        List<Entity> passengers = level.getEntities((Entity) null, cabin, entity -> entity.isAlive() && !entity.isSpectator());
        // These flags leave out UPDATE_NEIGHBORS, so neighbours are not notified on each step; the
        // same state, still MOVING, is placed at next.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_CLIENTS);
        level.setBlock(next, state, Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_CLIENTS);
        for (Entity passenger : passengers) {
            // The shift matches step exactly, keeping riders at the same height relative to the
            // floor; clearing fall distance stops a descent from building up fall damage.
            passenger.teleportRelative(0.0D, step, 0.0D);
            passenger.resetFallDistance();
        }
        level.playSound(null, next, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.55F, goingUp ? 0.72F : 0.62F);
        // The end is checked from the new position so the cabin stops on the step that reaches the
        // last rail. Scheduled ticks are tied to a position, so the next one must be registered at
        // next.
        RailSpan nextSpan = findRailSpan(level, next, facing);
        boolean reachedEnd = nextSpan == null || (goingUp ? next.getY() >= nextSpan.topY() : next.getY() <= nextSpan.bottomY());
        if (reachedEnd) stop(level, next, state); else level.scheduleTick(next, this, MOVE_INTERVAL_TICKS);
    }

    /**
     * Clears MOVING with full updates; GOING_UP keeps its last value.
     */
    private void stop(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(MOVING, false), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1.0F, 0.72F);
        level.playSound(null, pos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.8F, 0.55F);
    }

    /**
     * A destination must be loaded and replaceable, and it must have a guide rail behind it at its
     * own height.
     */
    private static boolean canMoveInto(Level level, BlockPos destination, Direction facing) {
        return level.hasChunkAt(destination) && level.getBlockState(destination).canBeReplaced()
                && isGuideRail(level, destination.relative(facing.getOpposite()));
    }

    /**
     * Walks down and then up the rail column behind the cabin, starting at the cabin's height.
     * Each walk stops at the first missing or unloaded rail, a build limit, or 160 blocks. Returns
     * null when there is no rail at the cabin's height or the column is a single block. Example:
     * rails at y 60 to 70 with the cabin at 64 give RailSpan(60, 70).
     */
    static RailSpan findRailSpan(Level level, BlockPos platformPos, Direction facing) {
        BlockPos railAtLevel = platformPos.relative(facing.getOpposite());
        if (!isGuideRail(level, railAtLevel)) return null;
        int bottom = platformPos.getY();
        int top = platformPos.getY();
        while (bottom > level.getMinBuildHeight() && platformPos.getY() - bottom < MAX_SHAFT_HEIGHT
                && isGuideRail(level, new BlockPos(railAtLevel.getX(), bottom - 1, railAtLevel.getZ()))) bottom--;
        while (top < level.getMaxBuildHeight() - 1 && top - platformPos.getY() < MAX_SHAFT_HEIGHT
                && isGuideRail(level, new BlockPos(railAtLevel.getX(), top + 1, railAtLevel.getZ()))) top++;
        return top > bottom ? new RailSpan(bottom, top) : null;
    }

    private static boolean isGuideRail(Level level, BlockPos pos) {
        return level.hasChunkAt(pos) && level.getBlockState(pos).is(StoryContent.QUARRY_LIFT_GUIDE_RAIL.get());
    }

    private static BlockPos findPoweredController(Level level, BlockPos platformPos) {
        BlockState platformState = level.getBlockState(platformPos);
        if (!(platformState.getBlock() instanceof QuarryLiftPlatformBlock)) return null;
        RailSpan span = findRailSpan(level, platformPos, platformState.getValue(FACING));
        if (span == null) return null;
        // Scans 21 by 21 horizontal layers centred on the cabin's x and z, from 4 above the shaft
        // bottom down to 3 below it, clamped to the world floor. It returns the first powered
        // controller it finds, taking the highest layer first. That is up to 8 layers of 441
        // positions, and every controller found triggers a network search.
        for (int y = span.bottomY() + 4; y >= Math.max(level.getMinBuildHeight(), span.bottomY() - 3); y--) {
            BlockPos center = new BlockPos(platformPos.getX(), y, platformPos.getZ());
            for (BlockPos candidate : BlockPos.betweenClosed(
                    center.offset(-CONTROLLER_RADIUS, 0, -CONTROLLER_RADIUS),
                    center.offset(CONTROLLER_RADIUS, 0, CONTROLLER_RADIUS))) {
                if (level.getBlockState(candidate).getBlock() instanceof QuarryLiftControllerBlock
                        && QuarryPowerNetwork.isPowered(level, candidate)) {
                    return candidate.immutable();
                }
            }
        }
        return null;
    }

    /**
     * Inclusive y range of the rail column; as built by findRailSpan, topY is always greater than
     * bottomY.
     */
    record RailSpan(int bottomY, int topY) {
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(MOVING, GOING_UP);
    }
}
