/*
 * Builds the church structure from two piece types. addPieces puts one foundation piece first,
 * then a grid of fixed-orientation template parts positioned around a shared ground anchor. The
 * foundation reads a per-column byte mask loaded once from resources and uses it as an edge
 * distance. Within the apron it lowers or raises terrain toward the anchor height. Further out, to
 * the full margin, it clears trees and thins plants. The template part holding the proximity
 * trigger places that block after its template is stamped.
 */
package de.welmevo.blackstone.worldgen;

import de.welmevo.blackstone.block.ChurchProximityTriggerBlock;
import de.welmevo.blackstone.content.BlackstoneContent;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePieceAccessor;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Church assembled from 48-block template parts centred on a ground anchor,
 * plus a foundation piece that blends the surrounding terrain into it.
 */
public final class ChurchPieces {
    private static final int WIDTH = 131;
    private static final int HEIGHT = 132;
    private static final int LENGTH = 187;

    private static final int PART_SIZE = 48;
    /**
     * Integer division gives CENTER_X 65 and CENTER_Z 93. Together with GROUND_Y, these put the
     * ground anchor at church-local (65, 9, 93).
     */
    private static final int CENTER_X = WIDTH / 2;
    private static final int GROUND_Y = 9;
    private static final int CENTER_Z = LENGTH / 2;

    /**
     * Steps run x 0, 48, 96; y 0, 48, 96; and z 0, 48, 96, 144. That makes 36 parts named
     * part_x_y_z. Each part is shifted so the anchor lands at local (65, 9, 93); for example,
     * part_0_0_0 starts at anchor + (-65, -9, -93).
     */
    public static void addPieces(final StructureTemplateManager templates, final BlockPos groundAnchor,
                                 final StructurePieceAccessor pieces) {
        pieces.addPiece(new ChurchFoundationPiece(groundAnchor));
        for (int y = 0; y < HEIGHT; y += PART_SIZE) {
            for (int z = 0; z < LENGTH; z += PART_SIZE) {
                for (int x = 0; x < WIDTH; x += PART_SIZE) {
                    final ResourceLocation template = ResourceLocation.fromNamespaceAndPath(
                            "blackstone_world", "church/part_" + x + "_" + y + "_" + z);
                    final BlockPos position = groundAnchor.offset(x - CENTER_X, y - GROUND_Y, z - CENTER_Z);
                    pieces.addPiece(new ChurchPiece(templates, template, position));
                }
            }
        }
    }

    public static final class ChurchFoundationPiece extends StructurePiece {
        /**
         * Edge distance up to which terrain is reshaped toward groundY and minor plants are always
         * cleared.
         */
        private static final int APRON = 32;
        /**
         * Outer edge distance for clearing trees and thinning plants. It is also the border added
         * on each side of the footprint.
         */
        private static final int VEGETATION_MARGIN = 64;
        /**
         * The mask covers 259 by 315 columns: the footprint plus the margin on both sides, the
         * same area as the foundation bounding box.
         */
        private static final int TERRAIN_WIDTH = WIDTH + VEGETATION_MARGIN * 2;
        private static final int TERRAIN_LENGTH = LENGTH + VEGETATION_MARGIN * 2;
        /**
         * Holds one unsigned byte per column, stored row by row along z (index z * TERRAIN_WIDTH +
         * x). postProcess compares each value against APRON and VEGETATION_MARGIN.
         */
        private static final byte[] TERRAIN_DISTANCES = loadTerrainDistances();

        /**
         * Runs during class initialisation. A missing resource, a read error or a length other
         * than 259 * 315 = 81585 bytes throws IllegalStateException, which fails that
         * initialisation.
         */
        private static byte[] loadTerrainDistances() {
            final String path = "/data/blackstone_world/church_terrain_mask.bin";
            try (final InputStream input = ChurchPieces.class.getResourceAsStream(path)) {
                if (input == null) {
                    throw new IllegalStateException("Missing church terrain mask: " + path);
                }
                final byte[] data = input.readAllBytes();
                if (data.length != TERRAIN_WIDTH * TERRAIN_LENGTH) {
                    throw new IllegalStateException("Invalid church terrain mask size: " + data.length);
                }
                return data;
            } catch (final IOException exception) {
                throw new IllegalStateException("Could not read church terrain mask", exception);
            }
        }
        /**
         * Height that apron columns blend toward. It is saved as GroundY and restored by the tag
         * constructor.
         */
        private final int groundY;

