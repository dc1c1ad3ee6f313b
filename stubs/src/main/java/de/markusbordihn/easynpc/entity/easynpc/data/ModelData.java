// Stand-in for EasyNPC's ModelData (outside mod, not served here): which parts of an NPC's model show, and their NBT
// form.
package de.markusbordihn.easynpc.entity.easynpc.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.PathfinderMob;

public interface ModelData<T extends PathfinderMob> {
    void readAdditionalModelData(CompoundTag tag);

    void addAdditionalModelData(CompoundTag tag);

    void setModelHeadVisible(boolean visible);

    void setModelBodyVisible(boolean visible);

    void setModelArmsVisible(boolean visible);

    void setModelLeftArmVisible(boolean visible);

    void setModelRightArmVisible(boolean visible);

    void setModelLeftLegVisible(boolean visible);

    void setModelRightLegVisible(boolean visible);

    void setModelHelmetVisible(boolean visible);

    void setModelChestplateVisible(boolean visible);

    void setModelLeggingsVisible(boolean visible);

    void setModelBootsVisible(boolean visible);
}
