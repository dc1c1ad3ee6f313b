package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.network.CemeteryApparitionPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Invisible marker at the cemetery entrance. FACING points into the cemetery. CemeteryApparitionManager
 * finds players approaching from the entrance side and calls tryTrigger, which shows that player
 * the apparition scene ahead of the marker, once.
 */
public final class CemeteryApparitionTriggerBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    private static final String STATE = "CEMETERY_APPARITION_SEEN";

    public CemeteryApparitionTriggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Returns false when the state is not this trigger, before dialog 4 is complete, or when the
     * player has already seen the apparition. Otherwise the personal state is marked and the
     * client gets the marker's base centre and the yaw of FACING; it places the scene 7 blocks
     * ahead of that point.
     */
    public static boolean tryTrigger(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!state.is(StoryContent.CEMETERY_APPARITION_TRIGGER.get())) return false;
        if (!StageThreeProgress.has(player, "DIALOG_04_COMPLETE") || StageThreeProgress.has(player, STATE)) return false;
        StageThreeProgress.mark(player, STATE);
        Vec3 origin = Vec3.atBottomCenterOf(pos);
        PacketDistributor.sendToPlayer(player,
                new CemeteryApparitionPayload(origin.x, origin.y, origin.z, state.getValue(FACING).toYRot()));
        return true;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The builder stands at the entrance looking in, so FACING is the direction they look.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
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
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
