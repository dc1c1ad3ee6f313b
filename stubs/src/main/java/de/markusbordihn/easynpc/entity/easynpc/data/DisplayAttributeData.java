// Stand-in for EasyNPC's DisplayAttributeData (outside mod, not served here): an NPC's display attributes.
package de.markusbordihn.easynpc.entity.easynpc.data;

import de.markusbordihn.easynpc.data.display.DisplayAttributeSet;
import net.minecraft.world.entity.PathfinderMob;

public interface DisplayAttributeData<T extends PathfinderMob> {
    void setDisplayAttributeSet(DisplayAttributeSet displayAttributeSet);
}
