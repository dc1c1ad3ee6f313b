// Stand-in for Minecraft's ClientboundFinishConfigurationPacket (host, not rebuilt): tells the client the configuration phase is over.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.protocol.Packet;

public final class ClientboundFinishConfigurationPacket implements Packet<Object> {
    public static final ClientboundFinishConfigurationPacket INSTANCE = new ClientboundFinishConfigurationPacket();

    private ClientboundFinishConfigurationPacket() {
    }
}
