/*
 * Stores the set of claimed church relief cache ids, plus a reset generation, as world saved data.
 * get always resolves through the overworld, so every dimension shares one instance. The
 * server-wide set is what ChurchReliefCacheBlock treats as team claims. Snapshots can be exported,
 * merged or replaced. The generation decides whether a merged snapshot is older, equal or newer.
 * reset bumps the generation so that older snapshots are ignored afterwards; clearForHydration
 * empties the claims but leaves the generation unchanged.
 */
package de.welmevo.story.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ChurchReliefCacheData extends SavedData {
    private static final String NAME = "welmevo_church_relief_caches";
    private static final String CLAIMS = "Claims";
    private static final String RESET_GENERATION = "ResetGeneration";

    private final Set<String> claims = new HashSet<>();
    private long resetGeneration;

    public static ChurchReliefCacheData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ChurchReliefCacheData::new, ChurchReliefCacheData::load, null),
                NAME
        );
    }

    public boolean hasClaimed(String claim) {
        return claims.contains(claim);
    }

    public void markClaimed(String claim) {
        // setDirty runs only when the id is new, so a duplicate claim does not mark the data for
        // saving.
        if (claims.add(claim)) setDirty();
    }

    /**
     * Only these four known ids are counted, so the result lies between 0 and 4; any other stored
     * id is ignored.
     */
    public int fragmentCount() {
        int count = 0;
        if (claims.contains("church_relief_first_cache")) count++;
        if (claims.contains("church_loose_grave_slab")) count++;
        if (claims.contains("church_evelina_rubbing")) count++;
        if (claims.contains("church_relief_second_cache")) count++;
        return count;
    }

    public void reset() {
        claims.clear();
        // The new value is always strictly greater than the old one. If the stored generation is
        // ahead of the clock, for example generation 2000 with millis 1500, the result is 2001;
        // otherwise the current time is taken.
        resetGeneration = Math.max(resetGeneration + 1L, System.currentTimeMillis());
        setDirty();
    }

    public void clearForHydration() {
        claims.clear();
        setDirty();
    }

    public CompoundTag exportSnapshot() {
        return writeSnapshot(new CompoundTag());
    }

    public void mergeSnapshot(CompoundTag tag) {
        // Snapshots from an older reset generation are ignored; a newer one replaces the current claims.
        long incomingGeneration = tag.getLong(RESET_GENERATION);
        // getLong returns 0 for a missing key, so a snapshot without a generation counts as 0.
        // With a current generation of 10: incoming 9 is ignored, incoming 10 is added to the
        // current claims, and incoming 11 replaces them.
        if (incomingGeneration < resetGeneration) return;
        if (incomingGeneration > resetGeneration) {
            claims.clear();
            resetGeneration = incomingGeneration;
        }
        loadClaims(tag.getList(CLAIMS, Tag.TAG_STRING), claims);
        setDirty();
    }

    public void replaceSnapshot(CompoundTag tag) {
        claims.clear();
        loadClaims(tag.getList(CLAIMS, Tag.TAG_STRING), claims);
        // Unlike mergeSnapshot, this takes the incoming generation even when it is lower than the
        // current one.
        resetGeneration = tag.getLong(RESET_GENERATION);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return writeSnapshot(tag);
    }

    private CompoundTag writeSnapshot(CompoundTag tag) {
        ListTag list = new ListTag();
        // A HashSet has no defined order, so the saved list order can change between saves.
        claims.forEach(claim -> list.add(StringTag.valueOf(claim)));
        tag.put(CLAIMS, list);
        tag.putLong(RESET_GENERATION, resetGeneration);
        return tag;
    }

    private static ChurchReliefCacheData load(CompoundTag tag, HolderLookup.Provider registries) {
        ChurchReliefCacheData data = new ChurchReliefCacheData();
        // getList returns an empty list when the key is missing, so a fresh or empty tag loads
        // with no claims and generation 0.
        loadClaims(tag.getList(CLAIMS, Tag.TAG_STRING), data.claims);
        data.resetGeneration = tag.getLong(RESET_GENERATION);
        return data;
    }

    private static void loadClaims(ListTag list, Set<String> target) {
        for (int i = 0; i < list.size(); i++) {
            target.add(list.getString(i));
        }
    }
}
