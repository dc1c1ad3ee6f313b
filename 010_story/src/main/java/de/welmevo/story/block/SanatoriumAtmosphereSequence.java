/*
 * Scans a large box of blocks around an origin and sets off effects on each special block it
 * finds. Flicker lamps and steam pipes get a delayed start that grows with distance from the
 * origin, so the effect spreads outward like a ripple. Certain machine blocks fire sparks or smoke
 * and sounds at once. Unloaded chunks are skipped. A closing puff and door sound then mark the
 * origin, and the number of started lamps, pipes and machines is returned.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

public final class SanatoriumAtmosphereSequence {
    /**
     * Counts only blocks that were actually triggered, so pipes skipped by the sparse filter are
     * not included in pipes.
     */
    public record SceneResult(int lamps, int pipes, int machinery) {
    }

    /**
     * The scanned box is inclusive on both ends, so it spans 73 by 29 by 73 blocks, about 154,500
     * positions per call.
     */
    private static final int HORIZONTAL_RADIUS = 36;
    private static final int VERTICAL_RADIUS = 14;

    public static SceneResult start(ServerLevel level, BlockPos origin) {
        int lamps = 0;
        int pipes = 0;
        int machinery = 0;

        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-HORIZONTAL_RADIUS, -VERTICAL_RADIUS, -HORIZONTAL_RADIUS),
                origin.offset(HORIZONTAL_RADIUS, VERTICAL_RADIUS, HORIZONTAL_RADIUS)
        )) {
            // Skipping unloaded positions keeps the scan from reading blocks in chunks that are
            // not loaded.
            if (!level.hasChunkAt(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            // The distance is truncated to whole blocks. A block 10 away gets delay 12. A far
            // corner, about 52 away, is capped at 45.
            int distance = (int) Math.sqrt(pos.distSqr(origin));
            int delay = Math.min(45, 2 + distance);

            if (state.getBlock() instanceof SanatoriumFlickerLampBlock lamp) {
                // betweenClosed reuses one mutable position across iterations, so an immutable
                // copy is needed before it is handed on with a scheduled tick.
                lamp.begin(level, pos.immutable(), delay);
                lamps++;
            } else if (state.getBlock() instanceof SanatoriumSteamPipeBlock pipe) {
                // Pipes joined to several others only vent on a sparse subset of positions
                if (connectionCount(state) > 1 && Math.floorMod(pos.hashCode(), 5) != 0) {
                    continue;
                }
                // Pipes start 8 ticks after a lamp at the same distance, so a pipe's delay runs
                // from 10 to 53.
                pipe.begin(level, pos.immutable(), delay + 8);
                pipes++;
            } else if (state.is(StoryContent.ELECTROTHERAPY_STATION.get())) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 18, 0.45, 0.35, 0.45, 0.06);
                level.playSound(null, pos, SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.BLOCKS, 0.75F, 0.72F);
                machinery++;
            } else if (state.is(StoryContent.INDUSTRIAL_DRUM_WASHER.get())
                    || state.is(StoryContent.LAUNDRY_MANGLE.get())
                    || state.is(StoryContent.LAUNDRY_BOILER.get())
                    || state.is(StoryContent.LAUNDRY_WRINGER.get())
                    || state.is(StoryContent.OLD_ELECTRIC_MOTOR.get())) {
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 5, 0.25, 0.2, 0.25, 0.015);
                level.playSound(null, pos, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.38F, 0.48F);
                // The wringer and the motor get a second, rolling sound layered over the piston
                // sound that all five machine types share.
                if (state.is(StoryContent.LAUNDRY_WRINGER.get()) || state.is(StoryContent.OLD_ELECTRIC_MOTOR.get())) {
                    level.playSound(null, pos, SoundEvents.MINECART_RIDING, SoundSource.BLOCKS, 0.42F, 0.58F);
                }
                machinery++;
            }
        }

        // These origin effects are sent straight after the scan, before any of the delayed lamp or
        // pipe ticks fire.
        level.sendParticles(ParticleTypes.POOF, origin.getX() + 0.5, origin.getY() + 0.15, origin.getZ() + 0.5, 14, 1.4, 0.12, 1.4, 0.02);
        level.playSound(null, origin, SoundEvents.IRON_DOOR_CLOSE, SoundSource.AMBIENT, 0.62F, 0.62F);
        return new SceneResult(lamps, pipes, machinery);
    }

    /**
     * Returns how many of the six side flags are set, from 0 to 6. A pipe with 0 or 1 connections
     * always vents.
     */
    private static int connectionCount(BlockState state) {
        int count = 0;
        if (state.getValue(SanatoriumSteamPipeBlock.NORTH)) count++;
        if (state.getValue(SanatoriumSteamPipeBlock.EAST)) count++;
        if (state.getValue(SanatoriumSteamPipeBlock.SOUTH)) count++;
        if (state.getValue(SanatoriumSteamPipeBlock.WEST)) count++;
        if (state.getValue(SanatoriumSteamPipeBlock.UP)) count++;
        if (state.getValue(SanatoriumSteamPipeBlock.DOWN)) count++;
        return count;
    }

    private SanatoriumAtmosphereSequence() {
    }
}
