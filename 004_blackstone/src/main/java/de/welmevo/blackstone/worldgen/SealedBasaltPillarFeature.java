/*
 * Hangs a sealed basalt pillar from a ceiling. The origin must be empty with a non-empty block
 * above, and the pillar grows straight down through empty cells for 8 to 25 blocks. It stops early
 * at any occupied cell or the build limit.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class SealedBasaltPillarFeature extends Feature<NoneFeatureConfiguration> {
    public SealedBasaltPillarFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        if (!level.isEmptyBlock(origin) || level.isEmptyBlock(origin.above())) {
            return false;
        }

        RandomSource random = context.random();
        BlockPos.MutableBlockPos pos = origin.mutable();
        int length = 8 + random.nextInt(18);
        int i = 0;
        while (i < length && level.isEmptyBlock(pos) && !level.isOutsideBuildHeight(pos)) {
            BlockState state = BlackstoneContent.SEALED_BASALT.get().defaultBlockState();
            // Below the top three blocks, each step has a 1 in 90 chance of being a symbol wall
            // with a random horizontal facing.
            if (i > 2 && random.nextInt(90) == 0) {
                Direction direction = Direction.from2DDataValue(random.nextInt(4));
                state = BlackstoneContent.SYMBOL_WALL.get().defaultBlockState().setValue(FacingDecorationBlock.FACING, direction);
            }

            level.setBlock(pos, state, Block.UPDATE_CLIENTS);

            // Also below the top three, a 1 in 5 chance adds one basalt block beside the pillar,
            // only if that cell is empty.
            if (i > 2 && random.nextInt(5) == 0) {
                Direction direction = Direction.from2DDataValue(random.nextInt(4));
                BlockPos sideStart = pos.relative(direction);
                if (level.isEmptyBlock(sideStart)) {
                    level.setBlock(sideStart, BlackstoneContent.SEALED_BASALT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }

            pos.move(Direction.DOWN);
            i++;
        }

        // True once at least one block has been placed.
        return i > 0;
    }
}
