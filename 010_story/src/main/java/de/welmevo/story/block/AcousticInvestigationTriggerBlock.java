/*
 * Implements an invisible trigger block with no collision that fires when a server-side player
 * walks into it. Firing records the trigger as reached in two places (a player tag and a
 * StageThreeProgress state), plays the configured sound and passes the position and id to
 * SanatoriumEscalation. A trigger fires only once the player has finished the first dialog or
 * reached QUARRY_OBJECTIVE. If a prerequisite id is set, that earlier trigger must also have been
 * reached, so triggers can be chained. Creative players can right-click the block to hear its
 * sound without recording anything.
 */
package de.welmevo.story.block;

import de.welmevo.story.dialog.StageThreeProgress;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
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

public final class AcousticInvestigationTriggerBlock extends Block {
    private static final String TAG_PREFIX = "welmevo_acoustic_trigger_";
    private static final int COOLDOWN_TICKS = 120;
    /**
     * Cooldown expiry times in game ticks, shared by all instances of this block and held only in
     * memory. The map is keyed per player and per trigger id, so one player's cooldown never
     * blocks another player or another trigger.
     */
    private static final Map<TriggerKey, Long> COOLDOWNS = new HashMap<>();

    private final String id;
    private final String prerequisite;
    private final Supplier<SoundEvent> sound;
    private final float volume;

    public AcousticInvestigationTriggerBlock(String id, String prerequisite, Supplier<SoundEvent> sound, float volume, BlockBehaviour.Properties settings) {
        super(settings);
        this.id = id;
        this.prerequisite = prerequisite;
        this.sound = sound;
        this.volume = volume;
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
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!player.isCreative()) return InteractionResult.PASS;
        // Passing a null player to playSound on the server sends the sound to everyone nearby,
        // including the clicking player.
        if (!level.isClientSide) level.playSound(null, pos, sound.get(), SoundSource.AMBIENT, volume, 1.0F);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        String tag = TAG_PREFIX + id;
        // Locale.ROOT keeps the uppercasing the same on any server locale; an id "vent" becomes
        // state "ACOUSTIC_VENT".
        String sharedState = "ACOUSTIC_" + id.toUpperCase(Locale.ROOT);
        if (!player.getTags().contains("welmevo_dialog1_complete") && !StageThreeProgress.has(player, "QUARRY_OBJECTIVE")) return;
        if (prerequisite != null) {
            String prerequisiteState = "ACOUSTIC_" + prerequisite.toUpperCase(Locale.ROOT);
            boolean reached = player.getTags().contains(TAG_PREFIX + prerequisite) || StageThreeProgress.has(player, prerequisiteState);
            if (!reached) return;
        }
        TriggerKey cooldownKey = new TriggerKey(player.getUUID(), id);
        long now = level.getGameTime();
        // A missing key defaults to 0, so a first visit always passes. If the trigger fired at
        // tick 1000, the stored expiry is 1120; entries at tick 1119 return here, and an entry at
        // tick 1120 fires again.
        if (now < COOLDOWNS.getOrDefault(cooldownKey, 0L)) return;
        // The cooldown is stored before the side effects. A player standing inside the block
        // therefore gets one firing per 120 ticks, not one per tick.
        COOLDOWNS.put(cooldownKey, now + COOLDOWN_TICKS);
        player.addTag(tag);
        StageThreeProgress.mark(player, sharedState);
        level.playSound(null, pos, sound.get(), SoundSource.AMBIENT, volume, 1.0F);
        if (level instanceof ServerLevel serverLevel) {
            SanatoriumEscalation.acoustic(serverLevel, pos, id);
        }
    }

    /**
     * Being a record, the key gets value-based equals and hashCode. A freshly built key therefore
     * finds the map entry stored on an earlier call.
     */
    private record TriggerKey(UUID player, String trigger) {
    }
}
