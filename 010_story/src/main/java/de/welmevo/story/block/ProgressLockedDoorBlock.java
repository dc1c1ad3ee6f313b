/*
 * Implements a door that opens only for players holding a required StageThreeProgress flag.
 * Neighbor and redstone updates are ignored, so only hands move it. All open-state logic goes
 * through the lower half, whichever half was used. When autoClose is set, the door closes itself
 * 80 ticks after it opens and rechecks every 20 ticks while a player stands in the doorway. With
 * rememberForChurch, openings and passages are stored in StoryDoorData, the player is marked
 * SANATORIUM_ENTERED and the horror team is recomputed. forceClose lets other code shut the door
 * at either half.
 */
package de.welmevo.story.block;

import com.mojang.serialization.MapCodec;

import de.welmevo.story.dialog.HorrorDirectorManager;
import de.welmevo.story.dialog.StageThreeProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public final class ProgressLockedDoorBlock extends DoorBlock {
    /**
     * 80 ticks is four seconds at the normal 20 ticks per second.
     */
    private static final int AUTO_CLOSE_TICKS = 80;

    private final String requiredStage;
    private final String lockedMessage;
    private final boolean autoClose;
    private final boolean rememberForChurch;
    private final MapCodec<ProgressLockedDoorBlock> codec;

    public ProgressLockedDoorBlock(BlockSetType blockSetType, String requiredStage, String lockedMessage, boolean autoClose, boolean rememberForChurch, BlockBehaviour.Properties properties) {
        super(blockSetType, properties);
        this.requiredStage = requiredStage;
        this.lockedMessage = lockedMessage;
        this.autoClose = autoClose;
        this.rememberForChurch = rememberForChurch;
        // The codec rebuilds a door with the same lock settings and only swaps in new block
        // properties.
        this.codec = simpleCodec(props -> new ProgressLockedDoorBlock(blockSetType, requiredStage, lockedMessage, autoClose, rememberForChurch, props));
    }

    @Override
    public MapCodec<? extends DoorBlock> codec() {
        return this.codec;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The upper half survives only while this same door sits below it. The lower half always
        // survives, whatever is under it.
        if (state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            return level.getBlockState(pos.below()).is(this);
        }

        return true;
    }

    // Neighbor and redstone updates never open or close this door
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Players without the flag get the locked message and a closing sound, and the door stays
        // as it is.
        if (!StageThreeProgress.has(player, requiredStage)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable(lockedMessage), true);
                level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.75F, 0.72F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (!level.isClientSide) {
            // The click may hit either half, but OPEN is read and set on the lower half.
            BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
            BlockState lowerState = level.getBlockState(lowerPos);
            // Does nothing if the lower half is missing or is a different block.
            if (lowerState.is(this)) {
                boolean open = !lowerState.getValue(OPEN);
                setOpen(null, level, lowerState, lowerPos, open);
                // Only an opening is remembered, never a closing.
                if (open && rememberForChurch && level instanceof ServerLevel serverLevel) {
                    StoryDoorData.get(serverLevel).remember(serverLevel, lowerPos);
                }
                // Closing schedules nothing, so a tick pending from an earlier opening may still
                // run and will find the door closed.
                if (open && autoClose) {
                    level.scheduleTick(lowerPos, this, AUTO_CLOSE_TICKS);
                }
            }
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Acts only on the server, for players inside a door that is already open.
        if (level.isClientSide || !(entity instanceof Player player) || !state.getValue(OPEN)) {
            return;
        }

        BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        BlockState lowerState = level.getBlockState(lowerPos);
        if (!lowerState.is(this)) {
            return;
        }

        // An open door closes at once on a player who lacks the flag, for example one who follows
        // a player who has it.
        if (!StageThreeProgress.has(player, requiredStage)) {
            setOpen(null, level, lowerState, lowerPos, false);
            return;
        }

        // This runs on every tick the player spends inside the door, so remember and the team
        // recompute repeat. The SANATORIUM_ENTERED mark is set only once.
        if (rememberForChurch) {
            if (level instanceof ServerLevel serverLevel) {
                StoryDoorData.get(serverLevel).remember(serverLevel, lowerPos);
            }
            if (!StageThreeProgress.has(player, "SANATORIUM_ENTERED")) {
                StageThreeProgress.mark(player, "SANATORIUM_ENTERED");
            }
            if (player instanceof ServerPlayer serverPlayer) {
                HorrorDirectorManager.recomputeOnlineTeam(serverPlayer);
            }
        }

        // Each tick inside the door pushes the close time out to 80 ticks after the player's
        // latest contact.
        if (autoClose) {
            level.scheduleTick(lowerPos, this, AUTO_CLOSE_TICKS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Doors without autoClose ignore scheduled ticks.
        if (!autoClose) {
            return;
        }

        BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        BlockState lowerState = level.getBlockState(lowerPos);
        if (!lowerState.is(this) || !lowerState.getValue(OPEN)) {
            return;
        }

        // Keep the door open while a player stands in the doorway
        AABB doorway = AABB.encapsulatingFullBlocks(lowerPos, lowerPos.above()).inflate(0.3D);
        if (!level.getEntitiesOfClass(Player.class, doorway).isEmpty()) {
            level.scheduleTick(lowerPos, this, 20);
            return;
        }

        setOpen(null, level, lowerState, lowerPos, false);
    }

    /**
     * Takes the position of either half and returns false only when no lower half of this door is
     * there. A door that is already closed still returns true.
     */
    public boolean forceClose(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockPos lowerPos = state.is(this) && state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        BlockState lowerState = level.getBlockState(lowerPos);
        if (!lowerState.is(this)) {
            return false;
        }
        if (lowerState.getValue(OPEN)) {
            setOpen(null, level, lowerState, lowerPos, false);
        }
        return true;
    }
}
