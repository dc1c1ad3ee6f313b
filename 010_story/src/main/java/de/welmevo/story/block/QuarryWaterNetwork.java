/*
 * Decides whether a hydro generator is fed by water. It searches breadth-first through connected
 * water-network blocks for an intake grate that has water beside it and that was reached along a
 * path passing through an open intake valve. Closed valves block the search, and unloaded
 * positions are skipped rather than loaded. The search gives up after 1024 visited states.
 */
package de.welmevo.story.block;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class QuarryWaterNetwork {
        private static final int MAX_NODES = 1024;

    private QuarryWaterNetwork() {
    }

    public static boolean hasPressurizedIntake(Level level, BlockPos generatorPos) {
        ArrayDeque<SearchNode> queue = new ArrayDeque<>();
        // Visited holds the position and the valve flag together, so a block first reached without
        // passing a valve is searched again once a path through an open valve reaches it.
        Set<SearchNode> visited = new HashSet<>();
        queue.add(new SearchNode(generatorPos, false));

        while (!queue.isEmpty() && visited.size() < MAX_NODES) {
            SearchNode node = queue.removeFirst();
            if (!visited.add(node)) continue;
            if (!level.hasChunkAt(node.pos())) continue;
            BlockState state = level.getBlockState(node.pos());
            // If the generator position itself is not a water node, the search ends here and
            // returns false.
            if (!(state.getBlock() instanceof QuarryWaterNode)) continue;

            boolean throughOpenValve = node.throughOpenValve();
            if (state.getBlock() instanceof WaterIntakeValveBlock) {
                // A closed valve ends that path, and an open one marks every block reached through
                // it.
                if (!state.getValue(WaterIntakeValveBlock.OPEN)) continue;
                throughOpenValve = true;
            }
            // Example: generator, pipe, open valve, pipe, then a grate beside water returns true;
            // the same grate reached only by a path that skips the valve does not count.
            if (state.getBlock() instanceof WaterIntakeGrateBlock && throughOpenValve && touchesWater(level, node.pos())) {
                return true;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = node.pos().relative(direction);
                if (!level.hasChunkAt(next)) continue;
                if (level.getBlockState(next).getBlock() instanceof QuarryWaterNode) {
                    // Neighbours are queued without a visited check, and repeats are dropped when
                    // they are dequeued.
                    queue.addLast(new SearchNode(next, throughOpenValve));
                }
            }
        }
        return false;
    }

    private static boolean touchesWater(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (level.hasChunkAt(pos.relative(direction)) && level.getFluidState(pos.relative(direction)).is(FluidTags.WATER)) return true;
        }
        return false;
    }

    private record SearchNode(BlockPos pos, boolean throughOpenValve) {
    }
}