        public ChurchFoundationPiece(final BlockPos groundAnchor) {
            // Horizontally the box matches the mask exactly. Vertically it spans from 64 below to
            // 192 above the anchor.
            super(BlackstoneStructures.CHURCH_FOUNDATION_PIECE.get(), -1,
                    new BoundingBox(groundAnchor.getX() - CENTER_X - VEGETATION_MARGIN,
                            groundAnchor.getY() - VEGETATION_MARGIN,
                            groundAnchor.getZ() - CENTER_Z - VEGETATION_MARGIN,
                            groundAnchor.getX() + CENTER_X + VEGETATION_MARGIN,
                            groundAnchor.getY() + 192,
                            groundAnchor.getZ() + CENTER_Z + VEGETATION_MARGIN));
            this.groundY = groundAnchor.getY();
        }

        public ChurchFoundationPiece(final CompoundTag tag) {
            super(BlackstoneStructures.CHURCH_FOUNDATION_PIECE.get(), tag);
            this.groundY = tag.getInt("GroundY");
        }

        @Override
        public void postProcess(final WorldGenLevel level, final StructureManager structureManager,
                                final ChunkGenerator generator, final RandomSource random,
                                final BoundingBox chunkBox, final ChunkPos chunkPos, final BlockPos referencePosition) {
            // postProcess runs per chunk, so only columns inside both boxes are touched. Mask
            // indices are taken relative to the piece box, whose minimum corner is mask column (0,
            // 0).
            final int minX = Math.max(this.boundingBox.minX(), chunkBox.minX());
            final int maxX = Math.min(this.boundingBox.maxX(), chunkBox.maxX());
            final int minZ = Math.max(this.boundingBox.minZ(), chunkBox.minZ());
            final int maxZ = Math.min(this.boundingBox.maxZ(), chunkBox.maxZ());
            final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

            for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
                final int maskX = x - this.boundingBox.minX();
                final int maskZ = z - this.boundingBox.minZ();
                final int edge = Byte.toUnsignedInt(TERRAIN_DISTANCES[maskZ * TERRAIN_WIDTH + maskX]);
                // WORLD_SURFACE gives the first position above the highest non-air block, so every
                // scan and clear works below visibleTop.
                final int visibleTop = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                final ColumnScan scan = scanColumn(level, x, z, visibleTop, cursor);
                final int naturalSurface = scan.terrainSurface();
                // Trees are cleared out to the full margin, but only in columns where the scan
                // found tree blocks or suspended sculk.
                if (edge <= VEGETATION_MARGIN && scan.containsVegetation()) {
                    clearTreeBlocks(level, x, z, naturalSurface, visibleTop, cursor);
                }
                if (shouldClearMinorVegetation(edge, x, z)) {
                    clearMinorVegetation(level, x, z, naturalSurface, visibleTop, cursor);
                }
                if (edge <= APRON) {
                    // Smoothstep avoids a cliff at the hull and guarantees the
                    // transition starts exactly at the prepared ground level.
                    double blend = edge == 0 ? 0.0 : edge / (double) APRON;
                    blend = blend * blend * (3.0 - 2.0 * blend);
                    // Worked example: groundY 70, natural surface 80, edge 8. Blend 0.25 smooths
                    // to 0.15625, so the target is 71.5625, which rounds to 72. Edge 0 gives
                    // exactly groundY, and edge 32 gives the natural surface.
                    final double targetSurface = groundY + (naturalSurface - groundY) * blend;
                    final int target = (int) Math.round(targetSurface);
                    // Snow above the old surface would float after lowering or be buried after
                    // raising, so it is removed whenever the height changes.
                    if (target != naturalSurface) {
                        clearSnowCover(level, x, z, naturalSurface, visibleTop, cursor);
                    }

                    if (naturalSurface > target) {
                        // naturalSurface is one above the highest soil block, so this loop removes
                        // exactly the soil from the new level upward.
                        for (int y = target; y < naturalSurface; y++) {
                            cursor.set(x, y, z);
                            level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    } else if (naturalSurface < target) {
                        // Fill is layered by depth below the new surface: depth 1 is withered
                        // grass, 2 to 4 is dirt, and deeper is sealed basalt. Raising from 60 to
                        // 66 puts basalt at 60 and 61, dirt at 62 to 64 and grass at 65.
                        for (int y = naturalSurface; y < target; y++) {
                            cursor.set(x, y, z);
                            final int depth = target - y;
                            final BlockState fill = depth == 1
                                    ? BlackstoneContent.WITHERED_GRASS.get().defaultBlockState()
                                    : depth <= 4 ? Blocks.DIRT.defaultBlockState()
                                    : BlackstoneContent.SEALED_BASALT.get().defaultBlockState();
                            level.setBlock(cursor, fill, Block.UPDATE_CLIENTS);
                        }
                    }
                    // Every apron column ends with withered grass at target - 1, including
                    // unchanged columns, where it replaces the existing top block.
                    cursor.set(x, target - 1, z);
                    level.setBlock(cursor, BlackstoneContent.WITHERED_GRASS.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        /**
         * Walks down from visibleTop - 1, passing over tree blocks, sculk and cover until it
         * reaches some other block. The surface is that block's y + 1. When sculk was seen and no
         * vegetation was found, the sculk counts as ground and visibleTop is returned. A column
         * with no such block down to the build floor returns visibleTop with no vegetation.
         */
        private static ColumnScan scanColumn(final WorldGenLevel level, final int x, final int z,
                                             final int visibleTop, final BlockPos.MutableBlockPos cursor) {
            boolean containsTree = false;
            boolean sawSculk = false;
            boolean suspendedSculk = false;
            for (int y = visibleTop - 1; y >= level.getMinBuildHeight(); y--) {
                cursor.set(x, y, z);
                final BlockState state = level.getBlockState(cursor);
                if (isTreeCore(state)) {
                    containsTree = true;
                    continue;
                }
                if (state.is(Blocks.SCULK)) {
                    sawSculk = true;
                    continue;
                }
                if (isColumnCover(state)) {
                    // Sculk found above air or fluid hangs over a gap and counts
                    // as vegetation rather than as soil.
                    if (sawSculk && (state.isAir() || !state.getFluidState().isEmpty())) {
                        suspendedSculk = true;
                    }
                    continue;
                }
                // Example: leaves over air over grass give the grass's y + 1 with vegetation true.
                // Sculk lying on stone gives visibleTop with vegetation false.
                final boolean vegetation = containsTree || suspendedSculk;
                final int terrainSurface = sawSculk && !vegetation ? visibleTop : y + 1;
                return new ColumnScan(terrainSurface, vegetation);
            }
            return new ColumnScan(visibleTop, false);
        }

        /**
         * Only trees, sculk, snow and minor plants between the surface and visibleTop become air;
         * any other block in that range stays.
         */
        private static void clearTreeBlocks(final WorldGenLevel level, final int x, final int z,
                                            final int terrainSurface, final int visibleTop,
                                            final BlockPos.MutableBlockPos cursor) {
            for (int y = terrainSurface; y < visibleTop; y++) {
                cursor.set(x, y, z);
                final BlockState state = level.getBlockState(cursor);
                if (isTreeCore(state) || state.is(Blocks.SCULK)
                        || state.is(Blocks.SNOW) || isMinorVegetation(state)) {
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        private static void clearMinorVegetation(final WorldGenLevel level, final int x, final int z,
                                                 final int terrainSurface, final int visibleTop,
                                                 final BlockPos.MutableBlockPos cursor) {
            for (int y = terrainSurface; y < visibleTop; y++) {
                cursor.set(x, y, z);
                if (isMinorVegetation(level.getBlockState(cursor))) {
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        private static void clearSnowCover(final WorldGenLevel level, final int x, final int z,
                                           final int terrainSurface, final int visibleTop,
                                           final BlockPos.MutableBlockPos cursor) {
            for (int y = terrainSurface; y < visibleTop; y++) {
                cursor.set(x, y, z);
                if (level.getBlockState(cursor).is(Blocks.SNOW)) {
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        /**
         * The scan looks through these blocks: air, any block holding fluid (including waterlogged
         * ones), snow and minor plants.
         */
        private static boolean isColumnCover(final BlockState state) {
            return state.isAir() || !state.getFluidState().isEmpty()
                    || state.is(Blocks.SNOW) || isMinorVegetation(state);
        }

        /**
         * Counted as tree for scanning and clearing, which includes mushroom blocks and both kinds
         * of obsidian.
         */
        private static boolean isTreeCore(final BlockState state) {
            return state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)
                    || state.is(Blocks.BROWN_MUSHROOM_BLOCK) || state.is(Blocks.RED_MUSHROOM_BLOCK)
                    || state.is(Blocks.MUSHROOM_STEM) || state.is(Blocks.OBSIDIAN)
                    || state.is(Blocks.CRYING_OBSIDIAN);
        }

        private static boolean isMinorVegetation(final BlockState state) {
            return state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)
                    || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                    || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)
                    || state.is(Blocks.DEAD_BUSH) || state.is(Blocks.SWEET_BERRY_BUSH)
                    || state.is(Blocks.BROWN_MUSHROOM) || state.is(Blocks.RED_MUSHROOM)
                    || state.is(Blocks.VINE);
        }

        /**
         * Inside the apron every column is cleared. From edge 33 to 63 the chance falls linearly
         * as (64 - edge) / 32: edge 48 gives 0.5 and edge 63 gives 1/32. From 64 outward nothing
         * is cleared.
         */
        private static boolean shouldClearMinorVegetation(final int edge, final int x, final int z) {
            if (edge <= APRON) return true;
            if (edge >= VEGETATION_MARGIN) return false;
            final double removalChance = (double) (VEGETATION_MARGIN - edge) / APRON;
            return columnNoise01(x, z) < removalChance;
        }

        /**
         * Uses the same mix as the biome hash, keyed only by block column and a fixed salt. Each
         * column's decision therefore comes out the same whichever chunk processes it.
         */
        private static double columnNoise01(final int x, final int z) {
            long value = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL
                    ^ 0x434855524348L; // "CHURCH"
            value ^= value >>> 30;
            value *= 0xBF58476D1CE4E5B9L;
            value ^= value >>> 27;
            value *= 0x94D049BB133111EBL;
            value ^= value >>> 31;
            return (value >>> 11) * 0x1.0p-53;
        }

        /**
         * containsVegetation is true for trees and for suspended sculk.
         */
        private record ColumnScan(int terrainSurface, boolean containsVegetation) {
        }

        @Override
        protected void addAdditionalSaveData(final StructurePieceSerializationContext context,
                                             final CompoundTag tag) {
            // The mask is a static resource, so groundY is the only extra state this piece stores.
            tag.putInt("GroundY", this.groundY);
        }
    }

    public static final class ChurchPiece extends TemplateStructurePiece {
        /**
         * Only the part whose church-local origin is (48, 0, 48) places the proximity trigger.
         */
        private static final String TRIGGER_TEMPLATE = "blackstone_world:church/part_48_0_48";

        public ChurchPiece(final StructureTemplateManager templates, final ResourceLocation template,
                           final BlockPos position) {
            super(BlackstoneStructures.CHURCH_PIECE.get(), 0, templates, template, template.toString(),
                    settings(), position);
        }

        public ChurchPiece(final StructureTemplateManager templates, final CompoundTag tag) {
            // Rebuilds the same fixed settings through settings(), so a loaded piece places
            // exactly as a new one does.
            super(BlackstoneStructures.CHURCH_PIECE.get(), tag, templates, ignored -> settings());
        }

        private static StructurePlaceSettings settings() {
            // With no mirror or rotation, template offsets such as the trigger offset stay in
            // church-local axes. IGNORE_WATERLOGGING stops placed blocks from taking water from
            // fluid already in the world.
            return new StructurePlaceSettings()
                .setMirror(Mirror.NONE)
                .setRotation(Rotation.NONE)
                .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING);
        }

        @Override
        protected void handleDataMarker(final String metadata, final BlockPos position,
                                        final ServerLevelAccessor level, final RandomSource random,
                                        final BoundingBox bounds) {
        }

        @Override
        public void postProcess(final WorldGenLevel level, final StructureManager structureManager,
                                final ChunkGenerator generator, final RandomSource random,
                                final BoundingBox bounds, final ChunkPos chunk,
                                final BlockPos referencePosition) {
            super.postProcess(level, structureManager, generator, random, bounds, chunk, referencePosition);
            if (TRIGGER_TEMPLATE.equals(this.templateName)) {
                // This part starts at anchor + (48 - 65, 0 - 9, 48 - 93) = (-17, -9, -45). Adding
                // (17, 10, 45) puts the trigger at anchor + (0, 1, 0), one block above the ground
                // anchor.
                final BlockPos trigger = this.templatePosition.offset(17, 10, 45);
                // postProcess is called once per chunk with that chunk's bounds, so only the chunk
                // containing the trigger writes it.
                if (bounds.isInside(trigger)) {
                    level.setBlock(trigger,
                            BlackstoneContent.CHURCH_PROXIMITY_TRIGGER.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        @Override
        protected void addAdditionalSaveData(final StructurePieceSerializationContext context,
                                             final CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
        }
    }

    private ChurchPieces() {
    }
}
