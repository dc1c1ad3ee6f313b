/*
 * Applies staged, repeatable decay to a cuboid region of the world. It swaps vanilla blocks for
 * cracked, mossy or weathered variants, removes parts of roofs, walls and fittings, grows moss,
 * plants, vines and cobwebs in air, drops rubble, and keeps an undo history. analyze, preview and
 * apply run the same pipeline: Bounds orders the corners, protectedPositions marks cubes around
 * block entities, non-vanilla blocks and entities, and plannedState picks each position's target
 * from a hash of position, bounds and stage. apply plans every change before writing any, then
 * adds rubble and plants and pushes an Operation onto HISTORY. undo replays the newest Operation
 * backwards.
 */
package de.welmevo.blackstone.decay;

import de.welmevo.blackstone.content.BlackstoneContent;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

public final class DecayEngine {
    /**
     * Region size limit in blocks, checked before any work; a 125-block cube (1,953,125) passes, a
     * 126-block cube (2,000,376) is rejected.
     */
    public static final long MAX_VOLUME = 2_000_000L;
    /**
     * In apply, exceeding this while planning throws before anything is written. placeRubble and
     * placeReclaimedPlants instead stop quietly once the change list reaches it.
     */
    public static final int MAX_CHANGES = 180_000;
    /**
     * Half-width of the cube protected around each center; radius 3 gives a 7×7×7 cube of 343
     * positions.
     */
    private static final int PROTECTION_RADIUS = 3;
    /**
     * Operations per player UUID, newest at the head (push, peek and pop work there; removeLast
     * drops the oldest). Static and shared by every call; entries are filled lazily by history().
     */
    private static final Map<UUID, Deque<Operation>> HISTORY = new HashMap<>();

    /**
     * Counts what a stage-5 run would do to existing blocks without changing the world. Air is
     * skipped before any check, so organic growth is never counted and air is never counted as
     * protected.
     */
    public static Analysis analyze(ServerPlayer player, BlockPos firstCorner, BlockPos secondCorner) {
        Bounds bounds = Bounds.of(firstCorner, secondCorner);
        if (bounds.volume() > MAX_VOLUME) throw new IllegalArgumentException("Region ist zu groß");
        ServerLevel level = player.serverLevel();
        Set<Long> protectedPositions = protectedPositions(level, bounds);
        int candidates = 0;
        int protectedBlocks = 0;
        int foreignBlocks = 0;
        for (BlockPos cursor : BlockPos.betweenClosed(bounds.min, bounds.max)) {
            BlockPos position = cursor.immutable();
            BlockState state = level.getBlockState(position);
            if (state.isAir()) continue;
            if (protectedPositions.contains(position.asLong())) {
                protectedBlocks++;
                continue;
            }
            if (!isVanilla(state)) {
                foreignBlocks++;
                continue;
            }
            // Stage 5 is the highest intensity, so this counts blocks whose replacement at full
            // strength is non-null. Because the hash includes the stage, these are the draws apply
            // would make at stage 5, not at lower stages.
            if (plannedState(level, position, state, 5, hash(position, bounds, 5), protectedPositions) != null) {
                candidates++;
            }
        }
        // protectedPositions.size() counts whole protection cubes, which may reach up to
        // PROTECTION_RADIUS blocks outside the region, so it can exceed the number of protected
        // blocks counted inside it.
        return new Analysis(bounds.volume(), candidates, protectedBlocks, foreignBlocks, protectedPositions.size());
    }

    /**
     * Marks planned changes with particles and changes no blocks. It only covers plannedState
     * results, so rubble and plants that apply would add later are not counted or shown.
     */
    public static Preview preview(ServerPlayer player, BlockPos firstCorner, BlockPos secondCorner, int stage) {
        Bounds bounds = Bounds.of(firstCorner, secondCorner);
        if (bounds.volume() > MAX_VOLUME) throw new IllegalArgumentException("Region ist zu groß");
        ServerLevel level = player.serverLevel();
        Set<Long> protectedPositions = protectedPositions(level, bounds);
        int candidates = 0;
        int shown = 0;
        for (BlockPos cursor : BlockPos.betweenClosed(bounds.min, bounds.max)) {
            BlockPos position = cursor.immutable();
            if (protectedPositions.contains(position.asLong())) continue;
            BlockState state = level.getBlockState(position);
            BlockState planned = plannedState(level, position, state, stage, hash(position, bounds, stage), protectedPositions);
            // Skips positions with no plan and those whose planned state is the very same state
            // object.
            if (planned == null || planned == state) continue;
            candidates++;
            // Thins particles as candidates grow: the modulus is candidates / 380 + 1. Candidates
            // 1 to 379 use modulus 1 and are all shown. From 380 to 759 the modulus is 2, so about
            // half are shown. No more than 420 particles are sent in total.
            if (shown < 420 && Math.floorMod(hash(position, bounds, stage), Math.max(1, candidates / 380 + 1)) == 0) {
                level.sendParticles(ParticleTypes.WITCH, position.getX() + 0.5, position.getY() + 0.6, position.getZ() + 0.5,
                        1, 0.08, 0.08, 0.08, 0.0);
                shown++;
            }
        }
        return new Preview(candidates, shown);
    }

