/*
 * Bone-meals the highest grass block in each column of a disc around the player, within a vertical
 * band around the player's height. Columns whose top grass is covered or lies near block entities
 * or non-vanilla blocks are skipped. The counts of fertilized and protected columns are returned.
 */
package de.welmevo.blackstone.decay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class VegetationEngine {
    private static final int VERTICAL_RANGE_DOWN = 40;
    private static final int VERTICAL_RANGE_UP = 48;
    private static final int STORY_CLEARANCE = 3;

    public static Result apply(ServerPlayer player, int radius) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int minY = Math.max(level.getMinBuildHeight(), center.getY() - VERTICAL_RANGE_DOWN);
        // Capping at two below the build limit leaves room above the grass for the two blocks that
        // isOpenSurface checks.
        int maxY = Math.min(level.getMaxBuildHeight() - 2, center.getY() + VERTICAL_RANGE_UP);
        int fertilized = 0;
        int protectedAreas = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps a round disc: with radius 2, (2,1) gives 5 > 4 and is skipped, while (2,0)
                // gives 4 and stays.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                // Scans down from the top; the first grass block found ends the column through
                // break in every branch, so grass lower in the same column is never tried.
                for (int y = maxY; y >= minY; y--) {
                    BlockPos grassPos = new BlockPos(center.getX() + dx, y, center.getZ() + dz);
                    BlockState grass = level.getBlockState(grassPos);
                    if (!grass.is(Blocks.GRASS_BLOCK)) {
                        continue;
                    }
                    if (!isOpenSurface(level, grassPos)) {
                        break;
                    }
                    // Counts columns, not structures: one chest near several columns is counted
                    // once per column.
                    if (nearStoryContent(level, grassPos)) {
                        protectedAreas++;
                        break;
                    }
                    // A fresh stack per call, since growCrop may use up the one it is given; it
                    // returns true only if the bone meal took effect.
                    if (BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), level, grassPos)) {
                        level.levelEvent(net.minecraft.world.level.block.LevelEvent.PARTICLES_AND_SOUND_PLANT_GROWTH, grassPos, 0);
                        fertilized++;
                    }
                    break;
                }
            }
        }
        return new Result(fertilized, protectedAreas);
    }

    private static boolean isOpenSurface(ServerLevel level, BlockPos grassPos) {
        BlockPos above = grassPos.above();
        return level.getBlockState(above).isAir()
            && level.getBlockState(above.above()).isAir()
            && level.canSeeSky(above);
    }

    private static boolean nearStoryContent(ServerLevel level, BlockPos center) {
        // A 7x4x7 box of 196 positions, from the grass level up to three blocks above it, that
        // includes the grass block itself.
        for (BlockPos cursor : BlockPos.betweenClosed(center.offset(-STORY_CLEARANCE, 0, -STORY_CLEARANCE), center.offset(STORY_CLEARANCE, STORY_CLEARANCE, STORY_CLEARANCE))) {
            if (level.getBlockEntity(cursor) != null) {
                return true;
            }
            BlockState state = level.getBlockState(cursor);
            // Any non-air block outside the "minecraft" namespace protects the spot, including
            // this mod's own blocks.
            if (!state.isAir() && !BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("minecraft")) {
                return true;
            }
        }
        return false;
    }

    public record Result(int fertilized, int protectedAreas) {
    }

    private VegetationEngine() {
    }
}
