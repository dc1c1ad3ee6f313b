// Stand-in for Minecraft's ClientConfigurationPacketListenerImpl (host, not rebuilt): the client's end of one connection
// in the configuration phase. Registry data and tags received go into its collector; the finish packet builds the
// registries the play phase uses.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.connection.ConnectionType;

public class ClientConfigurationPacketListenerImpl implements ICommonPacketListener {
    private final ConnectionType connectionType;
    private final RegistryAccess.Frozen receivedRegistries;
    private final boolean localServer;
    private final ResourceProvider resources = new ResourceProvider() {
    };
    private final RegistryDataCollector registryDataCollector = new RegistryDataCollector();
    /** The registries built when the phase finished, for the play phase. */
    private RegistryAccess.Frozen registryAccess;

    /** receivedRegistries: what the client already has (entries sent without data come from it). */
    public ClientConfigurationPacketListenerImpl(ConnectionType connectionType, RegistryAccess.Frozen receivedRegistries, boolean localServer) {
        this.connectionType = connectionType;
        this.receivedRegistries = receivedRegistries;
        this.localServer = localServer;
    }

    @Override
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void handleRegistryData(ClientboundRegistryDataPacket packet) {
        registryDataCollector.appendContents(packet.registry(), packet.entries());
    }

    public void handleUpdateTags(ClientboundUpdateTagsPacket packet) {
        registryDataCollector.appendTags(packet.tags());
    }

    public void handleConfigurationFinished(ClientboundFinishConfigurationPacket packet) {
        this.registryAccess = registryDataCollector.collectGameRegistries(resources, receivedRegistries, localServer);
    }
}
