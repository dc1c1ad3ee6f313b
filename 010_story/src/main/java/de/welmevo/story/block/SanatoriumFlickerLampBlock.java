/*
 * A lamp block whose state holds a lit flag and a phase counter, where phase 0 means idle. begin
 * sets it dark at phase 1 and schedules a tick. Each tick then sets the light from a fixed
 * pattern, advances the phase, clicks on each change and reschedules itself until phase 15 ends
 * dark and idle. A run takes 42 to 84 ticks after the first delay. Creative players can start or
 * reset it by using it.
 */
package de.welmevo.story.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SanatoriumFlickerLampBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /**
     * Phase 0 is idle, phases 1 to 14 are running and phase 15 is the last step.
     */
    public static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 15);
    /**
     * The shape occupies the upper part of the block, from height 7 to 16 pixels, and is 10 pixels
     * wide.
     */
    private static final VoxelShape SHAPE = Block.box(3.0D, 7.0D, 3.0D, 13.0D, 16.0D, 13.0D);

    public SanatoriumFlickerLampBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, false).setValue(PHASE, 0));
    }

    public void begin(ServerLevel level, BlockPos pos, int delay) {
        BlockState state = level.getBlockState(pos);
        // Callers pass a position from a scan, so the block there may no longer be a lamp when
        // begin runs.
        if (!(state.getBlock() instanceof SanatoriumFlickerLampBlock)) {
            return;
        }
        level.setBlock(pos, state.setValue(LIT, false).setValue(PHASE, 1), Block.UPDATE_ALL);
        // Zero or negative delays are raised to one tick.
        level.scheduleTick(pos, this, Math.max(1, delay));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int phase = state.getValue(PHASE);
        // Idle lamps ignore stray ticks, such as a tick still pending after a creative reset.
        if (phase <= 0) {
            return;
        }

        boolean finalPhase = phase >= 15;
        // Fixed on/off pattern for the flicker sequence; the last phase leaves the lamp dark
        boolean lit = !finalPhase && switch (phase) {
            case 2, 4, 5, 8, 11, 12, 14 -> true;
            default -> false;
        };
        // The comparison uses the state from before this tick's update, so the click sounds only
        // when the light actually switches.
        boolean changed = state.getValue(LIT) != lit;

        // Phase 15 wraps to 0 instead of 16, which stays inside the property's 0 to 15 range. For
        // example, phase 1 stays dark and moves to 2, and phase 2 lights with a high click.
        level.setBlock(pos, state.setValue(LIT, lit).setValue(PHASE, finalPhase ? 0 : phase + 1), Block.UPDATE_ALL);

        if (changed) {
            level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.22F, lit ? 1.65F : 0.70F);
        }
        // Sparks only come on phases 4 and 11, which are both lit phases.
        if (lit && (phase == 4 || phase == 11)) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5, 5, 0.18, 0.08, 0.18, 0.025);
        }

        if (!finalPhase) {
            // nextInt(4) yields 0 to 3, so the next step follows 3 to 6 ticks later.
            level.scheduleTick(pos, this, 3 + random.nextInt(4));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        if (!player.isCreative()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            if (player.isShiftKeyDown()) {
                // Sneak-use puts the lamp straight back to dark and idle. Any pending tick then
                // stops at the phase guard.
                level.setBlock(pos, state.setValue(LIT, false).setValue(PHASE, 0), Block.UPDATE_ALL);
            } else {
                begin(serverLevel, pos, 1);
            }
        }
        // Both sides report success, while only the server changes the block.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, PHASE);
    }
}
