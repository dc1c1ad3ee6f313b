/*
 * Picks which horror event to play for a player, keeping a per-player profile of cooldowns and the
 * two most recent events in world-saved data. Both choose methods build a weighted candidate list
 * in which each event appears as many times as its weight. They leave out events still on cooldown
 * or among the last two picks, draw one candidate uniformly, then record it through remember.
 * Because choose and chooseVisual share the same profile, a pick from either one blocks that event
 * in both.
 */
package de.welmevo.story.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class HorrorDirectorData extends SavedData {
    private static final String NAME = "welmevo_horror_director_v2";
    private static final int EVENT_COUNT = 6;

    /**
     * Holds one compound per player, keyed by UUID string, with CooldownN longs and
     * Recent0/Recent1 ints.
     */
    private CompoundTag players = new CompoundTag();

    public static HorrorDirectorData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(HorrorDirectorData::new, HorrorDirectorData::load, null), NAME);
    }

    /**
     * Returns an event id 0 to 5, or -1 for a quiet beat. Example at intensity 3 indoors with
     * nothing cooling down: weights 8+1+1+7+7+6 give 30 entries, so event 0 gets 8/30 of the
     * non-quiet picks.
     */
    public int choose(ServerPlayer player, int intensity, boolean indoors, Random random) {
        CompoundTag profile = players.getCompound(player.getUUID().toString());
        long now = player.serverLevel().getGameTime();
        List<Integer> candidates = new ArrayList<>();
        add(candidates, profile, now, 0, intensity >= 3 ? 8 : 6);
        add(candidates, profile, now, 3, 1);
        add(candidates, profile, now, 5, 1);
        if (intensity >= 2) {
            add(candidates, profile, now, 1, intensity >= 3 ? 7 : 5);
            if (indoors) add(candidates, profile, now, 2, intensity >= 3 ? 7 : 5);
        }
        if (intensity >= 3) add(candidates, profile, now, 4, 6);
        // The quiet-beat roll happens before any draw, so higher intensity means fewer silent
        // beats: 6%, 15% or 24%.
        float emptyBeatChance = intensity >= 3 ? 0.06F : intensity == 2 ? 0.15F : 0.24F;
        if (candidates.isEmpty() || random.nextFloat() < emptyBeatChance) return -1;
        int event = candidates.get(random.nextInt(candidates.size()));
        remember(profile, event, now);
        // getCompound hands back a fresh empty tag for a new player, so the profile has to be put
        // back to keep the update.
        players.put(player.getUUID().toString(), profile);
        setDirty();
        return event;
    }

    /**
     * Offers only events 0, 1, 2 and 4, at lower weights, with no quiet-beat roll; -1 only means
     * every candidate is blocked.
     */
    public int chooseVisual(ServerPlayer player, int intensity, boolean indoors, Random random) {
        CompoundTag profile = players.getCompound(player.getUUID().toString());
        long now = player.serverLevel().getGameTime();
        List<Integer> candidates = new ArrayList<>();
        add(candidates, profile, now, 0, intensity >= 3 ? 5 : 4);
        if (intensity >= 2) {
            add(candidates, profile, now, 1, intensity >= 3 ? 4 : 3);
            if (indoors) add(candidates, profile, now, 2, intensity >= 3 ? 4 : 3);
        }
        if (intensity >= 3) add(candidates, profile, now, 4, 3);
        if (candidates.isEmpty()) return -1;
        int event = candidates.get(random.nextInt(candidates.size()));
        remember(profile, event, now);
        players.put(player.getUUID().toString(), profile);
        setDirty();
        return event;
    }

    private static void add(List<Integer> candidates, CompoundTag profile, long now, int event, int weight) {
        if (now < profile.getLong("Cooldown" + event)) return;
        // Recent slots hold event+1, so the default 0 of a missing tag never matches event 0.
        if (profile.getInt("Recent0") == event + 1 || profile.getInt("Recent1") == event + 1) return;
        for (int i = 0; i < weight; i++) candidates.add(event);
    }

    /**
     * Shifts the previous pick into Recent1 and sets the cooldown deadline. Example: event 1
     * chosen at tick 5000 gives Cooldown1 = 6800.
     */
    private static void remember(CompoundTag profile, int event, long now) {
        profile.putInt("Recent1", profile.getInt("Recent0"));
        profile.putInt("Recent0", event + 1);
        long cooldown = switch (event) {
            case 0 -> 700L;
            case 1, 2 -> 1800L;
            case 3 -> 600L;
            case 4 -> 2600L;
            case 5 -> 500L;
            default -> 6000L;
        };
        profile.putLong("Cooldown" + event, now + cooldown);
    }

    public void reset(ServerPlayer player) {
        players.remove(player.getUUID().toString());
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Saves a copy, so later edits to the live map do not change a tag that has already been
        // handed off for writing.
        tag.put("Players", players.copy());
        return tag;
    }

    private static HorrorDirectorData load(CompoundTag tag, HolderLookup.Provider registries) {
        HorrorDirectorData data = new HorrorDirectorData();
        if (tag.contains("Players")) data.players = tag.getCompound("Players");
        return data;
    }
}
