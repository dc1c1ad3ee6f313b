/*
 * Answers power questions with breadth-first searches over QuarryPowerNode blocks joined face to
 * face. isPowered asks whether a generator at STAGE 3 can be reached from a position along a path
 * through at least one enabled breaker. hasRunningGenerator asks whether such a generator can be
 * reached from a breaker without passing through it or any other breaker. Both give up and return
 * false once 4096 entries have been visited.
 */
package de.welmevo.story.block;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Bounded connectivity searches across connected quarry power nodes. */
public final class QuarryPowerNetwork {
    /**
     * Bounds each search by the number of visited entries; once the bound is reached, the search
     * ends with false.
     */
    private static final int MAX_NODES = 4096;

    public static boolean isPowered(Level level, BlockPos origin) {
        ArrayDeque<SearchNode> queue = new ArrayDeque<>();
        Set<SearchNode> visited = new HashSet<>();
        // Each entry records whether its path crossed an enabled breaker, so one position can be
        // visited twice, once for each flag value.
        queue.add(new SearchNode(origin, false));
        while (!queue.isEmpty() && visited.size() < MAX_NODES) {
            SearchNode node = queue.removeFirst();
            if (!visited.add(node) || !level.hasChunkAt(node.pos())) continue;
            BlockState state = level.getBlockState(node.pos());
            // The origin is explored even when it is not a node, so any position can ask about the
            // nodes next to it.
            if (!(state.getBlock() instanceof QuarryPowerNode) && !node.pos().equals(origin)) continue;
            boolean throughBreaker = node.throughBreaker();
            if (state.getBlock() instanceof QuarryBreakerBlock) {
                // A disabled breaker ends the path; an enabled one marks every path that continues
                // past it.
                if (!state.getValue(QuarryBreakerBlock.ENABLED)) continue;
                throughBreaker = true;
            }
            if (state.getBlock() instanceof OldHydroGeneratorBlock
                    && state.getValue(OldHydroGeneratorBlock.STAGE) == 3) {
                // A running generator reached without crossing a breaker does not count, but the
                // search still continues through it.
                if (throughBreaker) return true;
            }
            for (Direction direction : Direction.values()) {
                BlockPos next = node.pos().relative(direction);
                if (level.getBlockState(next).getBlock() instanceof QuarryPowerNode) {
                    queue.addLast(new SearchNode(next, throughBreaker));
                }
            }
        }
        return false;
    }

    public static boolean hasRunningGenerator(Level level, BlockPos breakerPos) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        for (Direction direction : Direction.values()) queue.add(breakerPos.relative(direction));
        while (!queue.isEmpty() && visited.size() < MAX_NODES) {
            BlockPos pos = queue.removeFirst();
            // Seeding with the six neighbours and skipping breakerPos keeps the search from
            // looping back through the starting breaker; its ENABLED value is never read.
            if (!visited.add(pos) || pos.equals(breakerPos) || !level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof QuarryPowerNode)) continue;
            if (state.getBlock() instanceof OldHydroGeneratorBlock
                    && state.getValue(OldHydroGeneratorBlock.STAGE) == 3) {
                return true;
            }
            // Other breakers end a branch, so generators reachable only through another breaker
            // are not found.
            if (state.getBlock() instanceof QuarryBreakerBlock) continue;
            for (Direction direction : Direction.values()) queue.addLast(pos.relative(direction));
        }
        return false;
    }

    private record SearchNode(BlockPos pos, boolean throughBreaker) {
    }

    private QuarryPowerNetwork() {
    }
}
