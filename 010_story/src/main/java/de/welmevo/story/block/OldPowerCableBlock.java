package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Cable of the quarry power network. QuarryPowerSequence.energize clears POWERED, stores the step
 * distance in PULSE and schedules a tick by distance, so the cables light up as a wave.
 */
public final class OldPowerCableBlock extends FacingFurnitureBlock implements QuarryPowerNode {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    /**
     * Step distance from where the last wave started, 0 to 31.
     */
    public static final IntegerProperty PULSE = IntegerProperty.create("pulse", 0, 31);

    public OldPowerCableBlock(BlockBehaviour.Properties properties) {
        // A low cable run along the facing axis.
        super(properties, box(6.0D, 0.0D, 0.0D, 10.0D, 3.0D, 16.0D));
        registerDefaultState(defaultBlockState().setValue(POWERED, false).setValue(PULSE, 0));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The wave only lights cables that really reach a running generator through an enabled
        // breaker. An unpowered cable stays dark.
        if (state.getValue(POWERED) || !QuarryPowerNetwork.isPowered(level, pos)) return;
        level.setBlock(pos, state.setValue(POWERED, true), Block.UPDATE_ALL);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5D, pos.getY() + 0.2D, pos.getZ() + 0.5D,
                3, 0.2D, 0.05D, 0.2D, 0.02D);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(POWERED, PULSE);
    }
}
