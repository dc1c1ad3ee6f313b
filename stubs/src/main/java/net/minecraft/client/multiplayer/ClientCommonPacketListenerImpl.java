// Stand-in for Minecraft's ClientCommonPacketListenerImpl (host, not rebuilt): the client's end of the connection;
// mod payloads sent here reach the server's handlers.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public abstract class ClientCommonPacketListenerImpl implements ICommonPacketListener {
    protected final ServerGamePacketListenerImpl server;
    private final java.util.List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> sentPayloads = new java.util.concurrent.CopyOnWriteArrayList<>();

    protected ClientCommonPacketListenerImpl(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    @Override
    public ConnectionType getConnectionType() {
        return server.getConnectionType();
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket customPayload) {
            IPayloadContext context = () -> server.player;
            sentPayloads.add(NetworkRegistry.deliver(customPayload.payload(), false, getConnectionType(), context));
        }
    }

    /** Every mod payload this client sent, as the server decoded it, oldest first (the stand-in's record). */
    public java.util.List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> sentPayloads() {
        return sentPayloads;
    }
}
