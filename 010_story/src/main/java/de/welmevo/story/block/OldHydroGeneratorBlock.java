/*
 * Runs a hand-cranked generator whose STAGE property climbs from 0 to 3 on each right-click, but
 * only while QuarryWaterNetwork reports a pressurized intake at this position. Reaching stage 3
 * energizes the quarry power sequence and starts a self-repeating scheduled tick. That tick
 * watches the water supply and, once it is gone, drops the generator back to stage 0 and
 * de-energizes. A click without water also resets to stage 0, and de-energizes only if the
 * generator was running. Every crank step schedules QuarryPuzzleRestartReset.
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class OldHydroGeneratorBlock extends FacingFurnitureBlock implements QuarryPowerNode, QuarryWaterNode {
    /**
     * Crank progress, where 0 is idle, 1 and 2 are partial cranks and 3 is running.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 3);

    public OldHydroGeneratorBlock(BlockBehaviour.Properties properties) {
        // The shape is two blocks wide along x, running from half a block before this block to
        // half a block past it, and 14 pixels deep from 1 to 15.
        super(properties, Block.box(-8.0D, 0.0D, 1.0D, 24.0D, 16.0D, 15.0D));
        this.registerDefaultState(this.defaultBlockState().setValue(STAGE, 0));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            if (!QuarryWaterNetwork.hasPressurizedIntake(level, pos)) {
                level.setBlock(pos, state.setValue(STAGE, 0), Block.UPDATE_ALL);
                // state is still the snapshot from before the reset, so this sees the old stage
                // and de-energizes only a generator that was actually running.
                if (state.getValue(STAGE) == 3) QuarryPowerSequence.deenergize((ServerLevel) level, pos);
                player.displayClientMessage(Component.translatable("message.welmevo_story.generator_no_water"), true);
                level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.BLOCKS, 0.8F, 0.6F);
            } else if (state.getValue(STAGE) < 3) {
                int newStage = state.getValue(STAGE) + 1;
                level.setBlock(pos, state.setValue(STAGE, newStage), Block.UPDATE_ALL);
                QuarryPuzzleRestartReset.schedule((ServerLevel) level, pos);
                // Pitch rises with each step: stage 1 gives 0.75, 2 gives 0.85 and 3 gives 0.95.
                level.playSound(null, pos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.9F, 0.65F + newStage * 0.1F);
                ServerLevel serverLevel = (ServerLevel) level;
                serverLevel.sendParticles(newStage == 3 ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.getX() + 0.5D, pos.getY() + 0.8D, pos.getZ() + 0.5D, newStage == 3 ? 18 : 5, 0.65D, 0.25D, 0.45D, newStage == 3 ? 0.08D : 0.015D);
                player.displayClientMessage(Component.translatable(newStage == 3 ? "message.welmevo_story.generator_running" : "message.welmevo_story.generator_cranking", newStage, 3), true);

                if (newStage == 3) {
                    // Starts the running loop, since tick re-arms itself every 20 ticks while
                    // water stays pressurized.
                    level.scheduleTick(pos, this, 20);
                    level.playSound(null, pos, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1.2F, 0.48F);
                    QuarryPowerSequence.energize(serverLevel, pos);
                }
            } else {
                player.displayClientMessage(Component.translatable("message.welmevo_story.generator_already_running"), true);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Ignores ticks that arrive after a click has already reset the stage below 3.
        if (state.getValue(STAGE) != 3) return;
        if (!QuarryWaterNetwork.hasPressurizedIntake(level, pos)) {
            level.setBlock(pos, state.setValue(STAGE, 0), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.0F, 0.55F);
            QuarryPowerSequence.deenergize(level, pos);
        } else {
            // The running sound plays on about one tick in four.
            if (random.nextInt(4) == 0) level.playSound(null, pos, SoundEvents.MINECART_RIDING, SoundSource.BLOCKS, 0.35F, 0.65F);
            level.scheduleTick(pos, this, 20);
        }
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(STAGE);
    }
}
