package de.welmevo.story.block;

import de.welmevo.story.config.StoryRuntimeConfig;
import de.welmevo.story.entity.SanatoriumPursuerManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible spawn point of the sanatorium pursuer. While loaded it asks SanatoriumPursuerManager
 * every few seconds whether a pursuer should appear here; the manager applies the player, distance,
 * cooldown and chance checks. Creative players can click it to force a spawn.
 */
public final class SanatoriumPursuerAnchorBlock extends Block {
    /**
     * 40 ticks is 2 seconds. Each check spawns with the manager's 1-in-4 chance at most.
     */
    private static final int CHECK_INTERVAL_TICKS = 40;

    public SanatoriumPursuerAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return TriggerShape.selection(context);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Starts the check chain when the anchor is set; each tick schedules the next one.
        if (!level.isClientSide && !oldState.is(this)) {
            level.scheduleTick(pos, this, CHECK_INTERVAL_TICKS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The pursuer's catch and capture run on story-runtime listeners, so it only spawns there.
        if (StoryRuntimeConfig.storyRuntimeEnabled()) {
            SanatoriumPursuerManager.trySpawn(level, pos, false);
        }
        level.scheduleTick(pos, this, CHECK_INTERVAL_TICKS);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only creative players can force a spawn by hand. Others' clicks pass through.
        if (!player.isCreative()) return InteractionResult.PASS;
        if (level instanceof ServerLevel serverLevel) {
            SanatoriumPursuerManager.trySpawn(serverLevel, pos, true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
