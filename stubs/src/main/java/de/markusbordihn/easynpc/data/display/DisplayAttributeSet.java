// Stand-in for EasyNPC's DisplayAttributeSet (outside mod, not served here): a set of display attributes, read from
// its NBT form.
package de.markusbordihn.easynpc.data.display;

import net.minecraft.nbt.CompoundTag;

public class DisplayAttributeSet {
    private final CompoundTag tag;

    public DisplayAttributeSet(CompoundTag tag) {
        this.tag = tag.copy();
    }
}
