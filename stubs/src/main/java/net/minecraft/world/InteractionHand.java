// Stand-in for Minecraft's InteractionHand (host, not rebuilt): which hand a use comes from.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
