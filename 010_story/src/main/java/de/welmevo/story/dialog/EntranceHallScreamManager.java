/*
 * Delays the entrance-hall scream check for each armed player, then polls once per server tick
 * until the player stands on or directly above a scream trigger block. Per-player entries live in
 * one static map keyed by UUID, and arming again replaces the entry and restarts its timer. An
 * entry is dropped once the trigger fires, the search window runs out, the player is removed, or
 * the scream progress flag is already set.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.block.EntranceScreamTriggerBlock;
import de.welmevo.story.content.StoryContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class EntranceHallScreamManager {
    private static final int DELAY_TICKS = 10;
    private static final int SEARCH_TICKS = 20 * 10;
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private EntranceHallScreamManager() {
    }

    /**
     * readyAt is measured in the player's own level game time; armed at tick 1000, checks start at
     * 1010.
     */
    public static void arm(ServerPlayer player) {
        PENDING.put(player.getUUID(), new Pending(player, player.serverLevel().getGameTime() + DELAY_TICKS));
    }

    /**
     * Clears the pending entry and both progress tags, so the sequence can run again from the
     * start.
     */
    public static void reset(ServerPlayer player) {
        PENDING.remove(player.getUUID());
        player.removeTag("welmevo_stage3_ENTRANCE_HALL_ARRIVED");
        player.removeTag("welmevo_stage3_ENTRANCE_SCREAM_PLAYED");
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Pending> iterator = PENDING.values().iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            ServerPlayer player = pending.player;
            long now = player.serverLevel().getGameTime();
            // Expiry example: readyAt 1010 keeps polling through tick 1210 and is removed at 1211.
            if (player.isRemoved() || now > pending.readyAt + SEARCH_TICKS || StageThreeProgress.has(player, "ENTRANCE_SCREAM_PLAYED")) {
                iterator.remove();
                continue;
            }
            if (now < pending.readyAt) {
                continue;
            }
            BlockPos feet = player.blockPosition();
            // The block at the feet is preferred over the one below when both match; the entry
            // stays pending whenever tryTrigger returns false, so the check repeats on the next
            // tick.
            if ((player.level().getBlockState(feet).is(StoryContent.ENTRANCE_SCREAM_TRIGGER.get())
                    || player.level().getBlockState(feet.below()).is(StoryContent.ENTRANCE_SCREAM_TRIGGER.get()))
                    && EntranceScreamTriggerBlock.tryTrigger(player, player.level().getBlockState(feet).is(StoryContent.ENTRANCE_SCREAM_TRIGGER.get()) ? feet : feet.below())) {
                iterator.remove();
            }
        }
    }

    private record Pending(ServerPlayer player, long readyAt) {
    }
}
