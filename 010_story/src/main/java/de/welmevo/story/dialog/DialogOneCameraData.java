/*
 * Keeps named camera points (position, yaw, pitch, dimension id) in one world-saved map, filled
 * from a player's current pose and read back by key. Writers replace any existing point under the
 * same key and mark the data dirty, so the game's save cycle persists it. Each key is written as
 * its own compound in the saved tag, and loading rebuilds the map from those compounds before
 * filling in a few alias keys.
 */
package de.welmevo.story.dialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class DialogOneCameraData extends SavedData {
    private static final String DATA_NAME = "welmevo_dialog1_cameras";
    private final Map<String, CameraPoint> points = new HashMap<>();

    /**
     * The storage is always taken from the overworld, so callers in any dimension share one
     * instance; it is created empty when nothing is saved yet and read through load otherwise.
     */
    public static DialogOneCameraData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(DialogOneCameraData::new, DialogOneCameraData::load, null), DATA_NAME);
    }

    /**
     * Records the eye position, so the camera sits at the player's view height rather than at
     * their feet.
     */
    public void set(String key, ServerPlayer player) {
        points.put(key, CameraPoint.from(player));
        setDirty();
    }

    /**
     * Same as set, but stores the feet position from position() instead of the eye position.
     */
    public void setPosition(String key, ServerPlayer player) {
        points.put(key, new CameraPoint(player.position(), player.getYRot(), player.getXRot(),
                player.level().dimension().location().toString()));
        setDirty();
    }

    /**
     * Returns an empty Optional for an unknown key instead of null.
     */
    public Optional<CameraPoint> get(String key) {
        return Optional.ofNullable(points.get(key));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        points.forEach((key, point) -> tag.put(key, point.save()));
        return tag;
    }

    private static DialogOneCameraData load(CompoundTag tag, HolderLookup.Provider registries) {
        DialogOneCameraData data = new DialogOneCameraData();
        for (String key : tag.getAllKeys()) data.points.put(key, CameraPoint.load(tag.getCompound(key)));
        // An alias is only added when its own key was not saved, so an explicitly stored point
        // always wins; once added, it is written out as a separate key on the next save.
        if (data.points.containsKey("Station")) data.points.putIfAbsent("bahnhof_ende", data.points.get("Station"));
        if (data.points.containsKey("Quarry")) data.points.putIfAbsent("steinbruch_ende", data.points.get("Quarry"));
        return data;
    }

    public record CameraPoint(Vec3 position, float yaw, float pitch, String dimension) {
        private static CameraPoint from(ServerPlayer player) {
            return new CameraPoint(player.getEyePosition(), player.getYRot(), player.getXRot(),
                    player.level().dimension().location().toString());
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putDouble("X", position.x);
            tag.putDouble("Y", position.y);
            tag.putDouble("Z", position.z);
            tag.putFloat("Yaw", yaw);
            tag.putFloat("Pitch", pitch);
            tag.putString("Dimension", dimension);
            return tag;
        }

        /**
         * Missing fields read back as zero or an empty dimension string, since CompoundTag getters
         * return defaults instead of failing.
         */
        private static CameraPoint load(CompoundTag tag) {
            return new CameraPoint(new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")),
                    tag.getFloat("Yaw"), tag.getFloat("Pitch"), tag.getString("Dimension"));
        }
    }
}
