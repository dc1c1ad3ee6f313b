/*
 * Saved data in the overworld's storage that holds one optional binding for the dialog-zero old
 * man: his UUID plus the dimension and coordinates at the time of binding. get loads it or creates
 * it, bind and clear mark it dirty so the game writes it, and find looks the entity up by UUID
 * across levels.
 */
package de.welmevo.story.dialog;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists references to story NPCs across server restarts. */
public final class DialogNpcData extends SavedData {
    /**
     * Name under which this data is stored in the overworld's data storage.
     */
    private static final String DATA_NAME = "welmevo_dialog_npcs";
    private OldManBinding dialogZeroOldMan;

    public static DialogNpcData get(MinecraftServer server) {
        // The null third argument gives the factory no data-fixer type.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(DialogNpcData::new, DialogNpcData::load, null), DATA_NAME);
    }

    public void bindDialogZeroOldMan(Entity entity) {
        // The dimension and coordinates are a snapshot from binding time and are not updated when
        // the entity moves.
        dialogZeroOldMan = new OldManBinding(entity.getUUID(),
                entity.level().dimension().location().toString(),
                entity.getX(), entity.getY(), entity.getZ());
        setDirty();
    }

    public OldManBinding dialogZeroOldMan() { return dialogZeroOldMan; }

    public void clearDialogZeroOldMan() {
        // Clearing an empty binding does not mark the data dirty.
        if (dialogZeroOldMan == null) return;
        dialogZeroOldMan = null;
        setDirty();
    }

    /**
     * Finds the entity only if it is loaded in some level. It uses the UUID alone, ignores the
     * stored position, and returns null otherwise.
     */
    public Entity findDialogZeroOldMan(MinecraftServer server) {
        if (dialogZeroOldMan == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(dialogZeroOldMan.uuid());
            if (entity != null) return entity;
        }
        return null;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // With no binding, the key is left out, and load then leaves the field null.
        if (dialogZeroOldMan != null) {
            CompoundTag oldMan = new CompoundTag();
            oldMan.putUUID("UUID", dialogZeroOldMan.uuid());
            oldMan.putString("Dimension", dialogZeroOldMan.dimension());
            oldMan.putDouble("X", dialogZeroOldMan.x());
            oldMan.putDouble("Y", dialogZeroOldMan.y());
            oldMan.putDouble("Z", dialogZeroOldMan.z());
            tag.put("DialogZeroOldMan", oldMan);
        }
        return tag;
    }

    private static DialogNpcData load(CompoundTag tag, HolderLookup.Provider registries) {
        DialogNpcData data = new DialogNpcData();
        if (tag.contains("DialogZeroOldMan")) {
            CompoundTag oldMan = tag.getCompound("DialogZeroOldMan");
            // An entry without a UUID is ignored, so the binding stays null.
            if (oldMan.hasUUID("UUID")) {
                data.dialogZeroOldMan = new OldManBinding(
                        oldMan.getUUID("UUID"), oldMan.getString("Dimension"),
                        oldMan.getDouble("X"), oldMan.getDouble("Y"), oldMan.getDouble("Z"));
            }
        }
        return data;
    }

    public record OldManBinding(UUID uuid, String dimension, double x, double y, double z) {}
}
