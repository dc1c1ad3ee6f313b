/*
 * Door that only a player holding its key item in either hand can open or close, and a matching
 * double-door partner moves with it. Toggling works from the lower half: it sets both doors to the
 * same OPEN value and, when opening, schedules a close after AUTO_CLOSE_TICKS on each. The
 * scheduled tick closes the door and its partner if they are still open. Neighbour updates are
 * ignored and the lower half always survives, so only key use and the timer change the door.
 */
package de.welmevo.story.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

public final class LockedDoorBlock extends DoorBlock {
    private static final int AUTO_CLOSE_TICKS = 80;
    /**
     * A Supplier, so the key item is resolved each time the door is used, not when the block is
     * built.
     */
    private final Supplier<Item> key;
    private final MapCodec<LockedDoorBlock> codec;

    public LockedDoorBlock(BlockSetType type, Supplier<Item> key, BlockBehaviour.Properties properties) {
        super(type, properties);
        this.key = key;
        // The codec rebuilds a door with this instance's block set type and key from the decoded
        // properties alone.
        this.codec = simpleCodec(props -> new LockedDoorBlock(type, key, props));
    }

    @Override
    public MapCodec<? extends DoorBlock> codec() {
        return codec;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // Holding the key in either hand is enough, and the key is not consumed. Without it the
        // door stays as it is and only the locked notice is shown.
        if (!main.is(key.get()) && !off.is(key.get())) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.welmevo_story.door_locked"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
            BlockState lowerState = level.getBlockState(lowerPos);
            if (lowerState.is(this)) {
                // The new value comes from the lower half, so clicking either half toggles the
                // same state.
                boolean open = !lowerState.getValue(OPEN);
                BlockPos partnerPos = findUnambiguousPartner(level, lowerPos, lowerState);
                setOpen(null, level, lowerState, lowerPos, open);
                if (partnerPos != null) {
                    BlockState partnerState = level.getBlockState(partnerPos);
                    // The partner is set to the same value instead of being toggled, so a partner
                    // that was out of step ends up matching.
                    setOpen(null, level, partnerState, partnerPos, open);
                }
                if (open) {
                    // Only opening schedules a close. Closing with the key leaves any earlier tick
                    // in place, and that tick then finds the door closed and does nothing.
                    level.scheduleTick(lowerPos, this, AUTO_CLOSE_TICKS);
                    if (partnerPos != null) {
                        level.scheduleTick(partnerPos, this, AUTO_CLOSE_TICKS);
                    }
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // An upper half stays only while this same door is directly below it. A lower half
        // survives whatever is under it.
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            return level.getBlockState(pos.below()).is(this);
        }
        return true;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        BlockState lowerState = level.getBlockState(lowerPos);
        if (!lowerState.is(this) || !lowerState.getValue(OPEN)) {
            return;
        }
        BlockPos partnerPos = findUnambiguousPartner(level, lowerPos, lowerState);
        // Whichever door's tick runs first closes both; the partner's own tick later finds it
        // closed and returns.
        setOpen(null, level, lowerState, lowerPos, false);
        if (partnerPos != null) {
            BlockState partnerState = level.getBlockState(partnerPos);
            if (partnerState.getValue(OPEN)) {
                setOpen(null, level, partnerState, partnerPos, false);
            }
        }
    }

    // Neighbour updates (e.g. redstone) must not open or close the locked door
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
    }

    // Returns the double-door partner only if exactly one side has a matching door
    private BlockPos findUnambiguousPartner(LevelReader level, BlockPos lowerPos, BlockState lowerState) {
        // Example: a north-facing door checks the blocks east and west of its lower half. A match
        // on both sides or on neither gives null, and the door then moves alone.
        Direction facing = lowerState.getValue(FACING);
        BlockPos clockwise = lowerPos.relative(facing.getClockWise());
        BlockPos counterClockwise = lowerPos.relative(facing.getCounterClockWise());
        boolean clockwiseMatches = isPartner(level, clockwise, lowerState);
        boolean counterClockwiseMatches = isPartner(level, counterClockwise, lowerState);
        if (clockwiseMatches == counterClockwiseMatches) {
            return null;
        }
        return clockwiseMatches ? clockwise : counterClockwise;
    }

    private boolean isPartner(LevelReader level, BlockPos candidate, BlockState ownState) {
        BlockState other = level.getBlockState(candidate);
        // A partner is the lower half of this same door block, faces the same way, has the
        // opposite hinge, and has a hinge of LEFT or RIGHT.
        return other.is(this)
            && other.getValue(HALF) == DoubleBlockHalf.LOWER
            && other.getValue(FACING) == ownState.getValue(FACING)
            && other.getValue(HINGE) != ownState.getValue(HINGE)
            && (other.getValue(HINGE) == DoorHingeSide.LEFT || other.getValue(HINGE) == DoorHingeSide.RIGHT);
    }
}
