// Stand-in for Minecraft's PiecesContainer (host, not rebuilt): the pieces of a structure start, with their save form.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
}