    /**
     * Two phases. Planning reads the whole region first, so any size error leaves the world
     * untouched. Writing then records each before-state, applies the change, and runs the
     * follow-up passes.
     */
    public static Result apply(ServerPlayer player, BlockPos firstCorner, BlockPos secondCorner, int stage) {
        Bounds bounds = Bounds.of(firstCorner, secondCorner);
        if (bounds.volume() > MAX_VOLUME) throw new IllegalArgumentException("Region ist zu groß");
        ServerLevel level = player.serverLevel();
        Set<Long> protectedPositions = protectedPositions(level, bounds);
        List<PlannedChange> planned = new ArrayList<>();
        for (BlockPos cursor : BlockPos.betweenClosed(bounds.min, bounds.max)) {
            BlockPos position = cursor.immutable();
            // Positions holding a block entity are never planned here, even outside a protection
            // cube.
            if (protectedPositions.contains(position.asLong()) || level.getBlockEntity(position) != null) continue;
            BlockState before = level.getBlockState(position);
            BlockState after = plannedState(level, position, before, stage, hash(position, bounds, stage), protectedPositions);
            // Both checks drop no-op plans: a different instance equal to the current state would
            // otherwise be written and recorded for undo.
            if (after != null && after != before && !after.equals(before)) {
                // The throw happens while nothing has been set yet, which is what makes "nothing
                // was changed" in the message hold.
                if (planned.size() >= MAX_CHANGES) throw new IllegalArgumentException("Zu viele Änderungen – nichts wurde verändert");
                planned.add(new PlannedChange(position, before, after));
            }
        }

        List<Change> changes = new ArrayList<>();
        List<Collapse> collapsed = new ArrayList<>();
        for (PlannedChange entry : planned) {
            // The before-state is recorded first so undo can restore it. UPDATE_CLIENTS sends the
            // change to clients without notifying neighbouring blocks.
            changes.add(new Change(entry.pos(), entry.before()));
            level.setBlock(entry.pos(), entry.after(), Block.UPDATE_CLIENTS);
            // Only stage 3 and up produce rubble, and only from blocks this pass turned into air.
            if (stage >= 3 && entry.after().isAir() && !entry.before().isAir()) collapsed.add(new Collapse(entry.pos(), entry.before()));
        }
        // This order is needed. Rubble must run after the holes exist, because it searches for
        // air. Plants run last, because they scan every recorded change, rubble included, for the
        // ground they now stand on.
        placeRubble(level, bounds, stage, protectedPositions, changes, collapsed);
        placeReclaimedPlants(level, bounds, stage, protectedPositions, changes);
        // An empty run pushes nothing, so undo never pops a no-op operation.
        if (!changes.isEmpty()) {
            Deque<Operation> history = history(player);
            history.push(new Operation(level.dimension().location().toString(), changes));
            while (history.size() > 5) history.removeLast();
            UndoStore.save(level, player.getUUID(), history);
        }
        return new Result(changes.size(), protectedPositions.size());
    }

    /**
     * Returns 0 when there is no history and -1 when the newest operation belongs to another
     * dimension; that operation then stays on the stack. Otherwise it returns the number of
     * restored positions.
     */
    public static int undo(ServerPlayer player) {
        Deque<Operation> history = history(player);
        if (history.isEmpty()) return 0;
        Operation operation = history.peek();
        if (!operation.dimension.equals(player.serverLevel().dimension().location().toString())) return -1;
        history.pop();
        // Restoring in reverse matters when one position was changed twice. A collapsed block can
        // be recorded with its original state and then again with AIR when rubble lands in the
        // same hole. Going backwards sets AIR first and the original last, so the original is what
        // remains.
        for (int i = operation.changes.size() - 1; i >= 0; i--) {
            Change change = operation.changes.get(i);
            player.serverLevel().setBlock(change.pos, change.before, Block.UPDATE_CLIENTS);
        }
        // The saved history is the deque after the pop, so a restored operation cannot be undone
        // again.
        UndoStore.save(player.serverLevel(), player.getUUID(), history);
        return operation.changes.size();
    }

    private static Deque<Operation> history(ServerPlayer player) {
        // Loads the player's history from UndoStore on first access for a UUID. After that the
        // cached deque is used for every call.
        return HISTORY.computeIfAbsent(player.getUUID(), ignored -> UndoStore.load(player.serverLevel(), player.getUUID()));
    }

    /**
     * Builds the set of packed positions no pass may change. Each block entity, each non-air
     * non-vanilla block and each entity inside the region protects a cube around itself. Cubes are
     * not clipped, so the set can include positions outside the region.
     */
    private static Set<Long> protectedPositions(ServerLevel level, Bounds bounds) {
        Set<Long> protectedPositions = new HashSet<>();
        for (BlockPos cursor : BlockPos.betweenClosed(bounds.min, bounds.max)) {
            BlockState state = level.getBlockState(cursor);
            if (level.getBlockEntity(cursor) != null || (!state.isAir() && !isVanilla(state))) {
                protect(protectedPositions, cursor);
            }
        }
        // The +1 on each max coordinate makes the box cover the whole last block, because block
        // coordinates name a block's minimum corner.
        AABB area = new AABB(bounds.min.getX(), bounds.min.getY(), bounds.min.getZ(),
                bounds.max.getX() + 1.0, bounds.max.getY() + 1.0, bounds.max.getZ() + 1.0);
        // Every entity whose box meets the area counts, including the acting player when standing
        // inside. Its block position is the center of a protected cube.
        for (Entity entity : level.getEntities((Entity) null, area, entity -> true)) {
            protect(protectedPositions, entity.blockPosition());
        }
        return protectedPositions;
    }

    private static void protect(Set<Long> positions, BlockPos center) {
        for (BlockPos position : BlockPos.betweenClosed(
                center.offset(-PROTECTION_RADIUS, -PROTECTION_RADIUS, -PROTECTION_RADIUS),
                center.offset(PROTECTION_RADIUS, PROTECTION_RADIUS, PROTECTION_RADIUS))) {
            positions.add(position.asLong());
        }
    }

