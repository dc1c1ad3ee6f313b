/*
 * Horizontally facing block whose block entity holds the container. On the server, using it with
 * an empty hand looks up that ValueLockerBlockEntity at the clicked position and passes it to
 * openMenu, which opens the menu the entity creates. Facing is chosen when the block is placed and
 * kept through structure rotation and mirroring.
 */
package de.welmevo.story.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Unlocked story container (value locker, archive cabinet, sanatorium file cabinet). Using it opens
 * its ValueLockerBlockEntity menu; B17LockerBlock is the locked variant.
 */
public final class ValueLockerBlock extends BaseEntityBlock {
    /**
     * Codec built from the properties constructor and returned by codec() for BaseEntityBlock.
     */
    public static final MapCodec<ValueLockerBlock> CODEC = simpleCodec(ValueLockerBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public ValueLockerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    /**
     * BaseEntityBlock renders as INVISIBLE by default, so MODEL is needed for the block to show.
     */
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
    /**
     * Turns the stored facing by the rotation, for example CLOCKWISE_180 takes north to south.
     */
    @Override public BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
    /**
     * A mirror becomes the rotation it implies for the current facing, applied through rotate.
     */
    @Override public BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
    @Override @Nullable public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ValueLockerBlockEntity(pos, state); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens only on the server, and the instanceof check skips it when the position
        // holds no locker entity, for example before the entity exists.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ValueLockerBlockEntity locker) {
            player.openMenu(locker);
        }
        // SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
