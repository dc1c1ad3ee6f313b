// Stand-in for Minecraft's ServerGamePacketListenerImpl (host, not rebuilt): the server's end of one player's
// connection. It keeps what it sent; mod payloads reach the local client's handlers when a client is attached.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {
    public ServerPlayer player;
    private final ConnectionType connectionType;
    private final List<CustomPacketPayload> sentPayloads = new CopyOnWriteArrayList<>();
    private final List<Packet<?>> sentPackets = new CopyOnWriteArrayList<>();
    private ClientPacketListener client;
    private Component disconnectReason;
    private int movedTooQuickly;

    public ServerGamePacketListenerImpl(ServerPlayer player, ConnectionType connectionType) {
        this.player = player;
        this.connectionType = connectionType;
    }

    /** Joins the local client's end to this one (single-player). */
    public void attachClient(ClientPacketListener client) {
        this.client = client;
    }

    public ClientPacketListener client() {
        return client;
    }

    @Override
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        if (packet instanceof ClientboundCustomPayloadPacket(CustomPacketPayload payload)) {
            sentPayloads.add(NetworkRegistry.deliver(payload, true, connectionType, client == null ? null : client.context()));
        }
    }

    public void send(CustomPacketPayload payload) {
        send(new ClientboundCustomPayloadPacket(payload));
    }

    /** Every mod payload sent to this player, as the client decoded it, oldest first (the stand-in's record). */
    public List<CustomPacketPayload> sentPayloads() {
        return sentPayloads;
    }

    /** Every packet sent to this player, mod payloads included, oldest first (the stand-in's record). */
    public List<Packet<?>> sentPackets() {
        return sentPackets;
    }

    /** Puts the player at the position and rotation, as the client is told to. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.absMoveTo(x, y, z, yRot, xRot);
    }

    /** Takes the player's current position as the last one the server accepted (no movement checks here). */
    public void resetPosition() {
    }

    /** A move from the client: taken unless it went further than the limit in one packet, then the player stays. */
    public void handleMovePlayer(net.minecraft.network.protocol.game.ServerboundMovePlayerPacket packet) {
        double dx = packet.getX(player.getX()) - player.getX();
        double dy = packet.getY(player.getY()) - player.getY();
        double dz = packet.getZ(player.getZ()) - player.getZ();
        float limit = 100.0F;
        if (dx * dx + dy * dy + dz * dz > limit) {
            movedTooQuickly++;
            return;
        }
        player.setPos(player.getX() + dx, player.getY() + dy, player.getZ() + dz);
    }

    /** How many moves were refused as too quick (the stand-in's record of the server's warning). */
    public int movedTooQuickly() {
        return movedTooQuickly;
    }

    /**
     * Drops the player with the reason. As the host handles the closed connection at once on the server thread, a player
     * still online is logged out (the logout event, then removed).
     */
    public void disconnect(Component reason) {
        this.disconnectReason = reason;
        if (standin.Host.get() != null && player.getServer() != null && player.getServer().getPlayerList().getPlayers().contains(player)) {
            standin.Host.get().logout(player);
        }
    }

    /** Why the server dropped this player, or null (the stand-in's record). */
    public Component disconnectReason() {
        return disconnectReason;
    }
}
