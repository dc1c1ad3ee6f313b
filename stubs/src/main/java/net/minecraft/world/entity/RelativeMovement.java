// Stand-in for Minecraft's RelativeMovement (host, not rebuilt): which parts of a teleport add to the current values.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
