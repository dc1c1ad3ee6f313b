package de.welmevo.story.block;

import de.welmevo.story.config.StoryRuntimeConfig;
import de.welmevo.story.dialog.ApparitionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible, walk-through trigger for the silent apparition walk. ApparitionManager starts it for
 * the eligible party members in the same level, using the apparition whose home is nearest this
 * block.
 */
public final class ApparitionTriggerBlock extends Block {
    public ApparitionTriggerBlock(BlockBehaviour.Properties properties) {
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
        // With no collision, players walk into the block, which is what lets entityInside fire.
        return Shapes.empty();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        // The scene is driven by server-tick listeners that exist only in story runtime.
        if (!StoryRuntimeConfig.storyRuntimeEnabled()) return;
        ApparitionManager.trigger(player, Vec3.atCenterOf(pos));
    }
}
