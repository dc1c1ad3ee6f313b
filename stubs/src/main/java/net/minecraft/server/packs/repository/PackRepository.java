// Stand-in for Minecraft's PackRepository (host, not rebuilt): the packs its sources find and which of them are selected.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository(RepositorySource... sources) {
        this.sources.addAll(List.of(sources));
    }

    /** NeoForge: adds a source (from AddPackFindersEvent). */
    public synchronized void addPackFinder(RepositorySource source) {
        sources.add(source);
    }

    /** Asks every source for its packs again; selected packs that are gone are dropped. */
    public synchronized void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) {
            source.loadPacks(pack -> found.put(pack.getId(), pack));
        }
        available = found;
        selected.removeIf(pack -> !found.containsKey(pack.getId()));
    }

    public synchronized Collection<Pack> getSelectedPacks() {
        return List.copyOf(selected);
    }

    public synchronized boolean isAvailable(String id) {
        return available.containsKey(id);
    }

    public synchronized boolean addPack(String id) {
        Pack pack = available.get(id);
        if (pack == null || selected.contains(pack)) {
            return false;
        }
        if (pack.selectionConfig().defaultPosition() == Pack.Position.TOP) {
            selected.add(pack);
        } else {
            selected.add(0, pack);
        }
        return true;
    }

    public synchronized boolean removePack(String id) {
        Pack pack = available.get(id);
        return pack != null && selected.remove(pack);
    }
}
