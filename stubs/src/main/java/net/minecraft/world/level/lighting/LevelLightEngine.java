// Stand-in for Minecraft's LevelLightEngine (host, not rebuilt): a level's block light, one level (0-15) per position.
// checkBlock queues a position; runLightUpdates (the server level runs it each tick) works the queue off: light that no
// source supports any more goes dark, then the light of emitting blocks spreads, one less per step, through every
// position that is not a full opaque block. Sky light is 15 where the sky is open, else 0.
package net.minecraft.world.level.lighting;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LevelLightEngine {
    private final LevelReader level;
    private final Map<BlockPos, Integer> blockLight = new ConcurrentHashMap<>();
    private final Set<BlockPos> pending = new LinkedHashSet<>();

    public LevelLightEngine(LevelReader level) {
        this.level = level;
    }

    public synchronized void checkBlock(BlockPos pos) {
        pending.add(pos.immutable());
    }

    /** Works off every queued check; returns how many there were. */
    public int runLightUpdates() {
        List<BlockPos> checks;
        synchronized (this) {
            checks = new ArrayList<>(pending);
            pending.clear();
        }
        for (BlockPos pos : checks) {
            recheck(pos);
        }
        return checks.size();
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        // Unlike Minecraft's engine, which spreads sky light and lets it fall off under cover,
        // this stub reads sky light straight from canSeeSky, so it is only ever 15 or 0.
        return layer == LightLayer.BLOCK ? pos -> blockLight.getOrDefault(pos.immutable(), 0) : pos -> level.canSeeSky(pos) ? 15 : 0;
    }

    private void recheck(BlockPos pos) {
        Deque<BlockPos> spread = new ArrayDeque<>();
        Deque<Darkening> darkening = new ArrayDeque<>();
        List<BlockPos> darkened = new ArrayList<>();
        int old = light(pos);
        if (old > 0) {
            set(pos, 0);
            darkening.add(new Darkening(pos, old));
            darkened.add(pos);
        }
        while (!darkening.isEmpty()) {
            Darkening current = darkening.poll();
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.pos().relative(direction);
                int value = light(neighbor);
                if (value == 0) {
                    continue;
                }
                if (value < current.level()) {
                    set(neighbor, 0);
                    darkening.add(new Darkening(neighbor, value));
                    darkened.add(neighbor);
                } else {
                    spread.add(neighbor);
                }
            }
        }
        for (BlockPos dark : darkened) {
            int emission = emission(dark);
            if (emission > light(dark)) {
                set(dark, emission);
                spread.add(dark);
            }
        }
        int emission = emission(pos);
        if (emission > light(pos)) {
            set(pos, emission);
        }
        spread.add(pos);
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (light(neighbor) > 0) {
                spread.add(neighbor);
            }
        }
        while (!spread.isEmpty()) {
            BlockPos current = spread.poll();
            int value = light(current);
            if (value <= 1) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.relative(direction);
                // Minecraft's engine lowers light by each block's own light dampening and face
                // shapes; here only a full occluding cube stops light, and every other block costs
                // one level.
                if (level.isOutsideBuildHeight(neighbor) || isOpaque(neighbor) || light(neighbor) >= value - 1) {
                    continue;
                }
                set(neighbor, value - 1);
                spread.add(neighbor);
            }
        }
    }

    private int light(BlockPos pos) {
        return blockLight.getOrDefault(pos, 0);
    }

    private void set(BlockPos pos, int value) {
        if (value <= 0) {
            blockLight.remove(pos);
        } else {
            blockLight.put(pos, value);
        }
    }

    private int emission(BlockPos pos) {
        return level.getBlockState(pos).getLightEmission(level, pos);
    }

    /** A full block that occludes: light does not pass into it. */
    private boolean isOpaque(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getBlock().properties().canOcclude) {
            return false;
        }
        VoxelShape shape = state.getShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        AABB box = shape.bounds();
        return box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1;
    }

    private record Darkening(BlockPos pos, int level) {
    }
}