    /**
     * Picks a decayed state for one existing block, or null for no change. Air, any state holding
     * fluid (waterlogged blocks included) and non-vanilla blocks are never replaced. Rules are
     * tried in order and the first match wins. Removals come first, then ground patches, then
     * material swaps.
     */
    private static BlockState replacement(ServerLevel level, BlockPos position, BlockState state, int stage, long hash) {
        if (state.isAir() || !state.getFluidState().isEmpty() || !isVanilla(state)) return null;
        double random = unit(hash);
        // intensity scales the material thresholds by stage: stage 3 gives 0.6, so stone bricks
        // turn mossy below 0.12 instead of 0.20.
        double intensity = stage / 5.0;
        if (stage >= 3 && isRoofMaterial(state) && isExterior(level, position) && inRoofDamagePocket(position, stage, hash)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (stage >= 4 && isFragileExteriorDetail(state) && isExterior(level, position)
                && inDamagePocket(position, stage, hash ^ 0x6D2B79F5L)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (stage >= 4 && isWoodStructure(state) && isExterior(level, position)
                && inDamagePocket(position, stage, hash ^ 0x2F6E2B1DL)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Paving with open sky above becomes ground, split by a separate draw: below 0.34 coarse
        // dirt, 0.34 to 0.58 gravel, 0.58 to 0.78 moss block, and the rest mossy cobblestone.
        if (stage >= 3 && isOutdoorPaving(level, position, state) && inGroundDecayPatch(position, stage, hash)) {
            double groundRandom = unit(hash ^ 0x13579BDFL);
            if (groundRandom < 0.34) return Blocks.COARSE_DIRT.defaultBlockState();
            if (groundRandom < 0.58) return Blocks.GRAVEL.defaultBlockState();
            if (groundRandom < 0.78) return Blocks.MOSS_BLOCK.defaultBlockState();
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }

        // At stage 5 stone bricks turn mossy below 0.20 and cracked from 0.20 to 0.48. Stone
        // bricks that draw neither return null here, so they never reach the structural removal at
        // the end of the else branch.
        if (state.is(Blocks.STONE_BRICKS)) {
            if (random < 0.20 * intensity) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            if (random < 0.48 * intensity) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        } else {
            if (state.is(Blocks.COBBLESTONE) && random < 0.34 * intensity) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            // Stone that passes the outer threshold splits at half of it: at stage 5, below 0.12
            // becomes tuff and 0.12 to 0.24 becomes andesite.
            if (state.is(Blocks.STONE) && random < 0.24 * intensity) return random < 0.12 * intensity
                    ? Blocks.TUFF.defaultBlockState() : Blocks.ANDESITE.defaultBlockState();
            if (state.is(Blocks.POLISHED_ANDESITE) && random < 0.28 * intensity) return Blocks.ANDESITE.defaultBlockState();
            if (state.is(Blocks.DEEPSLATE_BRICKS) && random < 0.34 * intensity) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
            if (state.is(Blocks.DEEPSLATE_TILES) && random < 0.34 * intensity) return Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
            // Same half-split pattern: at stage 5, below 0.08 weathered bricks and 0.08 to 0.16
            // soot-stained bricks.
            if (state.is(Blocks.BRICKS) && random < 0.16 * intensity) return random < 0.08 * intensity
                    ? BlackstoneContent.WEATHERED_BRICKS.get().defaultBlockState()
                    : BlackstoneContent.SOOT_STAINED_BRICKS.get().defaultBlockState();
            // Shaped blocks keep every property the new block also has, such as facing, half or
            // shape, through preserveShape.
            if (state.is(Blocks.BRICK_STAIRS) && random < 0.20 * intensity) return preserveShape(state, (random < 0.10 * intensity
                    ? BlackstoneContent.WEATHERED_BRICK_STAIRS.get()
                    : BlackstoneContent.SOOT_STAINED_BRICK_STAIRS.get()).defaultBlockState());
            if (state.is(Blocks.BRICK_SLAB) && random < 0.20 * intensity) return preserveShape(state, (random < 0.10 * intensity
                    ? BlackstoneContent.WEATHERED_BRICK_SLAB.get()
                    : BlackstoneContent.SOOT_STAINED_BRICK_SLAB.get()).defaultBlockState());
            if (state.is(Blocks.BRICK_WALL) && random < 0.20 * intensity) return preserveShape(state, (random < 0.10 * intensity
                    ? BlackstoneContent.WEATHERED_BRICK_WALL.get()
                    : BlackstoneContent.SOOT_STAINED_BRICK_WALL.get()).defaultBlockState());
            if (state.is(Blocks.DEEPSLATE_BRICK_STAIRS) && random < 0.18 * intensity) return preserveShape(state, BlackstoneContent.SOOT_STAINED_BRICK_STAIRS.get().defaultBlockState());
            if (state.is(Blocks.DEEPSLATE_BRICK_SLAB) && random < 0.18 * intensity) return preserveShape(state, BlackstoneContent.SOOT_STAINED_BRICK_SLAB.get().defaultBlockState());
            if (state.is(Blocks.DEEPSLATE_BRICK_WALL) && random < 0.18 * intensity) return preserveShape(state, BlackstoneContent.SOOT_STAINED_BRICK_WALL.get().defaultBlockState());
            if ((state.is(Blocks.CALCITE) || state.is(Blocks.QUARTZ_BLOCK) || state.is(Blocks.WHITE_CONCRETE))
                    && random < 0.13 * intensity) return BlackstoneContent.CRACKED_PLASTER.get().defaultBlockState();
            if (state.is(Blocks.QUARTZ_STAIRS) && random < 0.13 * intensity) return preserveShape(state, BlackstoneContent.CRACKED_PLASTER_STAIRS.get().defaultBlockState());
            if (state.is(Blocks.QUARTZ_SLAB) && random < 0.13 * intensity) return preserveShape(state, BlackstoneContent.CRACKED_PLASTER_SLAB.get().defaultBlockState());
            // Floorboards only rot when the block above is air, so covered floors stay whole.
            if (isFloorboard(state) && random < 0.10 * intensity && level.getBlockState(position.above()).isAir()) {
                return BlackstoneContent.ROTTEN_FLOORBOARDS.get().defaultBlockState();
            }
            if (isWoodStairs(state) && random < 0.10 * intensity) return preserveShape(state, BlackstoneContent.ROTTEN_FLOORBOARD_STAIRS.get().defaultBlockState());
            if (isWoodSlab(state) && random < 0.10 * intensity) return preserveShape(state, BlackstoneContent.ROTTEN_FLOORBOARD_SLAB.get().defaultBlockState());
            // Glass has a base chance that applies at every stage: 0.126 at stage 1, rising to
            // 0.23 at stage 5.
            if (isGlass(state) && random < 0.10 + 0.13 * intensity) return Blocks.AIR.defaultBlockState();
            // Light sources only disappear from stage 2 on; at stage 2 the chance is 0.24 + 0.048
            // = 0.288.
            if (isArtificialLight(state) && stage >= 2 && random < 0.24 + 0.12 * intensity) return Blocks.AIR.defaultBlockState();
            if (stage >= 4 && isStructuralMasonry(state) && isExterior(level, position)
                    && inDamagePocket(position, stage, hash)) {
                return Blocks.AIR.defaultBlockState();
            }
        }
        return null;
    }

    private static BlockState plannedState(ServerLevel level, BlockPos position, BlockState state, int stage,
            long hash, Set<Long> protectedPositions) {
        // A replacement for an existing block takes priority. Otherwise only unprotected air may
        // receive growth, from stage 2 on, and only when none of its six neighbours is a foreign
        // block.
        BlockState decayed = replacement(level, position, state, stage, hash);
        if (decayed != null) return decayed;
        if (state.isAir() && !protectedPositions.contains(position.asLong()) && stage >= 2
                && !touchesForeignBlock(level, position)) {
            return organicGrowth(level, position, stage, hash);
        }
        return null;
    }

    /**
     * One draw decides the growth type through stage-scaled bands. At stage 5, moss carpet takes
     * below 0.075 and small plants take 0.075 to 0.135. Cobwebs need no sky and moss needs sky, so
     * their overlapping bands never compete. Vines use below 0.23 and are only tried after the
     * others fail.
     */
    private static BlockState organicGrowth(ServerLevel level, BlockPos position, int stage, long hash) {
        double intensity = stage / 5.0;
        double random = unit(hash ^ 0x4D3C2B1AL);
        // Cobwebs need a sturdy ceiling face and at least two sturdy walls around them, as in a
        // room corner.
        if (stage >= 3 && !level.canSeeSky(position) && random < 0.018 * intensity
                && level.getBlockState(position.above()).isFaceSturdy(level, position.above(), Direction.DOWN)
                && horizontalSupports(level, position) >= 2) {
            return Blocks.COBWEB.defaultBlockState();
        }
        BlockPos below = position.below();
        BlockState belowState = level.getBlockState(below);
        if (stage >= 2 && random < 0.075 * intensity && level.canSeeSky(position)
                && belowState.isFaceSturdy(level, below, Direction.UP) && isMossSurface(belowState)) {
            return Blocks.MOSS_CARPET.defaultBlockState();
        }
        // A second draw picks the plant. At stage 4 and up, below 0.12 gives azalea and up to 0.38
        // gives fern. At stage 3, below 0.38 gives fern. Everything else is short grass.
        if (stage >= 3 && random >= 0.075 * intensity && random < 0.135 * intensity
                && level.canSeeSky(position) && canSupportPlant(belowState)) {
            double selector = unit(hash ^ 0x726F6F74L);
            if (stage >= 4 && selector < 0.12) return Blocks.AZALEA.defaultBlockState();
            return selector < 0.38 ? Blocks.FERN.defaultBlockState() : Blocks.SHORT_GRASS.defaultBlockState();
        }
        // Vines only grow where the position or a horizontal neighbour can see the sky.
        if (stage >= 2 && random < 0.23 * intensity && isOpenExterior(level, position)) {
            BlockState vine = vineState(level, position, hash);
            if (vine != null) return vine;
        }
        return null;
    }

    private static BlockState vineState(ServerLevel level, BlockPos position, long hash) {
        // The hash picks the starting direction, so neighbouring positions try walls in different
        // orders. Each usable wall face sets one vine face. After each attachment a per-direction
        // draw stops the loop with chance 0.82, so vines mostly hold one face and sometimes
        // several.
        Direction[] directions = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        int start = Math.floorMod(hash, directions.length);
        BlockState vine = Blocks.VINE.defaultBlockState();
        boolean attached = false;
        for (int i = 0; i < directions.length; i++) {
            Direction direction = directions[(start + i) % directions.length];
            BlockPos support = position.relative(direction);
            BlockState supportState = level.getBlockState(support);
            if (!isVanilla(supportState) || !isFacadeSurface(supportState)
                    || !supportState.isFaceSturdy(level, support, direction.getOpposite())) continue;
            vine = vine.setValue(VineBlock.getPropertyForFace(direction), true);
            attached = true;
            if (unit(hash ^ direction.ordinal() * 2654435769L) < 0.82) break;
        }
        // Without a wall to cling to, continue a vine hanging from above.
        if (!attached && level.getBlockState(position.above()).is(Blocks.VINE)) {
            BlockState above = level.getBlockState(position.above());
            // Copies every face the vine above already has, so the hanging vine lines up with it.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (above.hasProperty(VineBlock.getPropertyForFace(direction))
                        && above.getValue(VineBlock.getPropertyForFace(direction))) {
                    vine = vine.setValue(VineBlock.getPropertyForFace(direction), true);
                    attached = true;
                }
            }
        }
        // Without any face, a vine state has nothing holding it, so null tells organicGrowth to
        // place nothing.
        return attached ? vine : null;
    }

    /**
     * Counts sturdy faces on the four horizontal sides, from 0 to 4; cobwebs need at least 2.
     */
    private static int horizontalSupports(ServerLevel level, BlockPos position) {
        int supports = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos support = position.relative(direction);
            if (level.getBlockState(support).isFaceSturdy(level, support, direction.getOpposite())) supports++;
        }
        return supports;
    }

