/*
 * Teleports players at story transitions: onLogin and resetPartyToWorldSpawn choose a Destination
 * and hand it to move, which teleports, clears motion and logs the placement. Destinations come
 * from the player's own respawn point or from the overworld shared spawn, and both pass through
 * safe, which needs the standing body box free, inside the world border and with ground just
 * below. World-spawn placements keep the player's current yaw and pitch instead of the spawn
 * angle.
 */
package de.welmevo.story.dialog;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Places players at story transitions, either at the overworld world spawn or
 * at their personal respawn point.
 */
public final class StorySpawnManager {
    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    /**
     * Places a joining player unless a cutscene was recovered or the story is
     * already complete.
     */
    public static void onLogin(
            ServerPlayer player,
            boolean freshPrologue,
            boolean recoveredCutscene) {
        // Returns without moving the player at all in these cases.
        if (recoveredCutscene || StoryPlayerData.isComplete(player)) return;

        if (freshPrologue) {
            // The respawn point is cleared on a fresh prologue so later rejoins and deaths do not
            // return the player to a point set before the restart.
            clearPersonalSpawn(player);
            move(player, worldSpawnPreservingView(player), "fresh prologue");
            return;
        }

        Destination destination = personalSpawn(player);
        // personalSpawn returns null for a missing spawn, server or level, or an unsafe spot, and
        // each of those falls back to the world spawn.
        if (destination == null) destination = worldSpawnPreservingView(player);
        move(player, destination, "rejoin");
    }

    /**
     * Clears each member's personal respawn point and moves them to the world spawn.
     */
    public static void resetPartyToWorldSpawn(Iterable<ServerPlayer> party) {
        for (ServerPlayer player : party) {
            clearPersonalSpawn(player);
            move(player, worldSpawnPreservingView(player), "prologue reset");
        }
    }

    private static void clearPersonalSpawn(ServerPlayer player) {
        // A null position removes the respawn point; the dimension passed is simply the player's
        // current one.
        player.setRespawnPosition(
                player.serverLevel().dimension(),
                null,
                0.0F,
                false,
                false);
    }

    private static Destination personalSpawn(ServerPlayer player) {
        BlockPos spawn = player.getRespawnPosition();
        MinecraftServer server = player.getServer();
        if (spawn == null || server == null) return null;

        ServerLevel level = server.getLevel(player.getRespawnDimension());
        if (level == null) return null;

        // A forced respawn skips the block check; the spot is the block's bottom centre raised
        // 0.10, e.g. spawn (10, 64, -3) gives (10.5, 64.1, -2.5), and if that is unsafe there is
        // no search, only null.
        if (player.isRespawnForced()) {
            Vec3 forced = Vec3.atBottomCenterOf(spawn).add(0.0D, 0.10D, 0.0D);
            return safe(player, level, forced)
                    ? new Destination(level, forced, player.getRespawnAngle(), 0.0F)
                    : null;
        }

        // Otherwise the block at the spawn decides, and an empty result from it or an unsafe
        // position both give null.
        return level.getBlockState(spawn)
                .getRespawnPosition(
                        EntityType.PLAYER,
                        level,
                        spawn,
                        player.getRespawnAngle())
                .filter(result -> safe(player, level, result.position()))
                .map(result -> new Destination(
                        level,
                        result.position(),
                        result.yaw(),
                        0.0F))
                .orElse(null);
    }

    private static Destination worldSpawn(ServerPlayer player) {
        // Unlike personalSpawn, the server is not checked for null here.
        ServerLevel overworld = player.getServer().overworld();
        BlockPos requested = overworld.getSharedSpawnPos();
        Vec3 directPosition = Vec3.atBottomCenterOf(requested);
        // The shared spawn's bottom centre is used when safe; only otherwise is the game's own
        // spawn adjustment asked for another block.
        Vec3 result = safe(player, overworld, directPosition)
                ? directPosition
                : player.adjustSpawnLocation(overworld, requested)
                .getBottomCenter();
        return new Destination(
                overworld,
                result,
                overworld.getSharedSpawnAngle(),
                0.0F);
    }

    /**
     * Keeps the world-spawn destination but preserves the player's current view
     * direction.
     */
    private static Destination worldSpawnPreservingView(ServerPlayer player) {
        Destination worldSpawn = worldSpawn(player);
        return new Destination(
                worldSpawn.level(),
                worldSpawn.position(),
                player.getYRot(),
                player.getXRot());
    }

    private static boolean safe(ServerPlayer player, ServerLevel level, Vec3 base) {
        if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(base))) return false;
        // The box is the standing size wherever the player is in another pose.
        AABB body = player.getDimensions(Pose.STANDING).makeBoundingBox(base);
        return level.noCollision(player, body)
                && !level.noCollision(player, body.move(0.0D, -0.12D, 0.0D));
    }

    private static void move(ServerPlayer player, Destination destination, String reason) {
        player.teleportTo(
                destination.level(),
                destination.position().x,
                destination.position().y,
                destination.position().z,
                destination.yaw(),
                destination.pitch());
        // Clearing velocity and fall distance stops motion or a fall in progress from carrying
        // over to the new place.
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        LOGGER.info(
                "Placed {} at {} facing yaw={} pitch={} after {}",
                player.getGameProfile().getName(),
                destination.position(),
                destination.yaw(),
                destination.pitch(),
                reason);
    }

    private record Destination(
            ServerLevel level,
            Vec3 position,
            float yaw,
            float pitch) {
    }

    private StorySpawnManager() {
    }
}
