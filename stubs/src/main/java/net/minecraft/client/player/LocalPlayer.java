// Stand-in for Minecraft's LocalPlayer (host, not rebuilt): the client's own player, the server player's other side;
// the host copies the server player's position to it each tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName(), serverPlayer.getUUID());
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    /** The server side of this player (single-player: the same process). */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void syncFromServer() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
    }
}
