// Stand-in for Minecraft's BoundingBox (host, not rebuilt): an inclusive box of block positions.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public class BoundingBox {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public static BoundingBox fromCorners(Vec3i first, Vec3i second) {
        return new BoundingBox(first.getX(), first.getY(), first.getZ(), second.getX(), second.getY(), second.getZ());
    }

    public int minX() {
        return minX;
    }

    public int minZ() {
        return minZ;
    }

    public int maxX() {
        return maxX;
    }

    public int maxZ() {
        return maxZ;
    }

    public boolean isInside(Vec3i pos) {
        return isInside(pos.getX(), pos.getY(), pos.getZ());
    }

    public boolean isInside(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public boolean intersects(BoundingBox other) {
        return maxX >= other.minX && minX <= other.maxX && maxY >= other.minY && minY <= other.maxY && maxZ >= other.minZ && minZ <= other.maxZ;
    }

    public int[] toIntArray() {
        return new int[] {minX, minY, minZ, maxX, maxY, maxZ};
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BoundingBox box && java.util.Arrays.equals(box.toIntArray(), toIntArray());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(toIntArray());
    }

    @Override
    public String toString() {
        // Prints as BoundingBox[minX, minY, minZ, maxX, maxY, maxZ], whereas Minecraft's class
        // names each field in its string.
        return "BoundingBox" + java.util.Arrays.toString(toIntArray());
    }
}
