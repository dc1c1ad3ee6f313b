/*
 * A dark-oak-style door that ignores neighbour updates and closes itself after a delay. Placing
 * its lower half as a server player registers a DoorAnchor in RegieData under a new random id and
 * hands the player a target-marker item tied to that id. Clicking toggles the door. Opening plays
 * sounds and schedules tick, which closes the door once no player stands in the frame and rechecks
 * every 8 ticks while one does.
 */
package de.welmevo.story.regie;

import com.mojang.serialization.MapCodec;

import de.welmevo.story.content.StoryContent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

import org.jetbrains.annotations.Nullable;

public final class RegieDoorBlock extends DoorBlock {
    /**
     * Delay before the first auto-close check: 28 ticks, which is 1.4 seconds at the normal 20
     * ticks per second.
     */
    private static final int CLOSE_TICKS = 28;
    /**
     * Built per instance from the properties constructor and returned by codec().
     */
    private final MapCodec<RegieDoorBlock> codec = simpleCodec(RegieDoorBlock::new);

    public RegieDoorBlock(BlockBehaviour.Properties properties) { super(BlockSetType.DARK_OAK, properties); }
    @Override public MapCodec<? extends DoorBlock> codec() { return codec; }

    /**
     * The lower half survives anywhere, with no floor needed; the upper half survives only while
     * this block sits directly below it.
     */
    @Override public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER || level.getBlockState(pos.below()).is(this);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Returns early on the client, for the upper half, and for any placer that is not a server
        // player, so one anchor is made per placed door.
        if (level.isClientSide || state.getValue(HALF) != DoubleBlockHalf.LOWER || !(placer instanceof ServerPlayer player)) return;
        // Keeps the first 8 hex characters of a random UUID, giving ids like regietuer_3f2a9c1e;
        // putDoor replaces any entry with the same id.
        String sourceId = "regietuer_" + UUID.randomUUID().toString().substring(0, 8);
        RegieData data = RegieData.get(player.serverLevel());
        data.putDoor(sourceId, new RegieData.DoorAnchor(level.dimension().location().toString(), pos.immutable(), state.getValue(FACING).getName()));
        // The marker stack carries sourceId, so it names this door's entry. If the inventory is
        // full, the marker is dropped at the player instead.
        ItemStack marker = RegieTargetMarkerBlock.linkedStack(new ItemStack(StoryContent.REGIE_TARGET_MARKER_ITEM.get()), sourceId);
        if (!player.getInventory().add(marker)) player.drop(marker, false);
        player.sendSystemMessage(Component.literal("Regietür gesetzt. Der passende Zielblock wurde deinem Inventar hinzugefügt."));
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            // Clicks on either half act on the lower half, which holds the state checked here and
            // the scheduled tick.
            BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
            BlockState current = level.getBlockState(lower);
            if (current.is(this)) {
                // Only opening schedules the close tick. A click that closes the door leaves any
                // pending tick in place, and that tick then finds OPEN false and returns.
                boolean opening = !current.getValue(OPEN);
                setOpen(player, level, current, lower, opening);
                if (opening) {
                    level.playSound(null, lower, SoundEvents.WOODEN_DOOR_OPEN, SoundSource.BLOCKS, 1.35f, 0.72f);
                    level.playSound(null, lower, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.42f, 0.62f);
                    level.scheduleTick(lower, this, CLOSE_TICKS);
                }
            }
        }
        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState current = level.getBlockState(pos);
        // Ignores stale ticks: when the block was replaced or is already closed, nothing happens.
        if (!current.is(this) || !current.getValue(OPEN)) return;
        // Steht noch ein Spieler im Türrahmen, wird das Schließen verschoben.
        if (!level.getEntitiesOfClass(Player.class, AABB.encapsulatingFullBlocks(pos, pos.above()).inflate(0.35D)).isEmpty()) {
            // Checks again after 8 ticks (0.4 s). The test box covers both halves and is widened
            // by 0.35 blocks on each side, so a player standing just beside the frame also holds
            // the door open.
            level.scheduleTick(pos, this, 8);
            return;
        }
        // Passing null as the entity attributes the close to no player.
        setOpen(null, level, current, pos, false);
        level.playSound(null, pos, SoundEvents.WOODEN_DOOR_CLOSE, SoundSource.BLOCKS, 1.8f, 0.62f);
        level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.8f, 0.72f);
    }

    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // Regietüren reagieren nicht auf Nachbaränderungen wie Redstone.
    }
}
