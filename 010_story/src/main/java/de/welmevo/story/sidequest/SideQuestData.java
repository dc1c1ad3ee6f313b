/*
 * Holds side-quest progress shared by the whole server as saved data in the overworld, with one
 * Progress per quest. A reset generation, stamped on every reset and written into snapshots,
 * decides how snapshots from elsewhere combine. Older snapshots are ignored, newer ones replace
 * all progress, and equal ones merge quest by quest. Callers that change a Progress through its
 * package-private mutators must call changed afterwards so the data is saved.
 */
package de.welmevo.story.sidequest;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class SideQuestData extends SavedData {
    private static final String NAME = "welmevo_sidequests";
    private static final String RESET_GENERATION = "ResetGeneration";

    private final Map<SideQuestId, Progress> progress = new EnumMap<>(SideQuestId.class);
    /**
     * Strictly increases on every reset or resetAll, is unchanged by clearForHydration, and is
     * overwritten by mergeSnapshot and replaceSnapshot.
     */
    private long resetGeneration;

    public static final class Progress {
        private int stage;
        private int clues;
        private int failures;
        private int hints;
        /**
         * The entered symbols in input order; a merge keeps whichever list is longer.
         */
        private final List<Integer> sequence = new ArrayList<>();

        public int stage() {
            return stage;
        }

        public int clues() {
            return clues;
        }

        public int failures() {
            return failures;
        }

        public int hints() {
            return hints;
        }

        public List<Integer> sequence() {
            // Returns an immutable copy, so callers can only change the sequence through
            // clearSequence and addSymbol.
            return List.copyOf(sequence);
        }

        void stage(int stage) {
            this.stage = stage;
        }

        void discover(int clue) {
            // Clues are kept as bits, for example clue 2 sets 0b100. Discovering the same clue
            // twice changes nothing.
            clues |= 1 << clue;
        }

        boolean hasAllClues() {
            // Only bits 0 to 2 are tested, so all three clues must be found, for example 0b111 but
            // not 0b101.
            return (clues & 0b111) == 0b111;
        }

        void fail() {
            failures++;
        }

        void clearSequence() {
            sequence.clear();
        }

        void addSymbol(int symbol) {
            sequence.add(symbol);
        }

        void revealHint() {
            // Hints stop at 3, so a fourth request leaves the count at 3.
            hints = Math.min(3, hints + 1);
        }

        /**
         * Merges and replacements store copies so that the stored Progress never shares its
         * sequence list with the temporary loaded instance.
         */
        private Progress copy() {
            Progress copy = new Progress();
            copy.stage = stage;
            copy.clues = clues;
            copy.failures = failures;
            copy.hints = hints;
            copy.sequence.addAll(sequence);
            return copy;
        }
    }

    public SideQuestData() {
        // Every quest has an entry from the start, so progress never returns null for a valid
        // quest.
        for (SideQuestId quest : SideQuestId.values()) progress.put(quest, new Progress());
    }

    public static SideQuestData get(ServerLevel level) {
        // Always resolves through the overworld, so every level returns the same instance under
        // the same saved-data name.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SideQuestData::new, SideQuestData::load, null), NAME);
    }

    public Progress progress(SideQuestId quest) {
        return progress.get(quest);
    }

    public void changed() {
        setDirty();
    }

    public void reset(SideQuestId quest) {
        progress.put(quest, new Progress());
        resetGeneration = nextResetGeneration(resetGeneration);
        setDirty();
    }

    public void resetAll() {
        for (SideQuestId quest : SideQuestId.values()) progress.put(quest, new Progress());
        resetGeneration = nextResetGeneration(resetGeneration);
        setDirty();
    }

    /**
     * Unlike reset and resetAll, this leaves the generation unchanged, so snapshots with the
     * current or a higher generation can still be merged in afterwards.
     */
    public void clearForHydration() {
        for (SideQuestId quest : SideQuestId.values()) progress.put(quest, new Progress());
        setDirty();
    }

    public CompoundTag exportSnapshot() {
        return writeSnapshot(new CompoundTag());
    }

    public void mergeSnapshot(CompoundTag tag) {
        // A tag without a generation reads as 0, so it is ignored once any reset has stamped a
        // generation.
        long incomingGeneration = tag.getLong(RESET_GENERATION);
        if (incomingGeneration < resetGeneration) return;
        SideQuestData incoming = load(tag, null);
        // A newer generation means the other side has reset since, so its progress replaces every
        // quest completely instead of merging.
        if (incomingGeneration > resetGeneration) {
            for (SideQuestId quest : SideQuestId.values()) progress.put(quest, incoming.progress.get(quest).copy());
            resetGeneration = incomingGeneration;
            setDirty();
            return;
        }
        for (SideQuestId quest : SideQuestId.values()) {
            Progress current = progress.get(quest);
            Progress other = incoming.progress.get(quest);
            // With equal generations, a higher stage wins outright. At the same stage, clues are
            // OR-ed (0b001 and 0b100 become 0b101), failures and hints take the maximum, and the
            // longer sequence is kept.
            if (other.stage > current.stage) progress.put(quest, other.copy());
            else if (other.stage == current.stage) {
                current.clues |= other.clues;
                current.failures = Math.max(current.failures, other.failures);
                current.hints = Math.max(current.hints, other.hints);
                if (other.sequence.size() > current.sequence.size()) {
                    current.sequence.clear();
                    current.sequence.addAll(other.sequence);
                }
            }
        }
        setDirty();
    }

    /**
     * Unlike mergeSnapshot, this also accepts an older generation and replaces everything.
     */
    public void replaceSnapshot(CompoundTag tag) {
        SideQuestData incoming = load(tag, null);
        for (SideQuestId quest : SideQuestId.values()) progress.put(quest, incoming.progress.get(quest).copy());
        resetGeneration = incoming.resetGeneration;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Uses the same format as exportSnapshot, so stored data and exported snapshots can both
        // be read by load.
        return writeSnapshot(tag);
    }

    private CompoundTag writeSnapshot(CompoundTag tag) {
        tag.putLong(RESET_GENERATION, resetGeneration);
        for (SideQuestId quest : SideQuestId.values()) {
            Progress value = progress.get(quest);
            CompoundTag questTag = new CompoundTag();
            questTag.putInt("Stage", value.stage);
            questTag.putInt("Clues", value.clues);
            questTag.putInt("Failures", value.failures);
            questTag.putInt("Hints", value.hints);
            questTag.put("Sequence", new IntArrayTag(value.sequence));
            // Each quest is stored under its serialized name, which is also the key that load
            // looks up.
            tag.put(quest.getSerializedName(), questTag);
        }
        return tag;
    }

    private static SideQuestData load(CompoundTag tag, HolderLookup.Provider registries) {
        SideQuestData data = new SideQuestData();
        data.resetGeneration = tag.getLong(RESET_GENERATION);
        for (SideQuestId quest : SideQuestId.values()) {
            // Quests missing from the tag keep the empty Progress created by the constructor.
            if (!tag.contains(quest.getSerializedName())) continue;
            CompoundTag questTag = tag.getCompound(quest.getSerializedName());
            Progress value = new Progress();
            value.stage = questTag.getInt("Stage");
            value.clues = questTag.getInt("Clues");
            value.failures = questTag.getInt("Failures");
            value.hints = questTag.getInt("Hints");
            for (int symbol : questTag.getIntArray("Sequence")) value.sequence.add(symbol);
            data.progress.put(quest, value);
        }
        return data;
    }

    private static long nextResetGeneration(long current) {
        // Uses the clock when it is ahead and otherwise current + 1, so the generation still
        // increases if the clock goes back. For example, current 5000 and a clock reading of 4000
        // give 5001.
        return Math.max(current + 1L, System.currentTimeMillis());
    }
}
