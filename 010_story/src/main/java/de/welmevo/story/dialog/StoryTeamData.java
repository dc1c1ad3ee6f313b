/*
 * Keeps team-wide story states and read-document ids in one SavedData stored on the server's
 * overworld, so every dimension shares a single instance. The mark and clear methods call setDirty
 * only on a real change, and save and load write both sets plus a reset generation under fixed NBT
 * keys. reset raises that generation, and reconcilePlayer compares it with a long in each player's
 * persistent data to strip stage-three and read tags from players who last synced under another
 * generation. Snapshots export, merge or replace the same three values.
 */
package de.welmevo.story.dialog;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-overworld story facts shared by every current player and rejoiner. */
public final class StoryTeamData extends SavedData {
    private static final String NAME = "welmevo_story_team";
    private static final String STATES = "States";
    private static final String DOCUMENTS = "Documents";
    private static final String RESET_GENERATION = "ResetGeneration";
    private static final String PLAYER_GENERATION =
            "welmevoStoryTeamGeneration";

    private final Set<String> states = new HashSet<>();
    private final Set<String> documents = new HashSet<>();
    /**
     * Starts at 0 for new data and for files without the key.
     */
    private long resetGeneration;

    public static StoryTeamData get(Player player) {
        // Returns null for a level that is not a ServerLevel; callers null-check.
        return player.level() instanceof ServerLevel level ? get(level) : null;
    }

    public static StoryTeamData get(ServerLevel level) {
        // Whatever level is passed, storage is the overworld's, and the factory builds an empty
        // instance when nothing is saved yet.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        StoryTeamData::new,
                        StoryTeamData::load,
                        null),
                NAME);
    }

    public boolean hasState(String id) { return states.contains(id); }
    public boolean markState(String id) {
        // Set.add returns false for a duplicate, so a repeat mark neither dirties nor reports a
        // change.
        boolean changed = states.add(id);
        if (changed) setDirty();
        return changed;
    }
    public boolean clearState(String id) {
        boolean changed = states.remove(id);
        if (changed) setDirty();
        return changed;
    }
    public boolean hasDocument(String id) { return documents.contains(id); }
    public boolean markDocument(String id) {
        boolean changed = documents.add(id);
        if (changed) setDirty();
        return changed;
    }
    /**
     * Copies are returned so callers cannot change the sets without setDirty.
     */
    public Set<String> states() { return Set.copyOf(states); }
    public Set<String> documents() { return Set.copyOf(documents); }

    /**
     * Clears the team facts and advances the reset generation, which invalidates
     * player-local story markers when players are next reconciled.
     */
    public void reset() {
        states.clear();
        documents.clear();
        resetGeneration = nextResetGeneration(resetGeneration);
        setDirty();
    }

    /**
     * Clears states and documents while keeping the current reset generation.
     */
    public void clearForHydration() {
        // The generation is kept, so players are not treated as stale at their next reconcile.
        states.clear();
        documents.clear();
        setDirty();
    }

    public CompoundTag exportSnapshot() {
        CompoundTag tag = new CompoundTag();
        tag.put(STATES, saveSet(states));
        tag.put(DOCUMENTS, saveSet(documents));
        tag.putLong(RESET_GENERATION, resetGeneration);
        return tag;
    }

    /**
     * Merges shared facts from a snapshot without allowing older data to
     * repopulate a generation that has already been reset.
     */
    public void mergeSnapshot(CompoundTag tag) {
        // A missing key reads as 0, so such a snapshot only merges while the local generation is
        // still 0.
        long incomingGeneration = tag.getLong(RESET_GENERATION);
        if (incomingGeneration < resetGeneration) return;
        boolean generationChanged = incomingGeneration > resetGeneration;
        if (generationChanged) {
            states.clear();
            documents.clear();
            resetGeneration = incomingGeneration;
        }
        // Sizes taken before loading detect additions; within one generation the merge only adds.
        // Example: local gen 5 {A} with incoming gen 5 {A,B} adds B; incoming gen 7 {C} leaves {C}
        // at gen 7; incoming gen 4 changes nothing.
        int stateCount = states.size();
        int documentCount = documents.size();
        loadSet(tag.getList(STATES, Tag.TAG_STRING), states);
        loadSet(tag.getList(DOCUMENTS, Tag.TAG_STRING), documents);
        if (generationChanged
                || stateCount != states.size()
                || documentCount != documents.size()) {
            setDirty();
        }
    }

    /** Replaces all team data with the snapshot's contents. */
    public void replaceSnapshot(CompoundTag tag) {
        states.clear();
        documents.clear();
        loadSet(tag.getList(STATES, Tag.TAG_STRING), states);
        loadSet(tag.getList(DOCUMENTS, Tag.TAG_STRING), documents);
        // Unlike mergeSnapshot, this may lower the generation.
        resetGeneration = tag.getLong(RESET_GENERATION);
        setDirty();
    }

    /**
     * Aligns player-local progress markers with the current team generation.
     *
     * @return true only when the player's generation matches the team's.
     */
    public boolean reconcilePlayer(Player player) {
        // A missing key reads as 0, which matches a team that has never been reset, so new players
        // keep their tags.
        long playerGeneration = player.getPersistentData()
                .getLong(PLAYER_GENERATION);
        // The player synced before the latest reset: their tags are cleared and they are stamped
        // with the current generation.
        if (StoryResetPolicy.isStale(playerGeneration, resetGeneration)) {
            clearIncompatibleTags(player);
            player.getPersistentData().putLong(
                    PLAYER_GENERATION,
                    resetGeneration);
            return false;
        }
        if (!StoryResetPolicy.mayImportLegacyTags(
                playerGeneration,
                resetGeneration)) {
            // The only other mismatch is a player newer than the team, as after replaceSnapshot
            // lowered the generation; it is handled the same way, and both cases return false so
            // callers skip importing tags.
            clearIncompatibleTags(player);
            player.getPersistentData().putLong(
                    PLAYER_GENERATION,
                    resetGeneration);
            return false;
        }
        return true;
    }

    private static void clearIncompatibleTags(Player player) {
        player.getTags().stream()
                .filter(tag -> tag.startsWith("welmevo_stage3_")
                        || tag.startsWith("welmevo_read_"))
                .toList()
                .forEach(player::removeTag);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The keys match exportSnapshot, so saved files and snapshots share one layout.
        tag.put(STATES, saveSet(states));
        tag.put(DOCUMENTS, saveSet(documents));
        tag.putLong(RESET_GENERATION, resetGeneration);
        return tag;
    }

    private static StoryTeamData load(CompoundTag tag, HolderLookup.Provider registries) {
        StoryTeamData data = new StoryTeamData();
        loadSet(tag.getList(STATES, Tag.TAG_STRING), data.states);
        loadSet(tag.getList(DOCUMENTS, Tag.TAG_STRING), data.documents);
        data.resetGeneration = tag.getLong(RESET_GENERATION);
        return data;
    }

    private static net.minecraft.nbt.ListTag saveSet(Set<String> values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        values.forEach(value -> list.add(StringTag.valueOf(value)));
        return list;
    }

    private static void loadSet(net.minecraft.nbt.ListTag list, Set<String> target) {
        for (int i = 0; i < list.size(); i++) target.add(list.getString(i));
    }

    private static long nextResetGeneration(long current) {
        // The result is above the current value and at least the clock in milliseconds: current 5
        // at clock 1000 gives 1000, current 2000 at clock 1000 gives 2001.
        return Math.max(current + 1L, System.currentTimeMillis());
    }
}
