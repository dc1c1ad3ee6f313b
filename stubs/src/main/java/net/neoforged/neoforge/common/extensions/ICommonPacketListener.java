// Stand-in for NeoForge's ICommonPacketListener (host, not rebuilt): a connection end that knows its type.
package net.neoforged.neoforge.common.extensions;

import net.neoforged.neoforge.network.connection.ConnectionType;

public interface ICommonPacketListener {
    ConnectionType getConnectionType();
}
