/*
 * Places a loose cluster of sealed basalt columns around the origin, standing in air or lava.
 * place samples a height and a radius, then walks a diamond of offsets with random gaps. For each
 * kept offset, findOpenSurface finds an open cell resting on a block, a column is stacked there,
 * and every block is recorded. addRareSeals then turns a few recorded blocks into symbol walls
 * facing an open side.
 */
package de.welmevo.blackstone.worldgen;

import com.mojang.serialization.Codec;

import de.welmevo.blackstone.block.FacingDecorationBlock;
import de.welmevo.blackstone.content.BlackstoneContent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.ColumnFeatureConfiguration;

public final class SealedBasaltColumnsFeature extends Feature<ColumnFeatureConfiguration> {
    private static final Direction[] HORIZONTAL = {
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST
    };

    public SealedBasaltColumnsFeature(Codec<ColumnFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<ColumnFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        int maxHeight = context.config().height().sample(random);
        int clusterRadius = context.config().reach().sample(random);
        // Radius is reach plus 0 to 2, never below 2.
        clusterRadius = Math.max(2, clusterRadius + random.nextInt(3));
        List<BlockPos> placed = new ArrayList<>();

        for (int x = -clusterRadius; x <= clusterRadius; x++) {
            for (int z = -clusterRadius; z <= clusterRadius; z++) {
                int distance = Math.abs(x) + Math.abs(z);
                // Drops offsets beyond the Manhattan radius plus a random 0 or 1. The keep chance
                // falls 6 points per step from 86%, for example 56% at distance 5, and reaches
                // zero from distance 15.
                if (distance > clusterRadius + random.nextInt(2) || random.nextFloat() > 0.86F - distance * 0.06F) {
                    continue;
                }

                BlockPos surface = findOpenSurface(level, context.origin().offset(x, 0, z));
                if (surface == null) {
                    continue;
                }

                // Columns shorten with distance. Example: maxHeight 5 at distance 3 gives 5 - 1
                // plus -1 to 1, so 3 to 5 blocks.
                int height = Math.max(1, maxHeight - distance / 2 + random.nextInt(3) - 1);
                BlockPos.MutableBlockPos pos = surface.mutable();
                // Stacking stops at the first block that is not air or lava, so columns never cut
                // into overhangs.
                for (int y = 0; y < height && canReplace(level.getBlockState(pos)); y++) {
                    level.setBlock(pos, BlackstoneContent.SEALED_BASALT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    placed.add(pos.immutable());
                    pos.move(Direction.UP);
                }
            }
        }

        addRareSeals(level, random, placed);
        return !placed.isEmpty();
    }

    /**
     * Returns the lowest open cell directly above a non-open block. It searches up to 12 below the
     * start, or up to 13 above it when the start is buried, and returns null if neither search
     * finds one.
     */
    private static BlockPos findOpenSurface(WorldGenLevel level, BlockPos start) {
        BlockPos.MutableBlockPos pos = start.mutable();
        for (int i = 0; i < 12 && canReplace(level.getBlockState(pos)); i++) {
            pos.move(Direction.DOWN);
        }
        if (canReplace(level.getBlockState(pos))) {
            return null;
        }
        pos.move(Direction.UP);
        if (!canReplace(level.getBlockState(pos))) {
            for (int i = 0; i < 12 && !canReplace(level.getBlockState(pos)); i++) {
                pos.move(Direction.UP);
            }
        }
        return canReplace(level.getBlockState(pos)) ? pos.immutable() : null;
    }

    private static boolean canReplace(BlockState state) {
        return state.isAir() || state.is(Blocks.LAVA);
    }

    private static void addRareSeals(WorldGenLevel level, RandomSource random, List<BlockPos> placed) {
        for (BlockPos pos : placed) {
            if (random.nextInt(140) != 0) {
                continue;
            }

            // Directions are tried north, east, south, west. The first open neighbour sets the
            // facing, and a block with no open side stays basalt.
            for (Direction direction : HORIZONTAL) {
                if (canReplace(level.getBlockState(pos.relative(direction)))) {
                    level.setBlock(pos, BlackstoneContent.SYMBOL_WALL.get().defaultBlockState()
                            .setValue(FacingDecorationBlock.FACING, direction), Block.UPDATE_CLIENTS);
                    break;
                }
            }
        }
    }
}
