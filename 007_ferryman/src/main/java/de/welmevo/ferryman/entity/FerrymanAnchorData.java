/*
 * Keeps one remembered ferryman position in the overworld's saved-data storage and respawns a
 * ferryman there when none is nearby. The entity calls remember while alive, the removal command
 * calls clear, and a server tick handler calls restore every 100 ticks. save and load move the
 * fields to and from an NBT tag. When present is false, every other field is ignored and none of
 * them is written.
 */
package de.welmevo.ferryman.entity;

import de.welmevo.ferryman.FerrymanContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FerrymanAnchorData extends SavedData {
    private static final String NAME = "blackstone_ferryman_anchor";

    private String dimension;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private boolean present;

    public static FerrymanAnchorData get(MinecraftServer server) {
        // The data always lives in the overworld storage, so one anchor covers every dimension.
        // The factory makes an empty instance when no saved data exists and passes no data-fix
        // type.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(FerrymanAnchorData::new, FerrymanAnchorData::load, null), NAME);
    }

    public void remember(FerrymanEntity ferryman) {
        if (!(ferryman.level() instanceof ServerLevel level)) {
            return;
        }

        String newDimension = level.dimension().location().toString();
        // Only mark dirty when the position or rotation actually changed
        if (!present || !newDimension.equals(dimension) || Math.abs(x - ferryman.getX()) > 0.01 || Math.abs(y - ferryman.getY()) > 0.01 || Math.abs(z - ferryman.getZ()) > 0.01 || Math.abs(yaw - ferryman.getYRot()) > 0.1F) {
            // The tolerances are 0.01 blocks per axis and 0.1 degrees of yaw, so a ferryman
            // standing still leaves the data unchanged, while a move of 0.02 blocks triggers a
            // save.
            dimension = newDimension;
            x = ferryman.getX();
            y = ferryman.getY();
            z = ferryman.getZ();
            yaw = ferryman.getYRot();
            present = true;
            setDirty();
        }
    }

    public void clear() {
        // If no anchor is stored, nothing is marked dirty.
        if (!present) {
            return;
        }
        present = false;
        dimension = null;
        setDirty();
    }

    // Respawns the ferryman at the stored anchor if none is found near it
    private void restore(MinecraftServer server) {
        if (!present) {
            return;
        }

        // tryParse gives null for a malformed id, so a bad tag stops the restore here instead of
        // throwing.
        ResourceLocation id = ResourceLocation.tryParse(dimension);
        if (id == null) {
            return;
        }

        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        BlockPos pos = BlockPos.containing(x, y, z);
        // Restores only into an already loaded chunk whose entities are loaded too; it never loads one.
        if (level == null || !level.hasChunkAt(pos) || !level.areEntitiesLoaded(new ChunkPos(pos).toLong())) {
            return;
        }

        // A ferryman anywhere in a box 10 blocks wide, reaching from 3 below to 5 above the
        // anchor, counts as present, so a slightly shifted one is not duplicated.
        if (!level.getEntitiesOfClass(FerrymanEntity.class, new AABB(x - 5, y - 3, z - 5, x + 5, y + 5, z + 5)).isEmpty()) {
            return;
        }

        FerrymanEntity ferryman = FerrymanContent.FERRYMAN.get().create(level);
        if (ferryman == null) {
            return;
        }
        // Yaw is copied to the head and body too, so the new entity faces the stored direction at
        // once.
        ferryman.moveTo(x, y, z, yaw, 0);
        ferryman.setYHeadRot(yaw);
        ferryman.setYBodyRot(yaw);
        level.addFreshEntity(ferryman);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // 100 ticks is about five seconds at the normal 20 ticks per second.
        if (event.getServer().getTickCount() % 100 != 0) {
            return;
        }
        get(event.getServer()).restore(event.getServer());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("Present", present);
        if (present) {
            tag.putString("Dimension", dimension);
            tag.putDouble("X", x);
            tag.putDouble("Y", y);
            tag.putDouble("Z", z);
            tag.putFloat("Yaw", yaw);
        }
        return tag;
    }

    private static FerrymanAnchorData load(CompoundTag tag, HolderLookup.Provider registries) {
        FerrymanAnchorData data = new FerrymanAnchorData();
        data.present = tag.getBoolean("Present");
        data.dimension = tag.getString("Dimension");
        data.x = tag.getDouble("X");
        data.y = tag.getDouble("Y");
        data.z = tag.getDouble("Z");
        data.yaw = tag.getFloat("Yaw");
        return data;
    }
}
