/*
 * Registers the church structure type and its two piece types under the blackstone_world
 * namespace. The holders resolve only once these registers have run, and the church piece
 * constructors call get() on them.
 */
package de.welmevo.blackstone.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BlackstoneStructures {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES = DeferredRegister.create(Registries.STRUCTURE_TYPE, "blackstone_world");
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECE_TYPES = DeferredRegister.create(Registries.STRUCTURE_PIECE, "blackstone_world");

    public static final DeferredHolder<StructureType<?>, StructureType<ChurchStructure>> CHURCH =
            STRUCTURE_TYPES.register("church", () -> () -> ChurchStructure.CODEC);

    /**
     * Each piece type is the constructor that rebuilds a saved piece from NBT. The cast picks the
     * shape the loader calls: template pieces receive the template manager and the tag, while the
     * foundation receives only the tag.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> CHURCH_PIECE =
            STRUCTURE_PIECE_TYPES.register("church_piece", () -> (StructurePieceType.StructureTemplateType) ChurchPieces.ChurchPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> CHURCH_FOUNDATION_PIECE =
            STRUCTURE_PIECE_TYPES.register("church_foundation_piece", () -> (StructurePieceType.ContextlessType) ChurchPieces.ChurchFoundationPiece::new);

    private BlackstoneStructures() {
    }
}
