/*
 * Removes the decay decoration blocks in a circle around a player, spread over server ticks. start
 * registers one RemovalJob per player UUID. onServerTick advances every job by a fixed budget of
 * block checks and drops finished ones after reporting the count. Each job keeps its scan cursor
 * between ticks, and getChunk loads chunks as needed, so unloaded areas are scanned too.
 */
package de.welmevo.story.block;

import de.welmevo.story.content.StoryContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DecayRemovalManager {

    /**
     * Limit per job per tick. Only examined blocks count, so skipped air sections and chunk
     * changes cost nothing.
     */
    private static final int CHECKS_PER_TICK = 120_000;
    /**
     * Keyed by player UUID, so each player has at most one running job.
     */
    private static final Map<UUID, RemovalJob> JOBS = new HashMap<>();

    private DecayRemovalManager() {
    }

    /**
     * Replaces any job this player already had, restarting from the new position; returns true
     * only when none was running.
     */
    public static boolean start(final ServerPlayer player, final int radius) {
        final RemovalJob previous = JOBS.put(player.getUUID(), new RemovalJob(player, radius));
        player.sendSystemMessage(Component.literal(
            "Verfallsbereinigung gestartet: Radius " + radius + ". "
                + "Auch bereits vorhandene und momentan ungeladene Bereiche werden abgearbeitet."
        ));

        return previous == null;
    }

    public static void onServerTick(final ServerTickEvent.Post event) {
        final Iterator<Map.Entry<UUID, RemovalJob>> iterator = JOBS.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<UUID, RemovalJob> entry = iterator.next();
            final RemovalJob job = entry.getValue();

            // An unfinished job stays for the next tick.
            if (!job.process(CHECKS_PER_TICK)) {
                continue;
            }

            // If the player has logged out, the job is still removed, just without a message.
            final ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());

            if (player != null) {
                player.sendSystemMessage(Component.literal(
                    "Verfallsbereinigung abgeschlossen: " + job.removed + " Dekorationen entfernt."
                ));
            }

            iterator.remove();
        }
    }

    /**
     * Only these ten blocks are removed; anything else is left alone.
     */
    private static boolean isDecay(final Block block) {
        return block == StoryContent.WALL_CRACK.get() ||
            block == StoryContent.DAMP_STAIN.get() ||
            block == StoryContent.PEELING_PLASTER.get() ||
            block == StoryContent.EXPOSED_BRICK.get() ||
            block == StoryContent.DEAD_IVY.get() ||
            block == StoryContent.MOSS_PATCH.get() ||
            block == StoryContent.RUBBLE_PILE.get() ||
            block == StoryContent.CLIMBING_LIANA.get() ||
            block == StoryContent.LEAFY_IVY.get() ||
            block == StoryContent.HANGING_FOLIAGE.get();
    }

    /**
     * Scans the chunk columns of the square enclosing the circle, X first then Z, and in each
     * chunk every section from the bottom. Each call resumes from chunkX, chunkZ, sectionIndex and
     * localIndex.
     */
    private static final class RemovalJob {

        private final ServerLevel level;
        private final int centerX;
        private final int centerZ;
        private final long radiusSquared;
        private final int minChunkX;
        private final int maxChunkX;
        private final int maxChunkZ;

        private int chunkX;
        private int chunkZ;
        private int sectionIndex;
        private int localIndex;
        private int removed;

        private RemovalJob(final ServerPlayer player, final int radius) {
            this.level = player.serverLevel();
            this.centerX = player.getBlockX();
            this.centerZ = player.getBlockZ();
            // Computed as long so radius times radius cannot overflow; dx and dz are long for the
            // same reason.
            this.radiusSquared = (long) radius * radius;
            // The arithmetic shift floors toward negative infinity, which gives the right chunk
            // for negative coordinates; e.g. centre x -5 with radius 10 covers chunks -1 (-15 >>
            // 4) to 0 (5 >> 4).
            this.minChunkX = (centerX - radius) >> 4;
            this.maxChunkX = (centerX + radius) >> 4;
            this.chunkX = minChunkX;
            this.chunkZ = (centerZ - radius) >> 4;
            this.maxChunkZ = (centerZ + radius) >> 4;
        }

        private boolean process(final int budget) {
            int checked = 0;

            // Stops when the Z cursor passes the last row or the budget runs out; the fields then
            // mark where to continue.
            while (chunkZ <= maxChunkZ && checked < budget) {
                final LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                final LevelChunkSection[] sections = chunk.getSections();

                if (sectionIndex >= sections.length) {
                    nextChunk();
                    continue;
                }

                final LevelChunkSection section = sections[sectionIndex];

                // Air-only sections are skipped without using budget.
                if (section.hasOnlyAir()) {
                    sectionIndex++;
                    localIndex = 0;
                    continue;
                }

                // Lowest block Y of the section, derived from its index so that worlds starting
                // below zero get correct coordinates.
                final int sectionY = SectionPos.sectionToBlockCoord(level.getSectionYFromSectionIndex(sectionIndex));

                while (localIndex < 16 * 16 * 16 && checked < budget) {
                    final int index = localIndex++;
                    // The index walks x fastest, then z, then y; e.g. index 300 gives x 12, z 2, y
                    // 1.
                    final int localX = index & 15;
                    final int localZ = (index >> 4) & 15;
                    final int localY = index >> 8;
                    final int worldX = (chunkX << 4) + localX;
                    final int worldZ = (chunkZ << 4) + localZ;
                    final long dx = worldX - centerX;
                    final long dz = worldZ - centerZ;

                    checked++;

                    // The distance test is horizontal only, so the cleared region is a full-height
                    // cylinder. Blocks in the corners of the chunk square are counted but never
                    // changed.
                    if (dx * dx + dz * dz > radiusSquared || !isDecay(section.getBlockState(localX, localY, localZ).getBlock())) {
                        continue;
                    }

                    level.setBlock(new BlockPos(worldX, sectionY + localY, worldZ), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    removed++;
                }

                // A section is left only when it has been fully scanned. A budget stop mid-section
                // keeps localIndex so the next call resumes there.
                if (localIndex >= 16 * 16 * 16) {
                    sectionIndex++;
                    localIndex = 0;
                }
            }

            return chunkZ > maxChunkZ;
        }

        /**
         * Advances along X and wraps to the first column of the next Z row; chunkZ beyond
         * maxChunkZ marks the job done.
         */
        private void nextChunk() {
            sectionIndex = 0;
            localIndex = 0;
            chunkX++;

            if (chunkX > maxChunkX) {
                chunkX = minChunkX;
                chunkZ++;
            }
        }
    }
}
