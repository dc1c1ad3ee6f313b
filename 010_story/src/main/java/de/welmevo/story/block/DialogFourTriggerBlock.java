package de.welmevo.story.block;

import de.welmevo.story.config.StoryRuntimeConfig;
import de.welmevo.story.dialog.DialogFourManager;

import net.minecraft.core.BlockPos;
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
 * Invisible, walk-through trigger that starts dialog 4 for the party members in the same level.
 * DialogFourManager refuses members without the third dialog, already done, or already listening,
 * so staying inside changes nothing.
 */
public final class DialogFourTriggerBlock extends Block {
    public DialogFourTriggerBlock(BlockBehaviour.Properties properties) {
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
        DialogFourManager.triggerOnlineTeam(player);
    }
}
