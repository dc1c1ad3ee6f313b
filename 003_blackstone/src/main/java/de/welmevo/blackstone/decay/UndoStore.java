/*
 * Persists each player's undo history of decay operations as a compressed NBT file in the world
 * folder and reads it back. save writes the operations in deque iteration order, each with its
 * dimension and, per change, the packed position and the block state before the change. load
 * rebuilds them with addLast, so the order round-trips. Both methods log I/O failures instead of
 * throwing.
 */
package de.welmevo.blackstone.decay;

import de.welmevo.blackstone.BlackstoneWorld;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

final class UndoStore {
    /**
     * Rewrites the whole file each time; an empty deque writes an empty "operations" list rather
     * than removing the file.
     */
    static void save(ServerLevel level, UUID player, Deque<DecayEngine.Operation> operations) {
        CompoundTag root = new CompoundTag();
        ListTag operationTags = new ListTag();
        for (DecayEngine.Operation operation : operations) {
            CompoundTag operationTag = new CompoundTag();
            operationTag.putString("dimension", operation.dimension());
            ListTag changes = new ListTag();
            for (DecayEngine.Change change : operation.changes()) {
                CompoundTag changeTag = new CompoundTag();
                // asLong packs x, y and z into one long; BlockPos.of in load unpacks it.
                changeTag.putLong("pos", change.pos().asLong());
                // Only the state before the change is stored; the state after it is not kept.
                changeTag.put("state", NbtUtils.writeBlockState(change.before()));
                changes.add(changeTag);
            }
            operationTag.put("changes", changes);
            operationTags.add(operationTag);
        }
        root.put("operations", operationTags);

        Path file = file(level, player);
        try {
            // The blackstone_world folder may not exist yet on the first save.
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException exception) {
            BlackstoneWorld.LOGGER.error("Konnte Blackstone-Undo nicht speichern: {}", file, exception);
        }
    }

    static Deque<DecayEngine.Operation> load(ServerLevel level, UUID player) {
        Deque<DecayEngine.Operation> result = new ArrayDeque<>();
        Path file = file(level, player);
        // No file yet means no history: an empty deque, not an error.
        if (!Files.isRegularFile(file)) {
            return result;
        }
        try {
            // unlimitedHeap lifts the NBT size limit so long histories can be read.
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // getList returns an empty list when the key is missing or holds another tag type, so
            // a malformed file loads as no operations.
            var operations = root.getList("operations", Tag.TAG_COMPOUND);
            for (int i = 0; i < operations.size(); i++) {
                CompoundTag operationTag = operations.getCompound(i);
                var changeTags = operationTag.getList("changes", Tag.TAG_COMPOUND);
                List<DecayEngine.Change> changes = new ArrayList<>(changeTags.size());
                for (int j = 0; j < changeTags.size(); j++) {
                    CompoundTag changeTag = changeTags.getCompound(j);
                    BlockState state = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), changeTag.getCompound("state"));
                    changes.add(new DecayEngine.Change(BlockPos.of(changeTag.getLong("pos")), state));
                }
                result.addLast(new DecayEngine.Operation(operationTag.getString("dimension"), changes));
            }
        } catch (Exception exception) {
            BlackstoneWorld.LOGGER.error("Konnte Blackstone-Undo nicht laden: {}", file, exception);
        }
        return result;
    }

    /**
     * One file per player, e.g. blackstone_world/undo_<uuid>.nbt in the world root; save and load
     * must agree on this path.
     */
    private static Path file(ServerLevel level, UUID player) {
        return level.getServer().getWorldPath(LevelResource.ROOT)
            .resolve("blackstone_world")
            .resolve("undo_" + player + ".nbt");
    }

    private UndoStore() {
    }
}
