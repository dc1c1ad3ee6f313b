/*
 * Returns quarry puzzle blocks to their idle states in two ways. First, each chunk loaded from
 * storage is scanned once per server run, two ticks after it loads, and any open valve, non-zero
 * generator, enabled breaker, powered cable or readied controller in it is reset in place. Second,
 * schedule records a deadline 6000 ticks ahead for a puzzle origin, and the server tick handler
 * runs QuarryPowerSequence.resetPuzzle there once the deadline passes, unless cancel removed it
 * first. All bookkeeping lives in static collections that are cleared whenever a different server
 * instance is seen.
 */
package de.welmevo.story.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class QuarryPuzzleRestartReset {
        /**
         * 6000 ticks is five minutes at the standard 20 ticks per second.
         */
        public static final int AUTO_RESET_TICKS = 6_000;

    /**
     * Entries are never removed during a server run, so a chunk that unloads and loads again is
     * not reset a second time.
     */
    private static final Set<LoadedChunk> PROCESSED = new HashSet<>();
    /**
     * Chunks waiting out their short delay before being scanned, in load order.
     */
    private static final Queue<PendingChunk> PENDING = new ArrayDeque<>();
    /**
     * Deadline in server ticks for each puzzle origin; scheduling the same origin again replaces
     * its deadline.
     */
    private static final Map<PuzzleOrigin, Long> RESET_DEADLINES = new HashMap<>();
    /**
     * The server that the collections belong to, compared by identity.
     */
    private static MinecraftServer currentServer;

    private QuarryPuzzleRestartReset() {
    }

    /**
     * Clears all state when a new server instance appears, so marks and deadlines from an earlier
     * server do not carry into a new one.
     */
    private static void syncServer(MinecraftServer server) {
        if (server == currentServer) return;
        currentServer = server;
        PROCESSED.clear();
        PENDING.clear();
        RESET_DEADLINES.clear();
    }

    public static void schedule(ServerLevel level, BlockPos origin) {
        syncServer(level.getServer());
        RESET_DEADLINES.put(
                new PuzzleOrigin(level.dimension(), origin.asLong()),
                level.getServer().getTickCount() + (long) AUTO_RESET_TICKS
        );
    }

    /**
     * Does not sync the server first; removing an origin that has no deadline changes nothing.
     */
    public static void cancel(ServerLevel level, BlockPos origin) {
        RESET_DEADLINES.remove(new PuzzleOrigin(level.dimension(), origin.asLong()));
    }

    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server-side chunks read from storage are handled; freshly generated chunks are
        // skipped.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)
                || event.isNewChunk()) {
            return;
        }
        syncServer(level.getServer());
        ChunkPos chunkPos = chunk.getPos();
        LoadedChunk key = new LoadedChunk(level.dimension(), chunkPos.toLong());
        // If the chunk unloads and a new chunk object loads before the scan, the old entry fails
        // the identity check in onServerTick, and because the key is already marked, the chunk is
        // not scanned again in this run.
        if (!PROCESSED.add(key)) return;
        PENDING.add(new PendingChunk(level, chunk, level.getServer().getTickCount() + 2));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        syncServer(event.getServer());
        long tick = event.getServer().getTickCount();
        // Only the entries present at the start are examined, so an entry put back because it is
        // not ready is not seen twice in one tick, and the loop ends.
        int remainingPendingChunks = PENDING.size();
        while (remainingPendingChunks-- > 0) {
            PendingChunk pending = PENDING.remove();
            if (pending.readyTick() > tick) {
                PENDING.add(pending);
                continue;
            }
            LevelChunk loaded = pending.level().getChunkSource().getChunkNow(
                    pending.chunk().getPos().x,
                    pending.chunk().getPos().z
            );
            // getChunkNow gives null for a chunk that is not loaded, and a reloaded chunk is a
            // different object, so only the exact chunk that was queued is scanned; other entries
            // are dropped.
            if (loaded == pending.chunk()) resetChunk(pending.level(), loaded);
        }
        // The iterator lets due entries be removed while the map is walked.
        Iterator<Map.Entry<PuzzleOrigin, Long>> iterator = RESET_DEADLINES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PuzzleOrigin, Long> entry = iterator.next();
            if (entry.getValue() > tick) continue;
            ServerLevel level = event.getServer().getLevel(entry.getKey().dimension());
            // A deadline for a dimension the server no longer has is dropped.
            if (level == null) {
                iterator.remove();
                continue;
            }
            BlockPos origin = BlockPos.of(entry.getKey().position());
            // If the origin's chunk is not loaded, the entry stays and is retried on every tick
            // until the chunk is loaded.
            if (!level.hasChunkAt(origin)) continue;
            iterator.remove();
            QuarryPowerSequence.resetPuzzle(level, origin);
            level.playSound(null, origin, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 1.0F, 0.55F);
        }
    }

    /**
     * Collects every matching position first and then rewrites them, so the scan of section data
     * is finished before any state changes.
     */
    private static void resetChunk(ServerLevel level, LevelChunk chunk) {
                List<BlockPos> targets = new ArrayList<>();
        LevelChunkSection[] sections = chunk.getSections();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            LevelChunkSection section = sections[sectionIndex];
            // maybeHas checks the section's palette, so a section holding none of the matching
            // states is skipped without visiting its 4096 blocks.
            if (!section.maybeHas(QuarryPuzzleRestartReset::needsReset)) continue;
            // The section index counts up from the chunk's lowest section, so it is converted to a
            // section Y and then to the block Y of that section's bottom layer.
            int minY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(sectionIndex));
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (needsReset(section.getBlockState(x, y, z))) {
                            // Section-local x, y and z plus the chunk and section minimums give
                            // world coordinates.
                            targets.add(new BlockPos(minX + x, minY + y, minZ + z));
                        }
                    }
                }
            }
        }
        for (BlockPos pos : targets) {
            BlockState state = chunk.getBlockState(pos);
            BlockState reset = resetState(state);
            // setValue returns the same shared state object when no value changes, so identity
            // here means no write is needed.
            if (reset == state) continue;
                                    // Writes straight into the chunk rather than through the
                                    // level, so neighbouring blocks are not notified; clients
                                    // learn of the change through the next line.
                                    chunk.setBlockState(pos, reset, false);
            level.sendBlockUpdated(pos, state, reset, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * This predicate serves both the palette check and the per-block test, and it has to select
     * the same block types that resetState changes.
     */
    private static boolean needsReset(BlockState state) {
        if (state.getBlock() instanceof WaterIntakeValveBlock) {
            return state.getValue(WaterIntakeValveBlock.OPEN);
        }
        if (state.getBlock() instanceof OldHydroGeneratorBlock) {
            return state.getValue(OldHydroGeneratorBlock.STAGE) != 0;
        }
        if (state.getBlock() instanceof QuarryBreakerBlock) {
            return state.getValue(QuarryBreakerBlock.ENABLED);
        }
        if (state.getBlock() instanceof OldPowerCableBlock) {
            return state.getValue(OldPowerCableBlock.POWERED);
        }
        return state.getBlock() instanceof QuarryLiftControllerBlock
                && (state.getValue(QuarryLiftControllerBlock.READY)
                || state.getValue(QuarryLiftControllerBlock.ACTIVE));
    }

    private static BlockState resetState(BlockState state) {
        if (state.getBlock() instanceof WaterIntakeValveBlock) {
            return state.setValue(WaterIntakeValveBlock.OPEN, false);
        }
        if (state.getBlock() instanceof OldHydroGeneratorBlock) {
            return state.setValue(OldHydroGeneratorBlock.STAGE, 0);
        }
        if (state.getBlock() instanceof QuarryBreakerBlock) {
            return state.setValue(QuarryBreakerBlock.ENABLED, false);
        }
        if (state.getBlock() instanceof OldPowerCableBlock) {
            return state.setValue(OldPowerCableBlock.POWERED, false);
        }
        if (state.getBlock() instanceof QuarryLiftControllerBlock) {
            return state
                    .setValue(QuarryLiftControllerBlock.READY, false)
                    .setValue(QuarryLiftControllerBlock.ACTIVE, false);
        }
        // Any other block comes back unchanged, which resetChunk treats as nothing to do.
        return state;
    }

    /**
     * Keys a puzzle by dimension and packed block position, so origins with equal coordinates in
     * different dimensions stay apart.
     */
    private record PuzzleOrigin(ResourceKey<Level> dimension, long position) {
    }

    private record LoadedChunk(ResourceKey<Level> dimension, long chunkPos) {
    }

    /**
     * Keeps the chunk object itself, so onServerTick can tell whether the same instance is still
     * loaded.
     */
    private record PendingChunk(ServerLevel level, LevelChunk chunk, long readyTick) {
    }
}
