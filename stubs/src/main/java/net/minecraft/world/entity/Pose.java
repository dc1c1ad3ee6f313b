// Stand-in for Minecraft's Pose (host, not rebuilt): the body pose of an entity.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    SLEEPING
}
