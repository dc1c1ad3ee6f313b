// Stand-in for Minecraft's DimensionDataStorage (host, not rebuilt): a level's saved data by name, read from
// data/<name>.dat on first use and written back by save() when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = read(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    public synchronized void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry to its file. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (data != null && data.isDirty()) {
                CompoundTag root = new CompoundTag();
                // No DataVersion is written beside the data tag, unlike in Minecraft.
                root.put("data", data.save(new CompoundTag(), registries));
                try {
                    Files.createDirectories(dataFolder);
                    NbtIo.writeCompressed(root, file(entry.getKey()));
                } catch (IOException exception) {
                    // Minecraft logs a failed write instead of throwing.
                    throw new UncheckedIOException(exception);
                }
                data.setDirty(false);
            }
        }
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = file(name);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // factory.type() is ignored, so no data fixing runs, unlike in Minecraft.
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException exception) {
            // Minecraft logs a failed read and yields null instead of throwing.
            throw new UncheckedIOException(exception);
        }
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
