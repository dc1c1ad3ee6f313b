package de.welmevo.story.block;

import de.welmevo.story.dialog.ApparitionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible marker where dialog 3 lands the party in the entrance hall. It does nothing by itself:
 * EntranceHallScreamManager, armed on arrival, finds a player standing on it and calls
 * tryTrigger, which starts the apparition walk with its scream.
 */
public final class EntranceScreamTriggerBlock extends Block {
    public EntranceScreamTriggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * False while the walk cannot start yet (no apparition or target point, or nobody eligible),
     * so the manager retries on later ticks.
     */
    public static boolean tryTrigger(ServerPlayer player, BlockPos pos) {
        return ApparitionManager.triggerWithScream(player, Vec3.atCenterOf(pos));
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
}
