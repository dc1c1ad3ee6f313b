/*
 * Keeps a bounded undo history of block changes. Each operation records its dimension, its
 * creation time in epoch milliseconds, a description, and the block states at the changed
 * positions. push appends an operation and trims the oldest entries beyond the cap. pop returns
 * the newest operation only when it belongs to the requested dimension. The history is saved to
 * NBT in the overworld's data storage, and load also accepts a tag holding a single top-level
 * Changes list, turning it into one operation with time 0.
 */
package de.welmevo.story.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class StructuralDecayData extends SavedData {
    private static final String DATA_NAME = "welmevo_structural_decay_undo";
    /**
     * This is the cap on stored operations: when a push brings the count to 51, the oldest entry
     * is dropped.
     */
    private static final int MAX_HISTORY = 50;

    private final List<Operation> history = new ArrayList<>();

    public static StructuralDecayData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(StructuralDecayData::new, StructuralDecayData::load, null), DATA_NAME);
    }

    public void push(String dimension, String description, List<Snapshot> changes) {
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not
        // alter the recorded operation. It also rejects null elements.
        history.add(new Operation(dimension, System.currentTimeMillis(), description, List.copyOf(changes)));
        while (history.size() > MAX_HISTORY) {
            history.removeFirst();
        }
        setDirty();
    }

    // Only the most recent operation can be undone, and only from its own dimension.
    public Optional<Operation> pop(String dimension) {
        if (history.isEmpty()) {
            return Optional.empty();
        }
        Operation operation = history.getLast();
        // If the newest operation belongs to another dimension, nothing is returned, even when
        // older entries match, and the newest entry stays in place.
        if (!operation.dimension().equals(dimension)) {
            return Optional.empty();
        }
        history.removeLast();
        setDirty();
        return Optional.of(operation);
    }

    public List<Operation> history() {
        // Callers get an unmodifiable copy and cannot change the stored history through it.
        return List.copyOf(history);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag operations = new ListTag();
        for (Operation operation : history) {
            CompoundTag operationTag = new CompoundTag();
            operationTag.putString("Dimension", operation.dimension());
            operationTag.putLong("CreatedAt", operation.createdAt());
            operationTag.putString("Description", operation.description());
            operationTag.put("Changes", saveSnapshots(operation.snapshots()));
            operations.add(operationTag);
        }
        tag.put("History", operations);
        return tag;
    }

    private static StructuralDecayData load(CompoundTag tag, HolderLookup.Provider registries) {
        StructuralDecayData data = new StructuralDecayData();
        // The list form takes precedence; the top-level Changes form is read only when no History
        // list exists.
        if (tag.contains("History", Tag.TAG_LIST)) {
            ListTag operations = tag.getList("History", Tag.TAG_COMPOUND);
            for (int index = 0; index < operations.size(); index++) {
                CompoundTag operationTag = operations.getCompound(index);
                data.history.add(new Operation(
                        operationTag.getString("Dimension"),
                        operationTag.getLong("CreatedAt"),
                        operationTag.getString("Description"),
                        loadSnapshots(operationTag.getList("Changes", Tag.TAG_COMPOUND), registries)
                ));
            }
        } else if (tag.contains("Changes", Tag.TAG_LIST)) {
            // Older single-operation format without history.
            data.history.add(new Operation(
                    tag.getString("Dimension"),
                    0L,
                    "\u00dcbernommener Strukturverfall aus Version 1.7.0",
                    loadSnapshots(tag.getList("Changes", Tag.TAG_COMPOUND), registries)
            ));
        }
        return data;
    }

    private static ListTag saveSnapshots(List<Snapshot> snapshots) {
        ListTag list = new ListTag();
        for (Snapshot snapshot : snapshots) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", snapshot.pos().asLong());
            // NbtUtils.writeBlockState stores the block id together with its property values.
            entry.put("State", NbtUtils.writeBlockState(snapshot.state()));
            list.add(entry);
        }
        return list;
    }

    private static List<Snapshot> loadSnapshots(ListTag list, HolderLookup.Provider registries) {
        List<Snapshot> result = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.getCompound(index);
            result.add(new Snapshot(
                    BlockPos.of(entry.getLong("Pos")),
                    NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), entry.getCompound("State"))
            ));
        }
        // Returns an unmodifiable list, matching what push stores.
        return List.copyOf(result);
    }

    /**
     * Pairs a position with the block state recorded there.
     */
    public record Snapshot(BlockPos pos, BlockState state) {
    }

    /**
     * Represents one undoable change set. createdAt is 0 for entries converted from the
     * single-operation format.
     */
    public record Operation(String dimension, long createdAt, String description, List<Snapshot> snapshots) {
    }
}
