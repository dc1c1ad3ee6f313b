/*
 * Pins a player to a cutscene camera entity on the server. It tags both, moves the player onto the
 * camera's position and angles, and sends the client a perspective lock and a camera packet.
 * follow is called again and again during a cutscene, and release removes the player tag and
 * unlocks the perspective. The camera keeps its tag.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.network.PerspectiveLockPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

final class CutsceneCameraSync {
    static final String CAMERA_TAG = "welmevo_cutscene_camera";
    static final String PLAYER_TAG = "welmevo_cutscene_active";
    /**
     * Players already sent the lock, so the lock payload goes out once per cutscene rather than on
     * every follow call.
     */
    private static final Set<UUID> PERSPECTIVE_LOCKED = new HashSet<>();

    /** Moves the player to the camera's position and rotation and keeps the client viewing through the camera. */
    static void follow(ServerPlayer player, Entity camera) {
        camera.addTag(CAMERA_TAG);
        player.addTag(PLAYER_TAG);
        if (PERSPECTIVE_LOCKED.add(player.getUUID()))
            PacketDistributor.sendToPlayer(player, new PerspectiveLockPayload(true));
        player.absMoveTo(camera.getX(), camera.getY(), camera.getZ(), camera.getYRot(), camera.getXRot());
        // Updates chunk tracking for the player's new position after the direct move.
        player.serverLevel().getChunkSource().move(player);
        // Align the connection's accepted position with the moved player.
        player.connection.resetPosition();
        // Re-sends the camera packet on every fifth player tick instead of every call.
        if (player.tickCount % 5 == 0) player.connection.send(new ClientboundSetCameraPacket(camera));
    }

    static void release(ServerPlayer player) {
        player.removeTag(PLAYER_TAG);
        PERSPECTIVE_LOCKED.remove(player.getUUID());
        // The unlock is sent even if the player was never locked.
        PacketDistributor.sendToPlayer(player, new PerspectiveLockPayload(false));
    }

    private CutsceneCameraSync() {}
}
