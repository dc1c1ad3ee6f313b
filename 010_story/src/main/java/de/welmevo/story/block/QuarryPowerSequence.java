/*
 * Walks a network of quarry blocks breadth-first from a start position and rewrites their states
 * in one of three ways. energize schedules each cable and lift controller to tick later in
 * proportion to its hop distance, and deenergize clears power flags at once. resetPuzzle also
 * returns breakers, hydro generators and intake valves to their idle states, crossing
 * water-network blocks as well as power blocks. Each walk moves across the six face neighbours and
 * stops once 1024 distinct positions have been visited. The class keeps no state between calls, so
 * the methods may be called in any order.
 */
package de.welmevo.story.block;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class QuarryPowerSequence {
        /**
         * Caps the visited set per walk, so a huge or looping network costs a bounded number of
         * block reads; blocks beyond the cap keep their state.
         */
        private static final int MAX_NODES = 1024;
    /**
     * The delay grows by 2 ticks per hop and is capped at 60, so every block 30 or more hops out
     * is scheduled for the same tick.
     */
    private static final int TICKS_PER_NODE = 2;
    private static final int MAX_DELAY = 60;

    private QuarryPowerSequence() {
    }

    public static void energize(ServerLevel level, BlockPos origin) {
        ArrayDeque<Node> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        // The origin starts at distance 0; if it is not a power node, the loop ends after this one
        // entry because nothing else is queued.
        queue.add(new Node(origin.immutable(), 0));
        while (!queue.isEmpty() && visited.size() < MAX_NODES) {
            Node node = queue.removeFirst();
            // A position can be queued more than once before its first visit. The queue is
            // first-in first-out and distance rises by one per hop, so the first copy dequeued
            // carries the shortest distance, and later copies are dropped here.
            if (!visited.add(node.pos())) continue;
            BlockState state = level.getBlockState(node.pos());
            if (!(state.getBlock() instanceof QuarryPowerNode)) continue;
                        // Example: a block 5 hops out gets delay 10, and one 40 hops out gets
                        // min(60, 80) = 60.
                        int delay = Math.min(MAX_DELAY, node.distance() * TICKS_PER_NODE);
            if (state.getBlock() instanceof OldPowerCableBlock cable) {
                                // PULSE is clamped to 31, so the 5-hop cable stores 5 and the
                                // 40-hop cable stores 31.
                                int pulse = Math.min(31, node.distance());
                // Power is cleared now and the hop count is recorded; what the cable does at its
                // scheduled tick is decided by the cable block.
                level.setBlock(node.pos(), state
                        .setValue(OldPowerCableBlock.POWERED, false)
                        .setValue(OldPowerCableBlock.PULSE, pulse), Block.UPDATE_ALL);
                                // A cable at the origin has delay 0, which is raised to 1 so its
                                // tick lands on a later tick rather than the current one.
                                level.scheduleTick(node.pos(), cable, Math.max(1, delay));
            } else if (state.getBlock() instanceof QuarryLiftControllerBlock controller) {
                                                // Controllers are scheduled 3 ticks after a cable at
                                                // the same distance, with a floor of 2: a controller
                                                // at the origin ticks after 3 ticks, and one 10 hops
                                                // out after 23.
                                                level.scheduleTick(node.pos(), controller, Math.max(2, delay + 3));
            }
            for (Direction direction : Direction.values()) {
                BlockPos next = node.pos().relative(direction);
                // Only power nodes are queued, so apart from the origin the walk does not step
                // outside the network.
                if (visited.contains(next) || !(level.getBlockState(next).getBlock() instanceof QuarryPowerNode)) continue;
                queue.addLast(new Node(next.immutable(), node.distance() + 1));
            }
        }
    }

    /**
     * Runs the same walk without distances and writes only when a flag is set, so idle blocks
     * cause no block update. A controller is cleared only while READY is true, so one with ACTIVE
     * set and READY clear is left as it is here, unlike in resetPuzzle.
     */
    public static void deenergize(ServerLevel level, BlockPos origin) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(origin.immutable());
        while (!queue.isEmpty() && visited.size() < MAX_NODES) {
            BlockPos pos = queue.removeFirst();
            if (!visited.add(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof QuarryPowerNode)) continue;
            if (state.getBlock() instanceof OldPowerCableBlock && state.getValue(OldPowerCableBlock.POWERED)) {
                level.setBlock(pos, state.setValue(OldPowerCableBlock.POWERED, false), Block.UPDATE_ALL);
            } else if (state.getBlock() instanceof QuarryLiftControllerBlock && state.getValue(QuarryLiftControllerBlock.READY)) {
                level.setBlock(pos, state
                        .setValue(QuarryLiftControllerBlock.READY, false)
                        .setValue(QuarryLiftControllerBlock.ACTIVE, false), Block.UPDATE_ALL);
            }
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (visited.contains(next) || !(level.getBlockState(next).getBlock() instanceof QuarryPowerNode)) continue;
                queue.addLast(next.immutable());
            }
        }
    }

    /**
     * Crosses both power and water nodes, so a valve or generator is reached even when it is
     * joined only through water blocks. Each block is written only when its state differs from the
     * idle one.
     */
    public static void resetPuzzle(ServerLevel level, BlockPos origin) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(origin.immutable());
        while (!queue.isEmpty() && visited.size() < MAX_NODES) {
            BlockPos pos = queue.removeFirst();
            if (!visited.add(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof QuarryPowerNode || state.getBlock() instanceof QuarryWaterNode)) continue;
            if (state.getBlock() instanceof OldPowerCableBlock && state.getValue(OldPowerCableBlock.POWERED)) {
                level.setBlock(pos, state.setValue(OldPowerCableBlock.POWERED, false), Block.UPDATE_ALL);
            } else if (state.getBlock() instanceof QuarryLiftControllerBlock
                    && (state.getValue(QuarryLiftControllerBlock.READY)
                    || state.getValue(QuarryLiftControllerBlock.ACTIVE))) {
                level.setBlock(pos, state
                        .setValue(QuarryLiftControllerBlock.READY, false)
                        .setValue(QuarryLiftControllerBlock.ACTIVE, false), Block.UPDATE_ALL);
            } else if (state.getBlock() instanceof QuarryBreakerBlock
                    && state.getValue(QuarryBreakerBlock.ENABLED)) {
                level.setBlock(pos, state.setValue(QuarryBreakerBlock.ENABLED, false), Block.UPDATE_ALL);
            } else if (state.getBlock() instanceof OldHydroGeneratorBlock) {
                                if (state.getValue(OldHydroGeneratorBlock.STAGE) != 0) {
                    level.setBlock(pos, state.setValue(OldHydroGeneratorBlock.STAGE, 0), Block.UPDATE_ALL);
                }
            } else if (state.getBlock() instanceof WaterIntakeValveBlock
                    && state.getValue(WaterIntakeValveBlock.OPEN)) {
                level.setBlock(pos, state.setValue(WaterIntakeValveBlock.OPEN, false), Block.UPDATE_ALL);
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                BlockState nextState = level.getBlockState(next);
                if (visited.contains(next)) continue;
                if (nextState.getBlock() instanceof QuarryPowerNode
                        || nextState.getBlock() instanceof QuarryWaterNode) {
                    queue.addLast(next.immutable());
                }
            }
        }
    }

    /**
     * Pairs a position with its hop count from the origin for energize.
     */
    private record Node(BlockPos pos, int distance) {
    }
}
