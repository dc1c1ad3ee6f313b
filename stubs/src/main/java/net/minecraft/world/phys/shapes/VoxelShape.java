// Stand-in for Minecraft's VoxelShape (host, not rebuilt): a union of boxes in block space.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        // Returns the boxes as given, overlaps included; Minecraft's toAabbs rebuilds merged boxes
        // from the voxel grid.
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double minX = boxes.stream().mapToDouble(box -> box.minX).min().orElse(0);
        double minY = boxes.stream().mapToDouble(box -> box.minY).min().orElse(0);
        double minZ = boxes.stream().mapToDouble(box -> box.minZ).min().orElse(0);
        double maxX = boxes.stream().mapToDouble(box -> box.maxX).max().orElse(0);
        double maxY = boxes.stream().mapToDouble(box -> box.maxY).max().orElse(0);
        double maxZ = boxes.stream().mapToDouble(box -> box.maxZ).max().orElse(0);
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
