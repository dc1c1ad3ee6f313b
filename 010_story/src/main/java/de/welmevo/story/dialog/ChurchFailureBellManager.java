/*
 * Plays the old church bell sound at the player right away and queues a second ring 26 game ticks
 * later, keyed by player UUID. The server tick handler plays each queued ring once the player's
 * level reaches that game time and then drops it. A new call for the same player replaces the
 * queued ring, and reset cancels it.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ChurchFailureBellManager {
  private static final int GAP_TICKS = 13 * 2;
  private static final Map<UUID, Pending> PENDING = new HashMap<>();

  private ChurchFailureBellManager() {}

  public static void ringTwice(ServerPlayer player) {
    play(player);
    PENDING.put(player.getUUID(), new Pending(player, player.serverLevel().getGameTime() + GAP_TICKS));
  }

  public static void onServerTick(ServerTickEvent.Post event) {
    Iterator<Pending> iterator = PENDING.values().iterator();
    while (iterator.hasNext()) {
      Pending pending = iterator.next();
      // Players who have left are dropped without the second ring.
      if (pending.player.isRemoved()) {
        iterator.remove();
        continue;
      }
      if (pending.player.serverLevel().getGameTime() < pending.secondAt)
        continue;
      play(pending.player);
      iterator.remove();
    }
  }

  public static void reset(ServerPlayer player) {
    PENDING.remove(player.getUUID());
  }

  private static void play(ServerPlayer player) {
    // A null player means no one is left out, so every nearby player hears the bell, including
    // this one.
    player.serverLevel().playSound(
        null,
        player.blockPosition(),
        StoryContent.OLD_CHURCH_BELL.get(),
        SoundSource.BLOCKS,
        1.35F,
        0.8F
    );
  }

  private record Pending(ServerPlayer player, long secondAt) {}
}
