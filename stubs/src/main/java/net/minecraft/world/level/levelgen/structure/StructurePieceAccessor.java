// Stand-in for Minecraft's StructurePieceAccessor (host, not rebuilt): where a structure adds its pieces.
package net.minecraft.world.level.levelgen.structure;

public interface StructurePieceAccessor {
    void addPiece(StructurePiece piece);
}
