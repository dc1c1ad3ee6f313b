/*
 * Builds a short ruined wall of five columns on the surface, with a symbol block in the middle
 * facing a random horizontal direction. Each column sits on the world-surface heightmap, only
 * where the ground is solid and dry. Only replaceable blocks are overwritten, and the result
 * reports whether anything was placed.
 */
package de.welmevo.blackstone.worldgen;

import com.mojang.serialization.Codec;

import de.welmevo.blackstone.block.FacingDecorationBlock;
import de.welmevo.blackstone.content.BlackstoneContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class SymbolWallFeature extends Feature<NoneFeatureConfiguration> {
    public SymbolWallFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        Direction facing = Direction.from2DDataValue(random.nextInt(4));
        // The wall runs along the clockwise side, across the facing. Facing north gives a row from
        // x - 2 to x + 2.
        Direction side = facing.getClockWise();
        boolean placed = false;

        for (int offset = -2; offset <= 2; offset++) {
            int x = origin.getX() + side.getStepX() * offset;
            int z = origin.getZ() + side.getStepZ() * offset;
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            BlockPos ground = new BlockPos(x, y, z);
            // A column over fluid or non-solid ground is skipped entirely; at the centre, this
            // also drops the symbol.
            if (!level.getFluidState(ground).isEmpty() || !level.getBlockState(ground.below()).isSolid()) {
                continue;
            }

            int height = 2 + random.nextInt(2);
            // Columns are 2 or 3 blocks tall, and the two end columns drop to 1 half the time,
            // giving ragged edges.
            if (Math.abs(offset) == 2 && random.nextBoolean()) {
                height = 1;
            }

            for (int dy = 0; dy < height; dy++) {
                BlockPos pos = ground.above(dy);
                if (level.getBlockState(pos).canBeReplaced()) {
                    BlockState state = random.nextInt(5) == 0
                            ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                            : BlackstoneContent.SYMBOL_WALL_BLACK.get().defaultBlockState();
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }

            if (offset == 0) {
                BlockPos symbolPos = ground.above(1);
                // The centre column is at least 2 tall, so this cell belongs to it. The symbol
                // replaces black wall here, but not cracked bricks or an original solid block.
                if (level.getBlockState(symbolPos).canBeReplaced()
                        || level.getBlockState(symbolPos).is(BlackstoneContent.SYMBOL_WALL_BLACK.get())) {
                    level.setBlock(symbolPos, BlackstoneContent.SYMBOL_WALL.get().defaultBlockState()
                            .setValue(FacingDecorationBlock.FACING, facing), Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }

        return placed;
    }
}
