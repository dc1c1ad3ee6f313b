/*
 * Handles the operator console for a quarry lift. On the server, a right-click checks quarry power
 * through QuarryPowerNetwork. It then picks the closest idle platform parked at either end of its
 * rail column and hands it to QuarryLiftPlatformBlock.startMoving, heading away from that end.
 * ACTIVE turns away repeat presses until a tick scheduled 12 ticks later clears it and refreshes
 * READY from the current power state. The platform, not the console, carries out the move and
 * rechecks power on every step.
 */
package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Operator console that sends the nearest station platform along its lift shaft. */
public final class QuarryLiftControllerBlock extends FacingFurnitureBlock implements QuarryPowerNode {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty READY = BooleanProperty.create("ready");
    public static final BooleanProperty TARGET_UP = BooleanProperty.create("target_up");
    /**
     * Horizontal half-width of the platform search box; vertically the box runs from 3 below to 4
     * above the console, so it holds 17 by 8 by 17 positions.
     */
    private static final int PLATFORM_SEARCH_RADIUS = 8;

    public QuarryLiftControllerBlock(BlockBehaviour.Properties properties) {
        super(properties, Block.box(2.0, 0.0, 9.0, 14.0, 15.0, 16.0));
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false).setValue(READY, false).setValue(TARGET_UP, true));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; every check and state change happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (state.getValue(ACTIVE)) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.lift_busy"), true);
            return InteractionResult.CONSUME;
        }
        if (!QuarryPowerNetwork.isPowered(level, pos)) {
            // Without power, a READY flag left set is cleared so the console matches the failed
            // check; the block is only rewritten when the flag actually changes.
            if (state.getValue(READY)) {
                level.setBlock(pos, state.setValue(READY, false), Block.UPDATE_ALL);
            }
            player.displayClientMessage(Component.translatable("message.welmevo_story.lift_no_power"), true);
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.8F, 0.5F);
            return InteractionResult.CONSUME;
        }
        StationPlatform station = findStationPlatform(level, pos);
        if (station == null) {
            player.displayClientMessage(Component.translatable("message.welmevo_story.lift_no_platform"), true);
            level.playSound(null, pos, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.8F, 0.7F);
            return InteractionResult.CONSUME;
        }
        // The cast holds because findStationPlatform only returns a position it has just seen
        // holding an idle QuarryLiftPlatformBlock during this same call.
        QuarryLiftPlatformBlock platform = (QuarryLiftPlatformBlock) level.getBlockState(station.pos()).getBlock();
        // startMoving shows its own failure message and plays its own sound, so a false result
        // only has to end the interaction here.
        if (!platform.startMoving((ServerLevel) level, station.pos(), station.goingUp(), player)) return InteractionResult.CONSUME;
        // ACTIVE is the busy lock checked at the top of this method; the tick scheduled below
        // releases it.
        level.setBlock(pos, state.setValue(ACTIVE, true).setValue(READY, true), Block.UPDATE_ALL);
        level.scheduleTick(pos, this, 12);
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.9F, 0.72F);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // READY is recomputed from live power, and ACTIVE always drops back to false, ending the
        // busy lock. The block is only rewritten when one of the flags actually changed.
        boolean ready = QuarryPowerNetwork.isPowered(level, pos);
        boolean becameReady = ready && !state.getValue(READY);
        BlockState updated = state.setValue(READY, ready);
        if (state.getValue(ACTIVE)) updated = updated.setValue(ACTIVE, false);
        if (!updated.equals(state)) level.setBlock(pos, updated, Block.UPDATE_ALL);
        // Sparks and sound fire only when READY flips from false to true, not on every tick that
        // finds power.
        if (becameReady) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + .5D, pos.getY() + .75D, pos.getZ() + .5D,
                    12, .25D, .35D, .25D, .035D);
            level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.9F, 1.15F);
        }
    }

    /**
     * Visits every position in the box and keeps the nearest idle platform, by squared distance,
     * that sits at the bottom or top of its rail column; on a tie the first one found wins.
     * goingUp is true for a platform at the bottom. Example: with rails spanning y 60 to 70, a
     * platform at 60 gives goingUp true, and one at 65 is skipped.
     */
    private static StationPlatform findStationPlatform(Level level, BlockPos controllerPos) {
        StationPlatform best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos candidate : BlockPos.betweenClosed(
                controllerPos.offset(-PLATFORM_SEARCH_RADIUS, -3, -PLATFORM_SEARCH_RADIUS),
                controllerPos.offset(PLATFORM_SEARCH_RADIUS, 4, PLATFORM_SEARCH_RADIUS))) {
            BlockState candidateState = level.getBlockState(candidate);
            if (!(candidateState.getBlock() instanceof QuarryLiftPlatformBlock) || candidateState.getValue(QuarryLiftPlatformBlock.MOVING)) continue;
            QuarryLiftPlatformBlock.RailSpan span = QuarryLiftPlatformBlock.findRailSpan(level, candidate, candidateState.getValue(QuarryLiftPlatformBlock.FACING));
            if (span == null) continue;
            boolean atBottom = candidate.getY() == span.bottomY();
            boolean atTop = candidate.getY() == span.topY();
            if (!atBottom && !atTop) continue;
            double distance = candidate.distSqr(controllerPos);
            if (distance < bestDistance) {
                // immutable() is needed because betweenClosed reuses a single mutable position
                // across iterations.
                best = new StationPlatform(candidate.immutable(), atBottom);
                bestDistance = distance;
            }
        }
        return best;
    }

    private record StationPlatform(BlockPos pos, boolean goingUp) {
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE, READY, TARGET_UP);
    }
}
