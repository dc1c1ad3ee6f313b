/*
 * Static story events, each layering sounds and particles at an origin and stirring lamps, pipes
 * and furniture nearby. Some events call SanatoriumAtmosphereSequence.start for the wide ripple.
 * Others use reactNearby or reactLampsAndPipes for smaller boxes. Everything acts directly on the
 * server level, and nothing is kept between calls.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

public final class SanatoriumEscalation {
    /**
     * The full ripple runs first, and then reactNearby calls begin again on lamps within radius
     * 15. Each later begin resets a lamp to phase 1, so those lamps restart their sequence with
     * the shorter nearby delay.
     */
    public static void patientFile(ServerLevel level, BlockPos origin) {
        SanatoriumAtmosphereSequence.start(level, origin);
        level.playSound(null, origin, SoundEvents.BARREL_CLOSE, SoundSource.AMBIENT, 1.15F, 0.55F);
        level.playSound(null, origin, SoundEvents.IRON_DOOR_CLOSE, SoundSource.AMBIENT, 0.80F, 0.68F);
        // Mode 0 also starts every pipe in range after 8 ticks and sparks on stations, beds and
        // couches.
        reactNearby(level, origin, 15, 0);
    }

    /**
     * The fragment number doubles as the reactNearby mode. 1 sparks furniture, 2 clicks cabinets,
     * 3 smokes desks and 4 dusts desks with white ash. Any other number only starts lamps, except
     * 0, which behaves like patientFile's mode.
     */
    public static void fragment(ServerLevel level, BlockPos origin, int fragmentNumber) {
        reactNearby(level, origin, 12, fragmentNumber);
        switch (fragmentNumber) {
            case 1 -> level.playSound(null, origin, SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.AMBIENT, 1.0F, 0.55F);
            case 2 -> level.playSound(null, origin, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.AMBIENT, 1.15F, 0.62F);
            case 3 -> level.playSound(null, origin, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 0.18F, 1.65F);
            case 4 -> level.playSound(null, origin, SoundEvents.BOOK_PAGE_TURN, SoundSource.AMBIENT, 1.1F, 0.55F);
            default -> {
            }
        }
    }

    /**
     * Entries are sorted by ascending key, which fixes the order the effects are sent in. Every
     * effect goes out within this one call, not spread over time. Pitch rises 0.16 per key, so key
     * 1 plays at 0.81 and key 3 at 1.13.
     */
    public static void routeSolved(ServerLevel level, BlockPos origin, Map<Integer, BlockPos> order) {
        order.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    BlockPos pos = entry.getValue();
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 14, 0.28, 0.28, 0.28, 0.035);
                    level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8F, 0.65F + entry.getKey() * 0.16F);
                });
        level.sendParticles(ParticleTypes.POOF, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5, 32, 1.8, 1.2, 1.8, 0.025);
        level.playSound(null, origin, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 1.0F, 0.65F);
        SanatoriumAtmosphereSequence.start(level, origin);
    }

    /**
     * Sparks, puff and two sounds mark the origin, and then the wide atmosphere ripple is started
     * from there.
     */
    public static void housemasterKeyReleased(ServerLevel level, BlockPos origin) {
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, origin.getX() + 0.5, origin.getY() + 0.55, origin.getZ() + 0.5, 28, 0.42, 0.32, 0.22, 0.055);
        level.sendParticles(ParticleTypes.POOF, origin.getX() + 0.5, origin.getY() + 0.45, origin.getZ() + 0.5, 22, 0.65, 0.35, 0.45, 0.025);
        level.playSound(null, origin, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 1.2F, 0.58F);
        level.playSound(null, origin, SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.AMBIENT, 0.9F, 0.52F);
        SanatoriumAtmosphereSequence.start(level, origin);
    }

    /**
     * "far" only sends light dust, so its radius of 9 is never used. "near" starts lamps and pipes
     * within 12 and sends medium dust. Any other string uses radius 15, adds the wall scan and
     * sends the heaviest dust. A null range throws in the switch.
     */
    public static void acoustic(ServerLevel level, BlockPos origin, String range) {
        int radius = switch (range) {
            case "near" -> 12;
            case "far" -> 9;
            default -> 15;
        };
        if (range.equals("far")) {
            dust(level, origin, 14, 1.3D);
            return;
        }
        if (range.equals("near")) {
            reactLampsAndPipes(level, origin, radius);
            dust(level, origin, 24, 1.8D);
            return;
        }

        reactLampsAndPipes(level, origin, radius);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius, -5, -radius), origin.offset(radius, 5, radius))) {
            BlockState state = level.getBlockState(pos);
            // Secret wall symbols count as sealed. They get denser smoke and ash, sparks and a
            // break sound, while plain old walls get lighter smoke and ash only.
            boolean sealed = state.is(StoryContent.SECRET_WALL_SYMBOL.get());
            if (!state.is(StoryContent.OLD_SANATORIUM_WALL.get()) && !sealed) {
                continue;
            }

            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5,
                    sealed ? 42 : 14, sealed ? 0.58 : 0.36, sealed ? 0.72 : 0.46, sealed ? 0.32 : 0.16, 0.012);
            level.sendParticles(ParticleTypes.ASH, pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5,
                    sealed ? 55 : 20, sealed ? 0.68 : 0.44, sealed ? 0.75 : 0.50, sealed ? 0.38 : 0.20, 0.02);

            if (sealed) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5,
                        18, 0.42, 0.48, 0.24, 0.035);
                level.playSound(null, pos, SoundEvents.DEEPSLATE_BREAK, SoundSource.BLOCKS, 1.15F, 0.48F);
            }
        }

        dust(level, origin, 38, 2.25D);
        level.playSound(null, origin, SoundEvents.DEEPSLATE_BREAK, SoundSource.BLOCKS, 0.55F, 0.58F);
    }

    /**
     * The lamp and pipe branch and the furniture branch are separate, so one block can be checked
     * by both. Lamps start after 2 plus their distance, capped at 32 ticks, so a lamp 10 away
     * starts after 12. Pipes react only in mode 0, with a fixed delay of 8.
     */
    private static void reactNearby(ServerLevel level, BlockPos origin, int radius, int mode) {
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius, -6, -radius), origin.offset(radius, 6, radius))) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof SanatoriumFlickerLampBlock lamp) {
                lamp.begin(level, pos.immutable(), 2 + Math.min(30, (int) Math.sqrt(pos.distSqr(origin))));
            } else if (state.getBlock() instanceof SanatoriumSteamPipeBlock pipe && mode == 0) {
                pipe.begin(level, pos.immutable(), 8);
            }

            // Modes 0 and 1 share the spark effect on stations, beds and couches. Each higher mode
            // targets its own furniture.
            if ((mode == 0 || mode == 1)
                    && (state.is(StoryContent.ELECTROTHERAPY_STATION.get()) || state.is(StoryContent.SANATORIUM_BED.get()) || state.is(StoryContent.EXAMINATION_COUCH.get()))) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                        13, 0.45, 0.30, 0.45, 0.055);
            } else if (mode == 2 && (state.is(StoryContent.SANATORIUM_FILE_CABINET.get()) || state.is(StoryContent.MEDICAL_DISPLAY_CABINET.get()))) {
                level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.5F, 0.55F);
            } else if (mode == 3 && state.is(StoryContent.SANATORIUM_DESK.get())) {
                level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 12, 0.55, 0.40, 0.55, 0.02);
            } else if (mode == 4 && state.is(StoryContent.SANATORIUM_DESK.get())) {
                level.sendParticles(ParticleTypes.WHITE_ASH, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 26, 0.7, 0.35, 0.7, 0.025);
            }
        }
    }

    /**
     * Every lamp in the box restarts after 1 tick, so they flicker almost together. Only pipes
     * whose position hash is divisible by 3 start, after 4 ticks. floorMod keeps negative hashes
     * in range.
     */
    private static void reactLampsAndPipes(ServerLevel level, BlockPos origin, int radius) {
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius, -5, -radius), origin.offset(radius, 5, radius))) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof SanatoriumFlickerLampBlock lamp) {
                lamp.begin(level, pos.immutable(), 1);
            } else if (state.getBlock() instanceof SanatoriumSteamPipeBlock pipe && Math.floorMod(pos.hashCode(), 3) == 0) {
                pipe.begin(level, pos.immutable(), 4);
            }
        }
    }

    /**
     * The count and horizontal spread vary per call, while the vertical spread stays at 0.45.
     */
    private static void dust(ServerLevel level, BlockPos pos, int count, double spread) {
        level.sendParticles(ParticleTypes.ASH, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, count, spread, 0.45, spread, 0.025);
    }

    private SanatoriumEscalation() {
    }
}
