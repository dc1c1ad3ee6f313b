// Stand-in for Minecraft's BlockSetType (host, not rebuilt): a door material, whether hands open it, and its sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public record BlockSetType(String name, boolean canOpenByHand, SoundEvent doorClose, SoundEvent doorOpen) {
    public static final BlockSetType IRON = new BlockSetType("iron", false, SoundEvents.IRON_DOOR_CLOSE, SoundEvents.IRON_DOOR_OPEN);
    public static final BlockSetType DARK_OAK = new BlockSetType("dark_oak", true, SoundEvents.WOODEN_DOOR_CLOSE, SoundEvents.WOODEN_DOOR_OPEN);
}
