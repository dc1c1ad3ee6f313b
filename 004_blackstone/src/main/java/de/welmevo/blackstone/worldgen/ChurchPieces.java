/*
 * Builds a large church from a grid of saved templates and reshapes the surrounding terrain so it
 * meets the church floor. addPieces adds one foundation piece first, then one template piece per
 * 48-block part, all placed relative to a centre point whose Y is the church ground level. The
 * foundation reads a per-column distance mask, loaded once from a resource. Chunk by chunk, it
 * clears trees and cuts or fills columns along a smoothstep curve from that ground level out to
 * the natural surface. One template part also places the proximity trigger block.
 */
package de.welmevo.blackstone.worldgen;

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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePieceAccessor;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class ChurchPieces {
    /**
     * Church size in blocks. The part loops step through it in 48-block strides: 3 parts along X,
     * 3 along Y and 4 along Z, 36 templates in all.
     */
    private static final int WIDTH = 131;
    private static final int HEIGHT = 132;
    private static final int LENGTH = 187;
    private static final int PART_SIZE = 48;
    /**
     * Integer division gives CENTER_X = 65 and CENTER_Z = 93. Together with GROUND_Y, they shift
     * the grid so that pos is the church's horizontal centre and template layer 9 lands at pos's
     * Y.
     */
    private static final int CENTER_X = WIDTH / 2;
    private static final int GROUND_Y = 9;
    private static final int CENTER_Z = LENGTH / 2;

    private ChurchPieces() {
    }

    public static void addPieces(StructureTemplateManager manager, BlockPos pos, StructurePieceAccessor pieces) {
        // The foundation is listed before the template parts, so in each chunk the terrain is cut
        // and filled before church blocks are placed on it.
        pieces.addPiece(new ChurchFoundationPiece(pos));

        for (int y = 0; y < HEIGHT; y += PART_SIZE) {
            for (int z = 0; z < LENGTH; z += PART_SIZE) {
                for (int x = 0; x < WIDTH; x += PART_SIZE) {
                    ResourceLocation template = ResourceLocation.fromNamespaceAndPath(
                            "blackstone_world",
                            "church/part_" + x + "_" + y + "_" + z
                    );
                    // Example: part_48_0_48 starts at pos + (-17, -9, -45).
                    BlockPos targetPos = pos.offset(x - CENTER_X, y - GROUND_Y, z - CENTER_Z);
                    pieces.addPiece(new ChurchPiece(manager, template, targetPos));
                }
            }
        }
    }

    public static final class ChurchFoundationPiece extends StructurePiece {
        /**
         * Blending band width around the footprint. Mask and bounding box both extend this far on
         * every side, giving a 195 × 251 column grid.
         */
        private static final int APRON = 32;
        private static final int TERRAIN_WIDTH = WIDTH + APRON * 2;
        private static final int TERRAIN_LENGTH = LENGTH + APRON * 2;
        /**
         * Loaded when the class initialises. A missing or wrongly sized resource throws during
         * initialisation, so a bad mask fails at first use rather than during indexing.
         */
        private static final byte[] TERRAIN_DISTANCES = loadTerrainDistances();

        private static byte[] loadTerrainDistances() {
            String resource = "/data/blackstone_world/church_terrain_mask.bin";
            try (InputStream stream = ChurchPieces.class.getResourceAsStream(resource)) {
                if (stream == null) {
                    throw new IllegalStateException("Missing church terrain mask: " + resource);
                }
                byte[] data = stream.readAllBytes();
                // One unsigned byte per column, 195 × 251 = 48945 bytes, stored row by row along
                // Z.
                if (data.length != TERRAIN_WIDTH * TERRAIN_LENGTH) {
                    throw new IllegalStateException("Invalid church terrain mask size: " + data.length);
                }
                return data;
            } catch (IOException e) {
                throw new IllegalStateException("Could not read church terrain mask", e);
            }
        }

        private final int groundY;

        public ChurchFoundationPiece(BlockPos pos) {
            // The box covers exactly the mask's 195 × 251 columns, from 64 below to 192 above pos.
            // pos.getY() is kept as the church ground level that blending starts from.
            super(
                    BlackstoneStructures.CHURCH_FOUNDATION_PIECE.get(),
                    -1,
                    new BoundingBox(
                            pos.getX() - CENTER_X - APRON,
                            pos.getY() - 64,
                            pos.getZ() - CENTER_Z - APRON,
                            pos.getX() + CENTER_X + APRON,
                            pos.getY() + 192,
                            pos.getZ() + CENTER_Z + APRON
                    )
            );
            this.groundY = pos.getY();
        }

        public ChurchFoundationPiece(CompoundTag tag) {
            super(BlackstoneStructures.CHURCH_FOUNDATION_PIECE.get(), tag);
            // Must use the same key that addAdditionalSaveData writes.
            this.groundY = tag.getInt("GroundY");
        }

        @Override
        public void postProcess(
                WorldGenLevel level,
                StructureManager structureManager,
                ChunkGenerator generator,
                RandomSource random,
                BoundingBox chunkBox,
                ChunkPos chunkPos,
                BlockPos pivot) {
            // Only the overlap with the chunk being generated is processed, so column writes stay
            // inside that chunk.
            int minX = Math.max(this.boundingBox.minX(), chunkBox.minX());
            int maxX = Math.min(this.boundingBox.maxX(), chunkBox.maxX());
            int minZ = Math.max(this.boundingBox.minZ(), chunkBox.minZ());
            int maxZ = Math.min(this.boundingBox.maxZ(), chunkBox.maxZ());
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Mask coordinates are measured from the full box corner, not the clipped
                    // range, so lookups agree across chunks.
                    int maskX = x - this.boundingBox.minX();
                    int maskZ = z - this.boundingBox.minZ();
                    int distance = Byte.toUnsignedInt(TERRAIN_DISTANCES[maskZ * TERRAIN_WIDTH + maskX]);
                    // Columns more than 32 from the church stay untouched. Distance 0 gives t = 0,
                    // which is exactly the church ground level.
                    if (distance > APRON) {
                        continue;
                    }

                    // This heightmap gives the Y above the topmost non-air block, which may be a
                    // leaf or log; hence the downward scan.
                    int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                    // Air is skipped like tree blocks, so under overhanging leaves the scan reaches
                    // the ground below the air gap.
                    int naturalSurfaceY = findTerrainSurface(level, x, z, y, mutable);
                    // Removes tree blocks between the real ground and the heightmap top, so
                    // nothing is left floating over the reshaped surface.
                    clearTreeBlocks(level, x, z, naturalSurfaceY, y, mutable);
                    // Smoothstep from the church ground level to the natural terrain across the apron
                    double t = distance == 0 ? 0.0 : distance / (double) APRON;
                    t = t * t * (3.0 - 2.0 * t);
                    // Worked example with groundY 64 and natural surface 80. Distance 16 gives t =
                    // 0.5 and a target of 72. Distance 8 gives t = 0.15625, and 66.5 rounds to 67.
                    // Distance 32 gives t = 1, so the height stays unchanged.
                    int targetSurfaceY = (int) Math.round(this.groundY + (naturalSurfaceY - this.groundY) * t);

                    // Both Y values are the first open cell above the ground. Cutting therefore
                    // clears [target, natural) and filling builds [natural, target).
                    if (naturalSurfaceY > targetSurfaceY) {
                        for (int removeY = targetSurfaceY; removeY < naturalSurfaceY; removeY++) {
                            mutable.set(x, removeY, z);
                            level.setBlock(mutable, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    } else if (naturalSurfaceY < targetSurfaceY) {
                        for (int fillY = naturalSurfaceY; fillY < targetSurfaceY; fillY++) {
                            mutable.set(x, fillY, z);
                            // Top filled block is withered grass, the next three are dirt, and
                            // anything deeper is sealed basalt.
                            int depthFromTop = targetSurfaceY - fillY;
                            BlockState fillState = depthFromTop == 1
                                    ? BlackstoneContent.WITHERED_GRASS.get().defaultBlockState()
                                    : depthFromTop <= 4
                                    ? Blocks.DIRT.defaultBlockState()
                                    : BlackstoneContent.SEALED_BASALT.get().defaultBlockState();
                            level.setBlock(mutable, fillState, Block.UPDATE_CLIENTS);
                        }
                    }
                    // Runs whether the column was cut, filled or unchanged, so every blended
                    // column ends with a withered grass top.
                    mutable.set(x, targetSurfaceY - 1, z);
                    level.setBlock(mutable, BlackstoneContent.WITHERED_GRASS.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        /**
         * Returns the Y just above the highest block under topY that is neither air nor a tree
         * block. If only tree blocks and air reach down to the build floor, topY is returned.
         */
        private static int findTerrainSurface(WorldGenLevel level, int x, int z, int topY, BlockPos.MutableBlockPos mutable) {
            for (int y = topY - 1; y >= level.getMinBuildHeight(); y--) {
                mutable.set(x, y, z);
                BlockState state = level.getBlockState(mutable);
                if (!isTreeBlock(state) && !state.isAir()) {
                    return y + 1;
                }
            }
            return topY;
        }

        /**
         * Called with the scan result and the heightmap Y, so only tree blocks above the found
         * ground are removed.
         */
        private static void clearTreeBlocks(WorldGenLevel level, int x, int z, int bottomY, int topY, BlockPos.MutableBlockPos mutable) {
            for (int y = bottomY; y < topY; y++) {
                mutable.set(x, y, z);
                if (isTreeBlock(level.getBlockState(mutable))) {
                    level.setBlock(mutable, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        /**
         * Mushrooms and vines also count, so the surface scan skips them and clearTreeBlocks
         * removes them.
         */
        private static boolean isTreeBlock(BlockState state) {
            return state.is(BlockTags.LOGS)
                    || state.is(BlockTags.LEAVES)
                    || state.is(Blocks.BROWN_MUSHROOM_BLOCK)
                    || state.is(Blocks.RED_MUSHROOM_BLOCK)
                    || state.is(Blocks.MUSHROOM_STEM)
                    || state.is(Blocks.BROWN_MUSHROOM)
                    || state.is(Blocks.RED_MUSHROOM)
                    || state.is(Blocks.VINE);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("GroundY", this.groundY);
        }
    }

    public static final class ChurchPiece extends TemplateStructurePiece {
        /**
         * template.toString() gives namespace:path, which is the form stored in templateName and
         * compared here.
         */
        private static final String TRIGGER_TEMPLATE = "blackstone_world:church/part_48_0_48";

        public ChurchPiece(StructureTemplateManager manager, ResourceLocation template, BlockPos pos) {
            super(BlackstoneStructures.CHURCH_PIECE.get(), 0, manager, template, template.toString(), settings(), pos);
        }

        public ChurchPiece(StructureTemplateManager manager, CompoundTag tag) {
            // Placement settings are rebuilt from settings() rather than saved; the template
            // location argument is ignored.
            super(BlackstoneStructures.CHURCH_PIECE.get(), tag, manager, ignored -> settings());
        }

        /**
         * With no mirror or rotation, each part lands exactly at its grid offset and joins its
         * neighbours. Placed blocks are not waterlogged by existing water.
         */
        private static StructurePlaceSettings settings() {
            return new StructurePlaceSettings()
                    .setMirror(Mirror.NONE)
                    .setRotation(Rotation.NONE)
                    .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING);
        }

        /**
         * Data markers inside the templates place nothing.
         */
        @Override
        protected void handleDataMarker(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox boundingBox) {
        }

        @Override
        public void postProcess(
                WorldGenLevel level,
                StructureManager structureManager,
                ChunkGenerator generator,
                RandomSource random,
                BoundingBox chunkBox,
                ChunkPos chunkPos,
                BlockPos pivot) {
            super.postProcess(level, structureManager, generator, random, chunkBox, chunkPos, pivot);

            // The proximity trigger sits at a fixed spot inside one template part
            if (TRIGGER_TEMPLATE.equals(this.templateName)) {
                // This part starts at pos + (-17, -9, -45), so the trigger lands at pos + (0, 1,
                // 0), one block above the centre point.
                BlockPos triggerPos = this.templatePosition.offset(17, 10, 45);
                // postProcess runs for every chunk this part overlaps. The check writes the
                // trigger only in the chunk that contains it.
                if (chunkBox.isInside(triggerPos)) {
                    level.setBlock(triggerPos, BlackstoneContent.CHURCH_PROXIMITY_TRIGGER.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
        }
    }
}
