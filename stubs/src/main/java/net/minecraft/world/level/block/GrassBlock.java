// Stand-in for Minecraft's GrassBlock (host, not rebuilt): grass that bone meal covers with short grass and now and then
// a flower, on the grass blocks around it that have air above.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class GrassBlock extends Block implements BonemealableBlock {
    public static final BooleanProperty SNOWY = BlockStateProperties.SNOWY;

    public GrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SNOWY, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SNOWY);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    /** Tries 64 short random walks from above the block; each that ends in air over grass plants there. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos start = pos.above();
        for (int attempt = 0; attempt < 64; attempt++) {
            BlockPos target = start;
            for (int step = 0; step < attempt / 16; step++) {
                target = target.offset(random.nextInt(3) - 1, (random.nextInt(3) - 1) * random.nextInt(3) / 2, random.nextInt(3) - 1);
            }
            if (level.getBlockState(target).isAir() && level.getBlockState(target.below()).getBlock() instanceof GrassBlock) {
                BlockState plant = random.nextInt(8) == 0
                    ? (random.nextBoolean() ? Blocks.DANDELION : Blocks.POPPY).defaultBlockState()
                    : Blocks.SHORT_GRASS.defaultBlockState();
                level.setBlock(target, plant, Block.UPDATE_ALL);
            }
        }
    }
}