    /**
     * True when the position or any horizontal neighbour has sky access; vertical neighbours are
     * not checked.
     */
    private static boolean isOpenExterior(ServerLevel level, BlockPos position) {
        if (level.canSeeSky(position)) return true;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.canSeeSky(position.relative(direction))) return true;
        }
        return false;
    }

    /**
     * Surfaces under open sky that can carry a moss carpet in organicGrowth.
     */
    private static boolean isMossSurface(BlockState state) {
        return state.is(Blocks.STONE_BRICKS) || state.is(Blocks.CRACKED_STONE_BRICKS)
                || state.is(Blocks.MOSSY_STONE_BRICKS) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.BRICKS)
                || state.is(Blocks.DEEPSLATE_BRICKS) || state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                || state.is(Blocks.TUFF_BRICKS) || state.is(Blocks.STONE)
                || state.is(Blocks.ANDESITE) || state.is(Blocks.TUFF);
    }

    /**
     * Ground that plants may stand on, used both for organic growth and for reclaimed plants after
     * apply.
     */
    private static boolean canSupportPlant(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL) || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.ROOTED_DIRT);
    }

    /**
     * Wall materials vines may cling to; the vine code also requires a sturdy face toward the
     * vine.
     */
    private static boolean isFacadeSurface(BlockState state) {
        return isSolidMasonry(state) || state.is(Blocks.CRACKED_STONE_BRICKS)
                || state.is(Blocks.MOSSY_STONE_BRICKS) || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.ANDESITE) || state.is(Blocks.POLISHED_ANDESITE)
                || state.is(Blocks.CALCITE) || state.is(Blocks.QUARTZ_BLOCK)
                || state.is(Blocks.WHITE_CONCRETE) || state.is(Blocks.OAK_PLANKS)
                || state.is(Blocks.SPRUCE_PLANKS) || state.is(Blocks.DARK_OAK_PLANKS);
    }

    /**
     * Checks all six neighbours, including above and below, so growth never lands beside a
     * non-vanilla block.
     */
    private static boolean touchesForeignBlock(ServerLevel level, BlockPos position) {
        for (Direction direction : Direction.values()) {
            BlockState neighbor = level.getBlockState(position.relative(direction));
            if (!neighbor.isAir() && !isVanilla(neighbor)) return true;
        }
        return false;
    }

    private static boolean isVanilla(BlockState state) {
        // Only the registry namespace decides, so any block registered outside "minecraft" counts
        // as foreign.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("minecraft");
    }

    private static boolean isGlass(BlockState state) {
        // Stained glass blocks and panes are caught by their registry path rather than listed one
        // by one.
        return state.is(Blocks.GLASS) || state.is(Blocks.GLASS_PANE)
                || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("stained_glass");
    }

    private static boolean isArtificialLight(BlockState state) {
        return state.is(Blocks.GLOWSTONE) || state.is(Blocks.SEA_LANTERN) || state.is(Blocks.LANTERN)
                || state.is(Blocks.SOUL_LANTERN) || state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.REDSTONE_LAMP) || state.is(Blocks.SHROOMLIGHT);
    }

    private static boolean isSolidMasonry(BlockState state) {
        return state.is(Blocks.STONE_BRICKS) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.STONE)
                || state.is(Blocks.BRICKS) || state.is(Blocks.DEEPSLATE_BRICKS)
                || state.is(Blocks.DEEPSLATE_TILES) || state.is(Blocks.TUFF_BRICKS);
    }

    /**
     * A superset of isSolidMasonry; only exterior blocks inside a stage 4 or 5 damage pocket are
     * removed.
     */
    private static boolean isStructuralMasonry(BlockState state) {
        return isSolidMasonry(state) || state.is(Blocks.CRACKED_STONE_BRICKS)
                || state.is(Blocks.MOSSY_STONE_BRICKS) || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.ANDESITE) || state.is(Blocks.POLISHED_ANDESITE)
                || state.is(Blocks.CALCITE) || state.is(Blocks.QUARTZ_BLOCK)
                || state.is(Blocks.WHITE_CONCRETE) || state.is(Blocks.TERRACOTTA)
                || state.is(Blocks.NETHER_BRICKS) || state.is(Blocks.RED_NETHER_BRICKS);
    }

    private static boolean isRoofMaterial(BlockState state) {
        // Compares Block identity, so any state of these blocks, whatever its facing or half,
        // counts as roof.
        Block block = state.getBlock();
        return block == Blocks.BRICK_STAIRS || block == Blocks.BRICK_SLAB
                || block == Blocks.STONE_BRICK_STAIRS || block == Blocks.STONE_BRICK_SLAB
                || block == Blocks.DEEPSLATE_BRICK_STAIRS || block == Blocks.DEEPSLATE_BRICK_SLAB
                || block == Blocks.DEEPSLATE_TILE_STAIRS || block == Blocks.DEEPSLATE_TILE_SLAB
                || block == Blocks.COBBLESTONE_STAIRS || block == Blocks.COBBLESTONE_SLAB
                || block == Blocks.NETHER_BRICK_STAIRS || block == Blocks.NETHER_BRICK_SLAB
                || block == Blocks.RED_NETHER_BRICK_STAIRS || block == Blocks.RED_NETHER_BRICK_SLAB
                || block == Blocks.DARK_OAK_STAIRS || block == Blocks.DARK_OAK_SLAB
                || block == Blocks.SPRUCE_STAIRS || block == Blocks.SPRUCE_SLAB
                || block == Blocks.OAK_STAIRS || block == Blocks.OAK_SLAB
                || block == Blocks.TERRACOTTA || block == Blocks.RED_TERRACOTTA
                || block == Blocks.BROWN_TERRACOTTA || block == Blocks.BLACK_TERRACOTTA;
    }

    private static boolean isFragileExteriorDetail(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.OAK_FENCE || block == Blocks.SPRUCE_FENCE || block == Blocks.DARK_OAK_FENCE
                || block == Blocks.IRON_BARS || block == Blocks.CHAIN
                || block == Blocks.OAK_TRAPDOOR || block == Blocks.SPRUCE_TRAPDOOR
                || block == Blocks.DARK_OAK_TRAPDOOR;
    }

    private static boolean isWoodStructure(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.OAK_PLANKS || block == Blocks.SPRUCE_PLANKS || block == Blocks.DARK_OAK_PLANKS
                || block == Blocks.OAK_LOG || block == Blocks.SPRUCE_LOG || block == Blocks.DARK_OAK_LOG
                || block == Blocks.STRIPPED_OAK_LOG || block == Blocks.STRIPPED_SPRUCE_LOG
                || block == Blocks.STRIPPED_DARK_OAK_LOG;
    }

    /**
     * Requires air above with sky access, so only exposed top surfaces become ground patches.
     */
    private static boolean isOutdoorPaving(ServerLevel level, BlockPos position, BlockState state) {
        if (!level.getBlockState(position.above()).isAir() || !level.canSeeSky(position.above())) return false;
        Block block = state.getBlock();
        return block == Blocks.STONE || block == Blocks.SMOOTH_STONE || block == Blocks.STONE_BRICKS
                || block == Blocks.COBBLESTONE || block == Blocks.ANDESITE || block == Blocks.POLISHED_ANDESITE
                || block == Blocks.BRICKS || block == Blocks.GRANITE || block == Blocks.POLISHED_GRANITE
                || block == Blocks.DIORITE || block == Blocks.POLISHED_DIORITE
                || block == Blocks.GRAY_CONCRETE || block == Blocks.LIGHT_GRAY_CONCRETE
                || block == Blocks.WHITE_CONCRETE || block == Blocks.TERRACOTTA;
    }

    /**
     * Turns some collapsed blocks into debris on the surface below them. Each collapse is picked
     * with chance 0.22, or 0.34 at stage 5. The debris then moves down through air until it finds
     * a sturdy upward face.
     */
    private static void placeRubble(ServerLevel level, Bounds bounds, int stage, Set<Long> protectedPositions,
            List<Change> changes, List<Collapse> collapsed) {
        Set<Long> occupied = new HashSet<>();
        for (Collapse collapse : collapsed) {
            long seed = hash(collapse.pos(), bounds, stage + 101);
            if (unit(seed) > (stage == 5 ? 0.34 : 0.22)) continue;
            // The search starts at the collapsed position itself, which is already air, so debris
            // may settle right in the hole when the block below holds.
            BlockPos landing = collapse.pos();
            // Let the debris fall until it rests on a sturdy surface.
            for (int depth = 0; depth < 14 && landing.getY() > bounds.min().getY() && level.getBlockState(landing).isAir(); depth++) {
                BlockPos below = landing.below();
                BlockState belowState = level.getBlockState(below);
                if (!belowState.isAir() && belowState.isFaceSturdy(level, below, Direction.UP)) {
                    // occupied keeps two debris pieces off the same spot. Debris also needs air
                    // above it and no block entity at the landing spot.
                    if (!protectedPositions.contains(landing.asLong()) && occupied.add(landing.asLong())
                            && level.getBlockEntity(landing) == null && level.getBlockState(landing.above()).isAir()) {
                        // Reaching the cap ends the whole rubble pass, not just this piece.
                        if (changes.size() >= MAX_CHANGES) return;
                        BlockState rubble = rubbleState(collapse.before(), seed);
                        // AIR is the correct before-state because the loop only reaches this point
                        // while the landing position is air.
                        changes.add(new Change(landing, Blocks.AIR.defaultBlockState()));
                        level.setBlock(landing, rubble, Block.UPDATE_CLIENTS);
                    }
                    // The search ends at the first sturdy surface even when placement was refused,
                    // so debris never falls past a blocked landing.
                    break;
                }
                landing = below;
            }
        }
    }

    private static void placeReclaimedPlants(ServerLevel level, Bounds bounds, int stage,
            Set<Long> protectedPositions, List<Change> changes) {
        // Ground positions are gathered into their own list first, because the next loop appends
        // to changes and must not iterate it at the same time. Matches include ground-patch coarse
        // dirt and moss block.
        if (stage < 3) return;
        List<BlockPos> ground = new ArrayList<>();
        for (Change change : changes) {
            BlockState current = level.getBlockState(change.pos());
            if (canSupportPlant(current)) ground.add(change.pos());
        }
        for (BlockPos supportPosition : ground) {
            if (changes.size() >= MAX_CHANGES) return;
            BlockPos plant = supportPosition.above();
            if (!level.getBlockState(plant).isAir() || protectedPositions.contains(plant.asLong())
                    || level.getBlockEntity(plant) != null || touchesForeignBlock(level, plant)) continue;
            long seed = hash(plant, bounds, stage + 211);
            // Chance per spot: 0.13 at stage 3, 0.23 at stage 4, 0.34 at stage 5.
            if (unit(seed) > (stage == 5 ? 0.34 : stage == 4 ? 0.23 : 0.13)) continue;
            double selector = unit(seed ^ 0x726F6F74L);
            // At stage 4 and up, below 0.10 gives azalea; below 0.42 gives fern; otherwise short
            // grass.
            BlockState plantState = stage >= 4 && selector < 0.10 ? Blocks.AZALEA.defaultBlockState()
                    : selector < 0.42 ? Blocks.FERN.defaultBlockState() : Blocks.SHORT_GRASS.defaultBlockState();
            changes.add(new Change(plant, Blocks.AIR.defaultBlockState()));
            level.setBlock(plant, plantState, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Wooden sources become a stripped spruce log lying along X or Z. Brick, deepslate or tuff and
     * other sources map to their own stair or slab. About 28% become stairs (draw above 0.72) and
     * the rest slabs.
     */
    private static BlockState rubbleState(BlockState source, long seed) {
        boolean stair = unit(seed ^ 0x5F31L) > 0.72;
        if (isWoodStructure(source) || isWoodStairs(source) || isWoodSlab(source)) {
            var axis = unit(seed ^ 0x77AACCL) < 0.5 ? net.minecraft.core.Direction.Axis.X
                    : net.minecraft.core.Direction.Axis.Z;
            return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, axis);
        }
        BlockState state;
        if (source.is(Blocks.BRICKS)) {
            state = stair ? BlackstoneContent.WEATHERED_BRICK_STAIRS.get().defaultBlockState()
                    : BlackstoneContent.WEATHERED_BRICK_SLAB.get().defaultBlockState();
        } else if (source.is(Blocks.DEEPSLATE_BRICKS) || source.is(Blocks.DEEPSLATE_TILES) || source.is(Blocks.TUFF_BRICKS)) {
            state = stair ? BlackstoneContent.SOOT_STAINED_BRICK_STAIRS.get().defaultBlockState()
                    : BlackstoneContent.SOOT_STAINED_BRICK_SLAB.get().defaultBlockState();
        } else {
            state = stair ? Blocks.COBBLESTONE_STAIRS.defaultBlockState()
                    : Blocks.COBBLESTONE_SLAB.defaultBlockState();
        }
        if (stair && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            // The seed modulo 4 gives a horizontal data value from 0 to 3, so stair rubble faces a
            // hash-chosen direction.
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    net.minecraft.core.Direction.from2DDataValue((int) Math.floorMod(seed, 4L)));
        }
        return state;
    }

    private static boolean isFloorboard(BlockState state) {
        return state.is(Blocks.OAK_PLANKS) || state.is(Blocks.SPRUCE_PLANKS) || state.is(Blocks.DARK_OAK_PLANKS);
    }

    private static boolean isWoodStairs(BlockState state) {
        return state.is(Blocks.OAK_STAIRS) || state.is(Blocks.SPRUCE_STAIRS) || state.is(Blocks.DARK_OAK_STAIRS);
    }

    private static boolean isWoodSlab(BlockState state) {
        return state.is(Blocks.OAK_SLAB) || state.is(Blocks.SPRUCE_SLAB) || state.is(Blocks.DARK_OAK_SLAB);
    }

    /**
     * True when the block above has sky access or any horizontal neighbour is air, which includes
     * holes opened earlier in the world.
     */
    private static boolean isExterior(ServerLevel level, BlockPos position) {
        if (level.canSeeSky(position.above())) return true;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(position.relative(direction)).isAir()) return true;
        }
        return false;
    }

    /**
     * Removes rough ellipsoids of wall. The world is split into 8×6×8 cells, and a cell is active
     * when its draw reaches 0.82 at stage 4 or 0.68 at stage 5. Its center is placed randomly
     * inside the cell. Example: x = 13 falls in cellX = 1, so the center X lies between 9.5 and
     * 14.5.
     */
    private static boolean inDamagePocket(BlockPos position, int stage, long positionHash) {
        int cellX = Math.floorDiv(position.getX(), 8);
        int cellY = Math.floorDiv(position.getY(), 6);
        int cellZ = Math.floorDiv(position.getZ(), 8);
        BlockPos cell = new BlockPos(cellX, cellY, cellZ);
        // Zero bounds make the cell seed independent of the selection, so a pocket sits in the
        // same world spot whatever region is chosen.
        long seed = hash(cell, new Bounds(BlockPos.ZERO, BlockPos.ZERO), stage + 37);
        if (unit(seed) < (stage == 4 ? 0.82 : 0.68)) return false;

        double centerX = cellX * 8 + 1.5 + unit(seed ^ 0x41A7L) * 5.0;
        double centerY = cellY * 6 + 1.0 + unit(seed ^ 0x9E37L) * 4.0;
        double centerZ = cellZ * 8 + 1.5 + unit(seed ^ 0x71C5L) * 5.0;
        // Semi-axes are 2.5, 1.8 and 2.5 at stage 4, and 3.2, 2.4 and 3.2 at stage 5. Inside the
        // ellipsoid, about 14% of blocks are spared by the per-block draw.
        double dx = (position.getX() + 0.5 - centerX) / (stage == 5 ? 3.2 : 2.5);
        double dy = (position.getY() + 0.5 - centerY) / (stage == 5 ? 2.4 : 1.8);
        double dz = (position.getZ() + 0.5 - centerZ) / (stage == 5 ? 3.2 : 2.5);
        return dx * dx + dy * dy + dz * dz < 1.0 && unit(positionHash ^ seed) > 0.14;
    }

    /**
     * A column version of the damage pocket for roofs, using 10×10 cells with no Y limit. The
     * activation draw must reach 0.90, 0.76 or 0.61 for stages 3, 4 and 5. The radius is 2.8, 3.6
     * or 4.5, and about 9% of blocks inside are spared.
     */
    private static boolean inRoofDamagePocket(BlockPos position, int stage, long positionHash) {
        int cellX = Math.floorDiv(position.getX(), 10);
        int cellZ = Math.floorDiv(position.getZ(), 10);
        BlockPos cell = new BlockPos(cellX, 0, cellZ);
        long seed = hash(cell, new Bounds(BlockPos.ZERO, BlockPos.ZERO), stage + 83);
        double activation = stage == 3 ? 0.90 : stage == 4 ? 0.76 : 0.61;
        if (unit(seed) < activation) return false;
        double centerX = cellX * 10 + 2.0 + unit(seed ^ 0x2244L) * 6.0;
        double centerZ = cellZ * 10 + 2.0 + unit(seed ^ 0x6688L) * 6.0;
        double radius = stage == 5 ? 4.5 : stage == 4 ? 3.6 : 2.8;
        double dx = (position.getX() + 0.5 - centerX) / radius;
        double dz = (position.getZ() + 0.5 - centerZ) / radius;
        return dx * dx + dz * dz < 1.0 && unit(positionHash ^ seed) > 0.09;
    }

    /**
     * Circular ground patches on 9×9 cells. The activation draw must reach 0.87, 0.72 or 0.55 for
     * stages 3 to 5. The radius is 2.2, 3.0 or 3.8, and about 18% of blocks inside are spared.
     */
    private static boolean inGroundDecayPatch(BlockPos position, int stage, long positionHash) {
        int cellX = Math.floorDiv(position.getX(), 9);
        int cellZ = Math.floorDiv(position.getZ(), 9);
        BlockPos cell = new BlockPos(cellX, 0, cellZ);
        long seed = hash(cell, new Bounds(BlockPos.ZERO, BlockPos.ZERO), stage + 149);
        double activation = stage == 3 ? 0.87 : stage == 4 ? 0.72 : 0.55;
        if (unit(seed) < activation) return false;
        double centerX = cellX * 9 + 1.5 + unit(seed ^ 0x1133L) * 6.0;
        double centerZ = cellZ * 9 + 1.5 + unit(seed ^ 0x5577L) * 6.0;
        double radius = stage == 5 ? 3.8 : stage == 4 ? 3.0 : 2.2;
        double dx = (position.getX() + 0.5 - centerX) / radius;
        double dz = (position.getZ() + 0.5 - centerZ) / radius;
        return dx * dx + dz * dz < 1.0 && unit(positionHash ^ seed) > 0.18;
    }

    /**
     * Copies each property of the old state that the new block also defines; properties it lacks
     * are skipped.
     */
    private static BlockState preserveShape(BlockState original, BlockState target) {
        for (Property<?> property : original.getProperties()) {
            if (target.hasProperty(property)) target = copyProperty(original, target, property);
        }
        return target;
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState original, BlockState target,
            Property<T> property) {
        return target.setValue(property, original.getValue(property));
    }

    // Deterministic per-position hash, mixed with a 64-bit finalizer.
    private static long hash(BlockPos position, Bounds bounds, int stage) {
        // * binds tighter than ^, so the position, both scaled corners and the scaled stage are
        // xored together. Since the stage is mixed in, each stage draws independently: a block
        // that cracks at stage 3 need not crack at stage 5. A different selection also changes
        // every draw.
        long value = position.asLong() ^ bounds.min.asLong() * 31L ^ bounds.max.asLong() * 17L ^ stage * 7_919L;
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        return value ^ value >>> 33;
    }

    // Maps the upper 53 bits of a hash to [0, 1).
    private static double unit(long value) {
        // The top value is just below 1, so a test "unit(x) < p" succeeds for about a fraction p
        // of hashes.
        return (value >>> 11) * 0x1.0p-53;
    }

    /**
     * Only static methods exist; no instances are made.
     */
    private DecayEngine() {
    }

    private record Bounds(BlockPos min, BlockPos max) {
        /**
         * Orders each axis separately, so the two corners may be given in any order.
         */
        private static Bounds of(BlockPos first, BlockPos second) {
            return new Bounds(new BlockPos(
                    Math.min(first.getX(), second.getX()),
                    Math.min(first.getY(), second.getY()),
                    Math.min(first.getZ(), second.getZ())
            ), new BlockPos(
                    Math.max(first.getX(), second.getX()),
                    Math.max(first.getY(), second.getY()),
                    Math.max(first.getZ(), second.getZ())
            ));
        }

        private long volume() {
            // The long cast makes the multiplication happen in long; a 10×5×10 region gives 500.
            return (long) (max.getX() - min.getX() + 1)
                    * (max.getY() - min.getY() + 1)
                    * (max.getZ() - min.getZ() + 1);
        }
    }

    /**
     * particles is the number actually sent, at most 420.
     */
    public record Preview(int candidates, int particles) {
    }

    public record Analysis(long volume, int candidates, int protectedBlocks, int foreignBlocks, int protectedPositions) {
    }

    /**
     * changes counts every recorded position, including rubble and reclaimed plants.
     */
    public record Result(int changes, int protectedPositions) {
    }

    /**
     * Holds the state to put back on undo; the after-state is not stored.
     */
    record Change(BlockPos pos, BlockState before) {
    }

    /**
     * dimension holds the level's location string; undo compares it with the player's current
     * level.
     */
    record Operation(String dimension, List<Change> changes) {
    }

    private record PlannedChange(BlockPos pos, BlockState before, BlockState after) {
    }

    /**
     * A block that apply turned into air at stage 3 or higher, kept with its old state so
     * rubbleState can pick matching debris.
     */
    private record Collapse(BlockPos pos, BlockState before) {
    }
}
