/*
 * Plans and applies a weathering pass on buildings around the block the player is looking at. It
 * swaps blocks for cracked or mossy variants, knocks out holes, drops rubble beneath them and
 * grows vines and leaves down outer walls. preview and apply both build the plan with the same
 * center, radius and strength, and every random choice comes from a hash of those values and block
 * positions. So the preview matches what apply would do while the world stays unchanged. apply
 * stores the prior block states in StructuralDecayData before writing; undo pops stored operations
 * for the current dimension and writes those states back, and history lists them.
 */
package de.welmevo.story.block;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class StructuralDecayManager {
    /**
     * Approximate cap on preview particles, applied through an integer stride: 2100 changes give
     * stride 3 and 700 particles, but 1500 changes give stride 2 and 750 particles.
     */
    private static final int MAX_PREVIEW_PARTICLES = 700;

    /**
     * Shows the plan as particles to this player only and changes no blocks. Holes show smoke,
     * overgrowth composter particles, and replacements and rubble share the wax-off particle.
     * Returns the number of planned changes.
     */
    public static int preview(ServerPlayer player, int radius, int strength) {
        // target yields null when the look ray hits no block within 64 blocks; noTarget then
        // messages the player and returns 0.
        BlockPos center = target(player); if (center == null) return noTarget(player);
        List<Change> changes = plan(player.serverLevel(), center, radius, strength);
        int stride = Math.max(1, changes.size() / MAX_PREVIEW_PARTICLES);
        for (int index = 0; index < changes.size(); index += stride) {
            Change change = changes.get(index);
            SimpleParticleType particle = switch (change.type()) {
                case HOLE -> ParticleTypes.SMOKE;
                case OVERGROWTH -> ParticleTypes.COMPOSTER;
                default -> ParticleTypes.WAX_OFF;
            };
            player.serverLevel().sendParticles(player, particle, true,
                    change.pos().getX() + 0.5, change.pos().getY() + 0.5,
                    change.pos().getZ() + 0.5, 1, 0.15, 0.15, 0.15, 0.0);
        }
        Summary summary = summarize(changes);
        player.sendSystemMessage(Component.literal("Strukturverfall-Vorschau: " + summary.replacements
                + " Materialwechsel, " + summary.holes + " Bruchstellen, " + summary.rubble
                + " Schuttstellen und " + summary.overgrowth + " Bewuchsstellen. Noch wurde nichts verändert."));
        return changes.size();
    }

    /**
     * Returns the number of changed blocks. When the plan is empty, nothing is pushed to history
     * and 0 is returned.
     */
    public static int apply(ServerPlayer player, int radius, int strength) {
        BlockPos center = target(player); if (center == null) return noTarget(player);
        ServerLevel level = player.serverLevel(); List<Change> changes = plan(level, center, radius, strength);
        if (changes.isEmpty()) { player.sendSystemMessage(Component.literal("In diesem Bereich wurden keine geeigneten Gebäudeblöcke gefunden.")); return 0; }
        List<StructuralDecayData.Snapshot> snapshots = new ArrayList<>(changes.size());
        // All old states are captured before the first setBlock; reading them after writing would
        // store the decayed states and make undo a no-op.
        for (Change change : changes) snapshots.add(new StructuralDecayData.Snapshot(change.pos(), level.getBlockState(change.pos())));
        // The dimension key string must match the one undo builds, or that operation can never be
        // popped.
        StructuralDecayData.get(level).push(level.dimension().location().toString(), "Radius " + radius + ", Stärke " + strength + ", Mittelpunkt " + center.getX() + " " + center.getY() + " " + center.getZ(), snapshots);
        for (Change change : changes) level.setBlock(change.pos(), change.state(), Block.UPDATE_ALL);
        Summary summary = summarize(changes);
        player.sendSystemMessage(Component.literal("Echter Strukturverfall angewendet: " + summary.replacements
                + " Materialwechsel, " + summary.holes + " Bruchstellen und " + summary.rubble
                + " Schuttstellen sowie " + summary.overgrowth + " Bewuchsstellen. Rückgängig: /verfall struktur rueckgaengig"));
        return changes.size();
    }

    /**
     * steps counts whole operations, not blocks. The loop stops early once pop returns empty, so
     * done may end below steps. The return value is the number of block states written back.
     */
    public static int undo(ServerPlayer player, int steps) {
        ServerLevel level = player.serverLevel(); StructuralDecayData data = StructuralDecayData.get(level);
        String dimension = level.dimension().location().toString(); int restored = 0; int done = 0;
        for (; done < steps; done++) {
            var operation = data.pop(dimension); if (operation.isEmpty()) break;
            List<StructuralDecayData.Snapshot> snapshots = operation.get().snapshots();
            // Restore in reverse order so the oldest state of each position wins
            for (int index = snapshots.size() - 1; index >= 0; index--) {
                StructuralDecayData.Snapshot snapshot = snapshots.get(index); level.setBlock(snapshot.pos(), snapshot.state(), Block.UPDATE_ALL); restored++;
            }
        }
        if (done == 0) { player.sendSystemMessage(Component.literal("Kein gespeicherter Strukturverfall zum Rückgängigmachen vorhanden.")); return 0; }
        player.sendSystemMessage(Component.literal(done + " Strukturverfall-Durchlauf/Durchläufe mit " + restored + " Blockänderungen wurden wiederhergestellt.")); return restored;
    }

    /**
     * Lists at most the 10 entries at the end of the list, walking backwards so the last stored
     * operation is printed first. Returns the total count, not the number shown.
     */
    public static int history(ServerPlayer player) {
        List<StructuralDecayData.Operation> history = StructuralDecayData.get(player.serverLevel()).history();
        if (history.isEmpty()) { player.sendSystemMessage(Component.literal("Die Strukturverfall-Historie ist leer.")); return 0; }
        player.sendSystemMessage(Component.literal("Strukturverfall-Historie: " + history.size() + "/50 gespeicherte Durchläufe. Neuester Eintrag zuerst:"));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());
        int shown = Math.min(10, history.size());
        for (int offset = 0; offset < shown; offset++) {
            StructuralDecayData.Operation operation = history.get(history.size() - 1 - offset);
            // A createdAt of 0 is shown as a fixed label instead of a date. Other timestamps are
            // formatted in the server's default time zone.
            String time = operation.createdAt() == 0L ? "übernommen" : formatter.format(Instant.ofEpochMilli(operation.createdAt()));
            player.sendSystemMessage(Component.literal((offset + 1) + ". [" + time + "] " + operation.description() + " – " + operation.snapshots().size() + " Änderungen"));
        }
        return history.size();
    }

    /**
     * Scans the cube of side 2*radius+1 around center and keeps positions inside the sphere. It
     * skips protected, non-structural and fully buried blocks, then may plan a replacement and a
     * hole for each. The map is keyed by packed position, so a later put for the same block
     * overwrites an earlier one, while rubble and ivy use putIfAbsent.
     */
    private static List<Change> plan(ServerLevel level, BlockPos center, int radius, int strength) {
        // Deterministic seed so preview and apply produce the same plan
        long seed = center.asLong() ^ ((long) radius << 32) ^ ((long) strength * 0x9e3779b97f4a7c15L);
        // strength 100 gives 1.0 and strength 50 gives 0.5, so a material swap then happens with
        // chance 0.48*0.5 = 0.24.
        double intensity = strength / 100.0;
        // Squared distances are computed in long so large radii cannot overflow int.
        long radiusSq = (long) radius * radius;
        Set<Long> protectedBlocks = protectedPositions(level, center, radius);
        Map<Long, Change> changes = new LinkedHashMap<>();
        for (BlockPos scanned : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius),
                center.offset(radius, radius, radius))) {
            long dx = scanned.getX() - center.getX(); long dy = scanned.getY() - center.getY(); long dz = scanned.getZ() - center.getZ();
            if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
            // betweenClosed reuses one mutable position, so an immutable copy is needed before
            // storing it in a Change.
            BlockPos pos = scanned.immutable(); if (protectedBlocks.contains(pos.asLong())) continue;
            BlockState state = level.getBlockState(pos); if (!isStructural(state) || !isExposed(level, pos)) continue;
            BlockState weathered = weathered(state, seed ^ pos.asLong());
            // Each decision XORs a distinct constant into the seed so that the swap, hole and
            // rubble rolls for one block are not the same number.
            if (weathered != null && roll(seed ^ pos.asLong() ^ 0x51a7L) < 0.48 * intensity) changes.put(pos.asLong(), new Change(pos, weathered, ChangeType.REPLACEMENT));
            boolean roof = isRoofBlock(level, pos, state);
            // At strength 100, glass breaks with chance 0.62, roof blocks with 0.14 and other
            // blocks with 0.07.
            double holeProbability = isGlass(state) ? 0.62 * intensity : roof ? 0.14 * intensity : 0.07 * intensity;
            // Cluster hashes give neighbouring blocks the same roll, so holes form in patches:
            // 2x2x2 cells for walls and 3x2x3 cells for roofs. safeToRemove still filters each
            // block on its own.
            long clusterSeed = roof ? roofClusterHash(pos, seed) : clusterHash(pos, seed);
            if (roll(clusterSeed) < holeProbability && safeToRemove(level, pos, state, protectedBlocks)) {
                // put here overwrites any replacement planned for the same block, so a block is
                // never both swapped and removed.
                changes.put(pos.asLong(), new Change(pos, Blocks.AIR.defaultBlockState(), ChangeType.HOLE)); addRubble(level, pos, seed, changes, protectedBlocks);
            }
        }
        // Runs after the full scan so plannedHole sees every hole and ivy never hangs from a block
        // that will vanish.
        addFacadeOvergrowth(level, center, radius, strength, seed, changes, protectedBlocks);
        // The list keeps insertion order, which sets both the preview stride sampling and the
        // snapshot order.
        return new ArrayList<>(changes.values());
    }

    /**
     * Picks ivy anchors on horizontal wall faces that border air and are sturdy and not glass. An
     * anchor must sit at an upper edge, with no structural block above it, or else pass a
     * 3.5%*intensity overhang roll that needs air above the exposed spot.
     */
    private static void addFacadeOvergrowth(ServerLevel level, BlockPos center, int radius, int strength,
                                            long seed, Map<Long, Change> changes, Set<Long> protectedBlocks) {
        double intensity = strength / 100.0; long radiusSq = (long) radius * radius; Set<Long> anchors = new HashSet<>();
        for (BlockPos scanned : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            long dx = scanned.getX() - center.getX(); long dy = scanned.getY() - center.getY(); long dz = scanned.getZ() - center.getZ();
            if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
            BlockPos wall = scanned.immutable(); BlockState wallState = level.getBlockState(wall); if (!isStructural(wallState) || protectedBlocks.contains(wall.asLong())) continue;
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos exposed = wall.relative(side); if (!level.getBlockState(exposed).isAir() || !canSupportIvy(wallState, level, wall, side)) continue;
                boolean upperEdge = !isStructural(level.getBlockState(wall.above())); boolean overhang = level.getBlockState(exposed.above()).isAir() && roll(seed ^ wall.asLong() ^ 0x1c9b3L) < 0.035 * intensity;
                if (!upperEdge && !overhang) continue;
                int faceCoordinate = side.getAxis() == Direction.Axis.X ? wall.getZ() : wall.getX();
                // Only every fourth column along a face can hold an anchor, shifted by the seed's
                // low two bits. With seed&3 = 1, a face indexed by z accepts z = 3 and 7 but not z
                // = 4.
                if (Math.floorMod(faceCoordinate + (int) (seed & 3L), 4) != 0) continue;
                // Trails start with chance 0.34 + 0.42*intensity: 0.76 at strength 100 and 0.34 at
                // strength 0.
                if (roll(seed ^ wall.asLong() ^ ((long) side.ordinal() << 52)) > 0.34 + 0.42 * intensity) continue;
                // columnKey leaves out y, so each column and face gets at most one trail, and
                // later anchors lower in the same column are skipped.
                long anchorKey = columnKey(wall, side); if (!anchors.add(anchorKey)) continue;
                // Trail length lies between 5 and 11 at intensity 0, and between 5 and 19 at
                // intensity 1.
                int maxLength = 5 + (int) Math.floor(roll(seed ^ wall.asLong() ^ 0x73d5L) * (7.0 + intensity * 8.0));
                growIvyTrail(level, wall, side, maxLength, seed, changes, protectedBlocks, center, radiusSq, intensity);
            }
        }
    }

    /**
     * Walks down from the anchor one block per step and places growth in the air in front of the
     * supporting wall block. The first failed check ends the trail. Checks read the world, not the
     * plan, except for planned holes, and putIfAbsent keeps any change already planned at a spot.
     */
    private static void growIvyTrail(ServerLevel level, BlockPos anchor, Direction facing, int maxLength,
                                     long seed, Map<Long, Change> changes, Set<Long> protectedBlocks,
                                     BlockPos center, long radiusSq, double intensity) {
        int horizontalOffset = 0; Direction side = facing.getClockWise();
        for (int below = 0; below < maxLength; below++) {
            // From the fourth step on, an 18% roll shifts the trail one block sideways, clamped to
            // two blocks either way of the anchor column.
            if (below > 2 && roll(seed ^ anchor.asLong() ^ ((long) below * 0x632be59bd9b4e019L)) < 0.18) { horizontalOffset += roll(seed ^ below) < 0.5 ? -1 : 1; horizontalOffset = Math.max(-2, Math.min(2, horizontalOffset)); }
            BlockPos wall = anchor.below(below).relative(side, horizontalOffset); BlockPos ivy = wall.relative(facing);
            long dx = ivy.getX() - center.getX(); long dy = ivy.getY() - center.getY(); long dz = ivy.getZ() - center.getZ();
            // The trail stops as soon as the growth position leaves the sphere.
            if (dx * dx + dy * dy + dz * dz > radiusSq) break;
            BlockState support = level.getBlockState(wall); if (!isStructural(support) || plannedHole(changes, wall) || !level.getBlockState(ivy).isAir() || protectedBlocks.contains(ivy.asLong())) { if (below < 3) break; break; }
            // Leaf clusters never replace the first step. They are marked persistent so they do
            // not decay away from logs. Vines get the face opposite to facing, which is the side
            // toward the wall.
            boolean leafCluster = below > 0 && roll(seed ^ ivy.asLong() ^ 0x4eafb10cL) < 0.11 * intensity; BlockState growth = leafCluster ? Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true) : vineState(facing.getOpposite());
            changes.putIfAbsent(ivy.asLong(), new Change(ivy.immutable(), growth, ChangeType.OVERGROWTH));
            // From the third step on, a 16%*intensity roll adds one vine beside the trail, on
            // either side, under the same support checks.
            if (below > 1 && roll(seed ^ ivy.asLong() ^ 0xb12a9L) < 0.16 * intensity) { Direction side2 = roll(seed ^ ivy.asLong()) < 0.5 ? side : side.getOpposite(); BlockPos wall2 = wall.relative(side2); BlockPos ivy2 = wall2.relative(facing); if (isStructural(level.getBlockState(wall2)) && !plannedHole(changes, wall2) && level.getBlockState(ivy2).isAir() && !protectedBlocks.contains(ivy2.asLong())) changes.putIfAbsent(ivy2.asLong(), new Change(ivy2.immutable(), vineState(facing.getOpposite()), ChangeType.OVERGROWTH)); }
        }
    }

    /**
     * Sets the vine's face property for the wall it clings to; vertical directions fall back to
     * the default vine state.
     */
    private static BlockState vineState(Direction onFace) { BlockState vine = Blocks.VINE.defaultBlockState(); return switch (onFace) { case NORTH -> vine.setValue(VineBlock.NORTH, true); case SOUTH -> vine.setValue(VineBlock.SOUTH, true); case EAST -> vine.setValue(VineBlock.EAST, true); case WEST -> vine.setValue(VineBlock.WEST, true); default -> vine; }; }
    private static boolean canSupportIvy(BlockState state, ServerLevel level, BlockPos pos, Direction facing) { return state.isFaceSturdy(level, pos, facing) && !isGlass(state); }
    /**
     * Only holes count; a replaced block still supports ivy.
     */
    private static boolean plannedHole(Map<Long, Change> changes, BlockPos pos) { Change change = changes.get(pos.asLong()); return change != null && change.type() == ChangeType.HOLE; }
    /**
     * Packs the along-face coordinate into bits 0 to 25, the depth coordinate into bits 26 to 51
     * and the facing ordinal from bit 52. Masking keeps the low 26 bits, so negative coordinates
     * are stored in two's-complement form.
     */
    private static long columnKey(BlockPos wall, Direction facing) { long axisCoordinate = facing.getAxis() == Direction.Axis.X ? wall.getZ() : wall.getX(); long depthCoordinate = facing.getAxis() == Direction.Axis.X ? wall.getX() : wall.getZ(); return (axisCoordinate & 0x3ffffffL) | ((depthCoordinate & 0x3ffffffL) << 26) | ((long) facing.ordinal() << 52); }

    // Block entities and mod blocks, plus a 2-block margin around them, are never touched
    private static Set<Long> protectedPositions(ServerLevel level, BlockPos center, int radius) {
        // The scan covers the whole cube, corners beyond the sphere included. Each hit adds its
        // 5x5x5 neighbourhood of 125 positions, which may reach outside the cube.
        Set<Long> result = new HashSet<>();
        for (BlockPos scanned : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            BlockState state = level.getBlockState(scanned); String namespace = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();
            if (level.getBlockEntity(scanned) != null || namespace.equals("welmevo_story")) for (BlockPos area : BlockPos.betweenClosed(scanned.offset(-2, -2, -2), scanned.offset(2, 2, 2))) result.add(area.asLong());
        }
        return result;
    }

    /**
     * A block counts as structural when weathered has a mapping for it (the 0L seed only tests for
     * existence), when it is bricks, glass, planks or wooden stairs or slabs, or when its registry
     * path contains one of the listed material words.
     */
    private static boolean isStructural(BlockState state) { Block block = state.getBlock(); String path = BuiltInRegistries.BLOCK.getKey(block).getPath(); boolean damageableBuildingBlock = path.contains("brick") || path.contains("masonry") || path.contains("concrete") || path.contains("plaster") || path.contains("terracotta") || path.contains("tile"); return weathered(state, 0L) != null || block == Blocks.BRICKS || isGlass(state) || damageableBuildingBlock || state.is(BlockTags.PLANKS) || state.is(BlockTags.WOODEN_STAIRS) || state.is(BlockTags.WOODEN_SLABS); }
    /**
     * A roof block is non-glass, has air directly above and has at least one structural horizontal
     * neighbour.
     */
    private static boolean isRoofBlock(ServerLevel level, BlockPos pos, BlockState state) { if (isGlass(state) || !level.getBlockState(pos.above()).isAir()) return false; int supports = 0; for (Direction horizontal : Direction.Plane.HORIZONTAL) if (isStructural(level.getBlockState(pos.relative(horizontal)))) supports++; return supports >= 1; }
    /**
     * Only blocks in the minecraft namespace match: plain and stained glass and their panes.
     */
    private static boolean isGlass(BlockState state) { String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath(); return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("minecraft") && (path.equals("glass") || path.endsWith("_stained_glass") || path.equals("glass_pane") || path.endsWith("_stained_glass_pane")); }
    /**
     * Returns null when no mapping exists. Stone bricks become cracked with chance 0.58 and mossy
     * otherwise, and stone becomes cobblestone with chance 0.7 and mossy cobblestone otherwise.
     * Properties the replacement also has, such as stair facing, are copied over.
     */
    private static BlockState weathered(BlockState original, long seed) { Block replacement = null; Block block = original.getBlock(); if (block == Blocks.STONE_BRICKS) replacement = roll(seed) < 0.58 ? Blocks.CRACKED_STONE_BRICKS : Blocks.MOSSY_STONE_BRICKS; else if (block == Blocks.STONE_BRICK_STAIRS) replacement = Blocks.MOSSY_STONE_BRICK_STAIRS; else if (block == Blocks.STONE_BRICK_SLAB) replacement = Blocks.MOSSY_STONE_BRICK_SLAB; else if (block == Blocks.STONE_BRICK_WALL) replacement = Blocks.MOSSY_STONE_BRICK_WALL; else if (block == Blocks.COBBLESTONE) replacement = Blocks.MOSSY_COBBLESTONE; else if (block == Blocks.COBBLESTONE_STAIRS) replacement = Blocks.MOSSY_COBBLESTONE_STAIRS; else if (block == Blocks.COBBLESTONE_SLAB) replacement = Blocks.MOSSY_COBBLESTONE_SLAB; else if (block == Blocks.COBBLESTONE_WALL) replacement = Blocks.MOSSY_COBBLESTONE_WALL; else if (block == Blocks.DEEPSLATE_BRICKS) replacement = Blocks.CRACKED_DEEPSLATE_BRICKS; else if (block == Blocks.DEEPSLATE_TILES) replacement = Blocks.CRACKED_DEEPSLATE_TILES; else if (block == Blocks.NETHER_BRICKS) replacement = Blocks.CRACKED_NETHER_BRICKS; else if (block == Blocks.POLISHED_BLACKSTONE_BRICKS) replacement = Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS; else if (block == Blocks.STONE) replacement = roll(seed) < 0.7 ? Blocks.COBBLESTONE : Blocks.MOSSY_COBBLESTONE; else if (block == Blocks.SMOOTH_STONE) replacement = Blocks.STONE; if (replacement == null) return null; BlockState result = replacement.defaultBlockState(); for (var property : original.getProperties()) result = copyProperty(original, result, property); return result; }
    /**
     * The type parameter ties getValue and setValue to one property type so the copy compiles
     * without casts.
     */
    private static <T extends Comparable<T>> BlockState copyProperty(BlockState source, BlockState target, Property<T> property) { if (target.hasProperty(property)) return target.setValue(property, source.getValue(property)); return target; }
    /**
     * A block counts as exposed if any of its six neighbours is air or holds fluid; fully enclosed
     * blocks are skipped.
     */
    private static boolean isExposed(ServerLevel level, BlockPos pos) { for (Direction direction : Direction.values()) { BlockState neighbour = level.getBlockState(pos.relative(direction)); if (neighbour.isAir() || !neighbour.getFluidState().isEmpty()) return true; } return false; }
    /**
     * Planks with anything above them are kept. Glass passes once the protection and block-entity
     * checks pass, and every other block needs at least two solid neighbours among its six.
     */
    private static boolean safeToRemove(ServerLevel level, BlockPos pos, BlockState state, Set<Long> protectedBlocks) { if (protectedBlocks.contains(pos.asLong()) || level.getBlockEntity(pos) != null) return false; if (state.is(BlockTags.PLANKS) && !level.getBlockState(pos.above()).isAir()) return false; int solidNeighbours = 0; for (Direction direction : Direction.values()) if (level.getBlockState(pos.relative(direction)).isSolid()) solidNeighbours++; return isGlass(state) || solidNeighbours >= 2; }
    /**
     * Rubble follows 55% of holes. It falls through at most eight air blocks below the hole, so
     * with no air directly beneath, drop stays at the source block and the call returns. After
     * eight air blocks without a floor, the floor is air and nothing is placed. The floor must be
     * solid and not natural terrain.
     */
    private static void addRubble(ServerLevel level, BlockPos source, long seed, Map<Long, Change> changes, Set<Long> protectedBlocks) { if (roll(seed ^ source.asLong() ^ 0x774bL) > 0.55) return; BlockPos drop = source; for (int height = 0; height < 8; height++) { BlockPos below = drop.below(); if (!level.getBlockState(below).isAir()) break; drop = below; } if (!level.getBlockState(drop).isAir() || protectedBlocks.contains(drop.asLong())) return; BlockState floor = level.getBlockState(drop.below()); if (!floor.isSolid() || DecayPlacementRules.isNaturalTerrain(floor)) return; BlockState rubble = roll(seed ^ drop.asLong()) < 0.5 ? Blocks.COBBLESTONE_SLAB.defaultBlockState() : Blocks.GRAVEL.defaultBlockState(); changes.putIfAbsent(drop.asLong(), new Change(drop.immutable(), rubble, ChangeType.RUBBLE)); }
    /**
     * Fluids are ignored by the ray, so it passes through water to the block behind it.
     */
    private static BlockPos target(ServerPlayer player) { HitResult hit = player.pick(64.0, 0.0f, false); return hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK ? blockHit.getBlockPos() : null; }
    private static int noTarget(ServerPlayer player) { player.sendSystemMessage(Component.literal("Sieh auf das Gebäude, das verwittern soll.")); return 0; }
    /**
     * The arithmetic shift floors, so x = 4 and 5 share cell 2, and x = -1 and -2 share cell -1.
     */
    private static long clusterHash(BlockPos pos, long seed) { long x = pos.getX() >> 1; long y = pos.getY() >> 1; long z = pos.getZ() >> 1; return seed ^ x * 341873128712L ^ y * 132897987541L ^ z * 42317861L; }
    /**
     * Cells are three blocks wide and two high. The extra XOR keeps roof rolls apart from wall
     * rolls in the same area.
     */
    private static long roofClusterHash(BlockPos pos, long seed) { long x = Math.floorDiv(pos.getX(), 3); long y = Math.floorDiv(pos.getY(), 2); long z = Math.floorDiv(pos.getZ(), 3); return seed ^ x * 341873128712L ^ y * 132897987541L ^ z * 42317861L ^ 0x700fca7eL; }
    // Mixes the value and maps it to a uniform double in [0, 1)
    private static double roll(long value) { long mixed = value; mixed ^= mixed >>> 33; mixed *= 0xff51afd7ed558ccdL; mixed ^= mixed >>> 33; mixed *= 0xc4ceb9fe1a85ec53L; mixed ^= mixed >>> 33; return (mixed >>> 11) * 0x1.0p-53; }
    /**
     * Each change is counted once under its own type.
     */
    private static Summary summarize(List<Change> changes) { int replacement = 0, holes = 0, rubble = 0, overgrowth = 0; for (Change change : changes) switch (change.type()) { case REPLACEMENT -> replacement++; case HOLE -> holes++; case RUBBLE -> rubble++; case OVERGROWTH -> overgrowth++; } return new Summary(replacement, holes, rubble, overgrowth); }

    private StructuralDecayManager() {}
    private enum ChangeType { REPLACEMENT, HOLE, RUBBLE, OVERGROWTH }
    /**
     * One planned write: the target position, the state to set and its category for particles and
     * summaries.
     */
    private record Change(BlockPos pos, BlockState state, ChangeType type) {}
    private record Summary(int replacements, int holes, int rubble, int overgrowth) {}
}
