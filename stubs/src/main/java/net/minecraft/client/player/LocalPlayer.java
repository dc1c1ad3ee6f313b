// Stand-in for Minecraft's LocalPlayer (host, not rebuilt): the client's own player, the server player's other side;
// the host copies the server player's position to it each tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;
    /** The client's play connection (the one its server player's connection is joined to). */
    public final net.minecraft.client.multiplayer.ClientPacketListener connection;
    private final java.util.List<net.minecraft.network.chat.Component> messages = new java.util.concurrent.CopyOnWriteArrayList<>();

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName(), serverPlayer.getUUID());
        this.serverPlayer = serverPlayer;
        this.connection = serverPlayer.connection == null ? null : serverPlayer.connection.client();
        syncFromServer();
    }

    /** The server side of this player (single-player: the same process). */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Shows a line in the client's chat (or action bar); the stand-in keeps it. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Everything the client showed its player, oldest first (the stand-in's record). */
    public java.util.List<net.minecraft.network.chat.Component> receivedMessages() {
        return messages;
    }

    public void syncFromServer() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
    }
}
