package de.welmevo.story.block;

import de.welmevo.story.config.StoryRuntimeConfig;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.entity.SanatoriumPursuerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible, walk-through trigger in a sanatorium passage. A player who has entered the sanatorium
 * sets off the atmosphere sequence around it (flickering lamps, venting pipes, machinery) and may
 * call the pursuer to a nearby anchor.
 */
public final class SanatoriumAtmosphereTriggerBlock extends Block {
    /**
     * 400 ticks is 20 seconds.
     */
    private static final int COOLDOWN_TICKS = 400;
    /**
     * Holds, per player, the game tick at which any atmosphere trigger may fire again. Keyed by
     * player only, so a row of trigger blocks across a corridor fires once per crossing. It is in
     * memory only, so a restart clears it.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    public SanatoriumAtmosphereTriggerBlock(BlockBehaviour.Properties properties) {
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
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof ServerPlayer player)) return;
        long now = level.getGameTime();
        if (now < COOLDOWNS.getOrDefault(player.getUUID(), 0L)) return;
        if (!StageThreeProgress.has(player, "SANATORIUM_ENTERED")) return;
        COOLDOWNS.put(player.getUUID(), now + COOLDOWN_TICKS);
        SanatoriumAtmosphereSequence.start(serverLevel, pos);
        // The pursuer needs the story runtime; the manager keeps its own per-player cooldown.
        if (StoryRuntimeConfig.storyRuntimeEnabled()) {
            SanatoriumPursuerManager.triggerFromPassage(serverLevel, pos, player);
        }
    }
}
