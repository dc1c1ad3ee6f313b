package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Main breaker of the quarry power network. Each use toggles ENABLED; power only passes an enabled
 * breaker (see QuarryPowerNetwork.isPowered).
 */
public final class QuarryBreakerBlock extends FacingFurnitureBlock implements QuarryPowerNode {
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    public QuarryBreakerBlock(BlockBehaviour.Properties properties) {
        // A wall box against the back face, like the other wall-mounted consoles.
        super(properties, box(2.0D, 1.0D, 11.0D, 14.0D, 15.0D, 16.0D));
        registerDefaultState(defaultBlockState().setValue(ENABLED, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        boolean enabled = !state.getValue(ENABLED);
        if (!level.isClientSide) {
            ServerLevel serverLevel = (ServerLevel) level;
            level.setBlock(pos, state.setValue(ENABLED, enabled), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.9F, enabled ? 0.6F : 0.45F);
            if (enabled) {
                // Switching on arms the puzzle auto-reset for this breaker; switching off drops it.
                QuarryPuzzleRestartReset.schedule(serverLevel, pos);
                // With a generator already running behind it, the cables light up from here
                // outward. Otherwise the generator energizes the network once it reaches stage 3.
                if (QuarryPowerNetwork.hasRunningGenerator(level, pos)) {
                    serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D,
                            10, 0.25D, 0.3D, 0.25D, 0.04D);
                    QuarryPowerSequence.energize(serverLevel, pos);
                }
            } else {
                QuarryPuzzleRestartReset.cancel(serverLevel, pos);
                QuarryPowerSequence.deenergize(serverLevel, pos);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ENABLED);
    }
}
