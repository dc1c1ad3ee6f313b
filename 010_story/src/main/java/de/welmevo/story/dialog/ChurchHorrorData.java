/*
 * Saved world data for one church zone: a center, a dimension id and a radius in blocks. get
 * always stores it with the overworld, so every level reads and writes the same copy. set records
 * the zone and marks it dirty for saving, and contains tests a position against it.
 */
package de.welmevo.story.dialog;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class ChurchHorrorData extends SavedData {
  private static final String NAME = "welmevo_church_horror";
  private Vec3 center;
  private String dimension = "";
  /**
   * Stays 55 until set or load replaces it.
   */
  private int radius = 55;

  public static ChurchHorrorData get(ServerLevel level) {
    return level.getServer().overworld().getDataStorage().computeIfAbsent(
        new Factory<>(ChurchHorrorData::new, ChurchHorrorData::load, null),
        NAME
    );
  }

  public void set(ServerLevel level, Vec3 position, int radiusBlocks) {
    this.center = position;
    this.dimension = level.dimension().location().toString();
    this.radius = radiusBlocks;
    setDirty();
  }

  public boolean contains(ServerLevel level, Vec3 position) {
    // False until a center is set; compares squared distances, so radius 55 accepts points with a
    // squared distance of up to 3025.
    return this.center != null
        && this.dimension.equals(level.dimension().location().toString())
        && this.center.distanceToSqr(position) <= (double) radius * radius;
  }

  @Override
  public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
    // Nothing is written while no center is set, so load leaves the defaults in place.
    if (this.center != null) {
      tag.putBoolean("Set", true);
      tag.putDouble("X", center.x);
      tag.putDouble("Y", center.y);
      tag.putDouble("Z", center.z);
      tag.putString("Dimension", this.dimension);
      tag.putInt("Radius", this.radius);
    }
    return tag;
  }

  private static ChurchHorrorData load(CompoundTag tag, HolderLookup.Provider registries) {
    ChurchHorrorData data = new ChurchHorrorData();
    if (tag.getBoolean("Set")) {
      data.center = new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
      data.dimension = tag.getString("Dimension");
      data.radius = tag.getInt("Radius");
    }
    return data;
  }
}
