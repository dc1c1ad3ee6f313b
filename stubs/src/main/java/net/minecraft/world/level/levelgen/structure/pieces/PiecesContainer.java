// Stand-in for Minecraft's PiecesContainer (host, not rebuilt): the pieces of a structure start, with their save form.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    public BoundingBox calculateBoundingBox() {
        BoundingBox box = null;
        for (StructurePiece piece : pieces) {
            BoundingBox own = piece.getBoundingBox();
            box = box == null ? new BoundingBox(own.minX(), own.minY(), own.minZ(), own.maxX(), own.maxY(), own.maxZ()) : box.encapsulate(own);
        }
        return box;
    }

    public ListTag save(StructurePieceSerializationContext context) {
        ListTag list = new ListTag();
        for (StructurePiece piece : pieces) {
            list.add(piece.createTag(context));
        }
        return list;
    }
}
