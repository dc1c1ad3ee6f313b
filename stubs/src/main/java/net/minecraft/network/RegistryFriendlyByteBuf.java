// Stand-in for Minecraft's RegistryFriendlyByteBuf (host, not rebuilt): a FriendlyByteBuf that knows its connection type.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.neoforged.neoforge.network.connection.ConnectionType;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;
    /**
     * The stub stores registryAccess but, unlike Minecraft, offers no registryAccess() getter for
     * it.
     */
    private final ConnectionType connectionType;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess, ConnectionType connectionType) {
        super(source);
        this.registryAccess = registryAccess;
        this.connectionType = connectionType;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }
}
