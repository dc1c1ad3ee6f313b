// Stand-in for EasyNPC's EasyNPC (outside mod, not served here): what an EasyNPC entity offers; only the members the
// parts call.
package de.markusbordihn.easynpc.entity.easynpc;

import de.markusbordihn.easynpc.entity.easynpc.data.DisplayAttributeData;
import de.markusbordihn.easynpc.entity.easynpc.data.ModelData;
import net.minecraft.world.entity.PathfinderMob;

public interface EasyNPC<E extends PathfinderMob> {
    ModelData<E> getEasyNPCModelData();

    DisplayAttributeData<E> getEasyNPCDisplayAttributeData();
}
