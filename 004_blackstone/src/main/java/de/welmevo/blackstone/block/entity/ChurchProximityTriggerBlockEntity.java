/*
 * Block entity that plays a church bell sound when players arrive near it. Once a second it
 * collects the non-spectator players in a box around the block and replaces its remembered set
 * with them. It rings only when that set goes from empty to non-empty and at least 200 ticks have
 * passed since the last ring. Both the set and the last ring time live only in memory.
 */
package de.welmevo.blackstone.block.entity;

import de.welmevo.blackstone.content.BlackstoneContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class ChurchProximityTriggerBlockEntity extends BlockEntity {
    private static final double RADIUS = 112.0;
    private static final double VERTICAL_RADIUS = 72.0;
    private static final long MINIMUM_RING_INTERVAL = 200L;
    private final Set<UUID> playersInside = new HashSet<>();
    // Far in the past so the first arrival always rings the bell.
    private long lastRing = Long.MIN_VALUE / 2L;

    public ChurchProximityTriggerBlockEntity(BlockPos position, BlockState state) {
        super(BlackstoneContent.CHURCH_PROXIMITY_TRIGGER_ENTITY.get(), position, state);
    }

    public static void serverTick(Level level, BlockPos position, BlockState state, ChurchProximityTriggerBlockEntity trigger) {
        long now = level.getGameTime();
        // Scan once per second, staggered by position.
        if (Math.floorMod(now + position.asLong(), 20L) != 0L) return;
        AABB area = new AABB(position.getX() - RADIUS, position.getY() - VERTICAL_RADIUS, position.getZ() - RADIUS, position.getX() + RADIUS, position.getY() + VERTICAL_RADIUS, position.getZ() + RADIUS);
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class, area, player -> !player.isSpectator());
        Set<UUID> currentlyInside = new HashSet<>();
        boolean areaWasEmpty = trigger.playersInside.isEmpty();
        for (ServerPlayer player : nearby) currentlyInside.add(player.getUUID());
        trigger.playersInside.clear();
        trigger.playersInside.addAll(currentlyInside);
        // Example: players arrive at tick 1000 and the bell rings. They leave, then return at tick
        // 1150, only 150 ticks later, so it stays silent; the set is now non-empty, so it will not
        // ring again until the area empties. Halving Long.MIN_VALUE keeps now minus lastRing from
        // overflowing.
        if (!areaWasEmpty || currentlyInside.isEmpty() || now - trigger.lastRing < MINIMUM_RING_INTERVAL) return;
        trigger.lastRing = now;
        // A volume of 7 makes the sound audible out to 7 × 16 = 112 blocks, which matches RADIUS.
        // A null player sends it to every client in range.
        level.playSound(null, position, BlackstoneContent.OLD_CHURCH_BELL.get(), SoundSource.AMBIENT, 7.0F, 0.94F);
    }
}
