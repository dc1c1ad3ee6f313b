/*
 * Keeps door anchors, door links, scene zones and trigger zones as one save-data record that
 * Minecraft writes with the world and reloads on start. get always resolves it from the
 * overworld's data storage, so every dimension shares one instance. Each category is a
 * string-keyed map. The put methods and removeLink mark the record dirty, but code that edits the
 * maps returned by the accessors, or an object held in them, must call changed() or the edit is
 * not saved. save writes each map under its own compound key, and load rebuilds all four maps from
 * those keys.
 */
package de.welmevo.story.regie;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class RegieData extends SavedData {
    /**
     * Key under which the record is stored in the overworld's data storage; changing it makes
     * existing saves load as a fresh, empty record.
     */
    private static final String NAME = "welmevo_regie";

    private final Map<String, DoorAnchor> doors = new LinkedHashMap<>();
    /**
     * Keyed by the source door id, so each source has at most one link and putLink replaces an
     * existing one.
     */
    private final Map<String, DoorLink> links = new LinkedHashMap<>();
    private final Map<String, SceneZone> zones = new LinkedHashMap<>();
    private final Map<String, TriggerZone> triggers = new LinkedHashMap<>();

    /**
     * Uses the overworld storage even when level is another dimension, so doors in any dimension
     * land in the same maps. computeIfAbsent calls load when a saved tag exists and the no-arg
     * constructor otherwise; the null data-fix type means the tag gets no data fixing.
     */
    public static RegieData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(new Factory<>(RegieData::new, RegieData::load, null), NAME);
    }

    /**
     * The accessors return the live maps, not copies; direct edits skip setDirty, so follow them
     * with changed().
     */
    public Map<String, DoorAnchor> doors() { return doors; }
    public Map<String, DoorLink> links() { return links; }
    public Map<String, SceneZone> zones() { return zones; }
    public Map<String, TriggerZone> triggers() { return triggers; }

    public void putDoor(String id, DoorAnchor anchor) {
        doors.put(id, anchor);
        setDirty();
    }

    public void putLink(String source, DoorLink link) {
        links.put(source, link);
        setDirty();
    }

    public void removeLink(String source) {
        // Marks dirty only when an entry was actually removed, so removing an unknown source
        // leaves the save untouched.
        if (links.remove(source) != null) setDirty();
    }

    public void putZone(String id, SceneZone zone) {
        zones.put(id, zone);
        setDirty();
    }

    public void putTrigger(String id, TriggerZone zone) {
        triggers.put(id, zone);
        setDirty();
    }

    /**
     * For edits made through the live maps or to mutable SceneZone fields such as original,
     * variants or activeVariant, which this class cannot observe.
     */
    public void changed() {
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag doorTag = new CompoundTag();
        doors.forEach((id, door) -> doorTag.put(id, door.save()));
        tag.put("Doors", doorTag);

        CompoundTag linkTag = new CompoundTag();
        links.forEach((id, link) -> linkTag.put(id, link.save()));
        tag.put("Links", linkTag);

        CompoundTag zoneTag = new CompoundTag();
        zones.forEach((id, zone) -> zoneTag.put(id, zone.save()));
        tag.put("Zones", zoneTag);

        CompoundTag triggerTag = new CompoundTag();
        triggers.forEach((id, trigger) -> triggerTag.put(id, trigger.save()));
        tag.put("Triggers", triggerTag);
        return tag;
    }

    /**
     * A category missing from the tag reads as an empty compound, so a partial save loads with
     * empty maps instead of failing.
     */
    private static RegieData load(CompoundTag tag, HolderLookup.Provider registries) {
        RegieData data = new RegieData();
        CompoundTag doors = tag.getCompound("Doors");
        doors.getAllKeys().forEach(id -> data.doors.put(id, DoorAnchor.load(doors.getCompound(id))));
        CompoundTag links = tag.getCompound("Links");
        links.getAllKeys().forEach(id -> data.links.put(id, DoorLink.load(links.getCompound(id))));
        CompoundTag zones = tag.getCompound("Zones");
        zones.getAllKeys().forEach(id -> data.zones.put(id, SceneZone.load(zones.getCompound(id))));
        CompoundTag triggers = tag.getCompound("Triggers");
        triggers.getAllKeys().forEach(id -> data.triggers.put(id, TriggerZone.load(triggers.getCompound(id))));
        return data;
    }

    /**
     * facing holds a direction name such as north, or "" when unknown. save writes null as "", and
     * load turns a missing key into "".
     */
    public record DoorAnchor(String dimension, BlockPos pos, String facing) {
        public DoorAnchor(String dimension, BlockPos pos) {
            this(dimension, pos, "");
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimension);
            // asLong packs x, y and z into one long, and BlockPos.of unpacks it in load, so
            // coordinates must stay within the packed range.
            tag.putLong("Pos", pos.asLong());
            tag.putString("Facing", facing == null ? "" : facing);
            return tag;
        }

        static DoorAnchor load(CompoundTag tag) {
            return new DoorAnchor(tag.getString("Dimension"), BlockPos.of(tag.getLong("Pos")), tag.contains("Facing") ? tag.getString("Facing") : "");
        }

        /**
         * Returns null when dimension is not a valid resource location or when the server has no
         * level with that key, so callers must check the result.
         */
        public ServerLevel level(MinecraftServer server) {
            ResourceLocation id = ResourceLocation.tryParse(dimension);
            return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        }
    }

    /**
     * target is stored as given, while sceneZone and sceneVariant are optional. A null value is
     * written as "", and load maps any blank string back to null, so "" and "  " both come back as
     * null. A negative lockTicks saved as -5 loads as 0.
     */
    public record DoorLink(String target, String sceneZone, String sceneVariant, int lockTicks) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Target", target);
            tag.putString("SceneZone", sceneZone == null ? "" : sceneZone);
            tag.putString("SceneVariant", sceneVariant == null ? "" : sceneVariant);
            tag.putInt("LockTicks", lockTicks);
            return tag;
        }

        static DoorLink load(CompoundTag tag) {
            return new DoorLink(tag.getString("Target"), empty(tag.getString("SceneZone")), empty(tag.getString("SceneVariant")), Math.max(0, tag.getInt("LockTicks")));
        }

        private static String empty(String value) {
            return value.isBlank() ? null : value;
        }
    }

    /**
     * A box with an optional original snapshot plus named variant snapshots. activeVariant names
     * one of them or is "". Its fields are public and mutable, so edits need RegieData.changed()
     * to persist.
     */
    public static final class SceneZone {
        public final String dimension;
        public final BlockPos min;
        public final BlockPos max;
        public SceneSnapshot original;
        public final Map<String, SceneSnapshot> variants = new LinkedHashMap<>();
        public String activeVariant = "";

        /**
         * Sorts each axis so min holds the smaller and max the larger corner: first (5,10,-2) and
         * second (1,3,4) give min (1,3,-2) and max (5,10,4).
         */
        public SceneZone(String dimension, BlockPos first, BlockPos second) {
            this.dimension = dimension;
            min = new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()));
            max = new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));
        }

        /**
         * Used by load. It takes min and max as saved, without sorting them again, and leaves
         * variants for the caller to fill.
         */
        private SceneZone(String dimension, BlockPos min, BlockPos max, SceneSnapshot original, String activeVariant) {
            this.dimension = dimension;
            this.min = min;
            this.max = max;
            this.original = original;
            this.activeVariant = activeVariant;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimension);
            tag.putLong("Min", min.asLong());
            tag.putLong("Max", max.asLong());
            // Original is omitted while no snapshot exists, and load then restores null.
            if (original != null) tag.put("Original", original.save());
            CompoundTag variantsTag = new CompoundTag();
            variants.forEach((id, snapshot) -> variantsTag.put(id, snapshot.save()));
            tag.put("Variants", variantsTag);
            tag.putString("Active", activeVariant);
            return tag;
        }

        static SceneZone load(CompoundTag tag) {
            // A missing Active key reads as "", matching the field's default.
            SceneZone zone = new SceneZone(tag.getString("Dimension"), BlockPos.of(tag.getLong("Min")), BlockPos.of(tag.getLong("Max")), tag.contains("Original") ? SceneSnapshot.load(tag.getCompound("Original")) : null, tag.getString("Active"));
            CompoundTag variants = tag.getCompound("Variants");
            variants.getAllKeys().forEach(id -> zone.variants.put(id, SceneSnapshot.load(variants.getCompound(id))));
            return zone;
        }
    }

    public record TriggerZone(String dimension, BlockPos min, BlockPos max, String target, String sceneZone, String sceneVariant) {
        /**
         * The compact constructor sorts the corners like SceneZone does, so every instance,
         * including ones built by load, has min ≤ max on each axis and contains can compare
         * directly.
         */
        public TriggerZone {
            BlockPos first = min;
            BlockPos second = max;
            min = new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()));
            max = new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimension);
            tag.putLong("Min", min.asLong());
            tag.putLong("Max", max.asLong());
            tag.putString("Target", target);
            tag.putString("SceneZone", sceneZone == null ? "" : sceneZone);
            tag.putString("SceneVariant", sceneVariant == null ? "" : sceneVariant);
            return tag;
        }

        static TriggerZone load(CompoundTag tag) {
            return new TriggerZone(tag.getString("Dimension"), BlockPos.of(tag.getLong("Min")), BlockPos.of(tag.getLong("Max")), tag.getString("Target"), empty(tag.getString("SceneZone")), empty(tag.getString("SceneVariant")));
        }

        private static String empty(String value) {
            return value.isBlank() ? null : value;
        }

        /**
         * Bounds are inclusive on all three axes: with min (0,0,0) and max (2,1,0), the position
         * (2,1,0) is inside and (3,1,0) is not.
         */
        public boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }
    }

    public static final class SceneSnapshot {
        public final ListTag blocks;

        SceneSnapshot(ListTag blocks) {
            this.blocks = blocks;
        }

        /**
         * Walks the closed box, so it stores (dx+1)(dy+1)(dz+1) entries, air included: min (0,0,0)
         * and max (2,1,0) give 6. Each entry has offsets from min and the block state. A block
         * with a block entity also gets a Protected flag plus the full block-entity data.
         */
        public static SceneSnapshot capture(ServerLevel level, BlockPos min, BlockPos max) {
            ListTag blocks = new ListTag();
            // betweenClosed reuses one mutable position, so its coordinates are read at once and
            // never kept.
            for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
                CompoundTag entry = new CompoundTag();
                entry.putInt("X", pos.getX() - min.getX());
                entry.putInt("Y", pos.getY() - min.getY());
                entry.putInt("Z", pos.getZ() - min.getZ());
                entry.put("State", NbtUtils.writeBlockState(level.getBlockState(pos)));
                var blockEntity = level.getBlockEntity(pos);
                if (blockEntity != null) {
                    entry.putBoolean("Protected", true);
                    entry.put("BlockEntity", blockEntity.saveWithFullMetadata(level.registryAccess()));
                }
                blocks.add(entry);
            }
            return new SceneSnapshot(blocks);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // Writes a deep copy, so later edits to the returned tag and to this snapshot's list
            // do not affect each other.
            tag.put("Blocks", blocks.copy());
            return tag;
        }

        static SceneSnapshot load(CompoundTag tag) {
            // A missing or differently typed Blocks entry yields an empty list.
            return new SceneSnapshot(tag.getList("Blocks", Tag.TAG_COMPOUND));
        }
    }
}
