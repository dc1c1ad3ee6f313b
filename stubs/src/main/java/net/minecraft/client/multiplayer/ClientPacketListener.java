// Stand-in for Minecraft's ClientPacketListener (host, not rebuilt): the local client's play connection.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    public ClientPacketListener(ServerGamePacketListenerImpl server) {
        super(server);
    }

    /** The context client-side payload handlers get: the local player. */
    public IPayloadContext context() {
        return () -> Minecraft.getInstance().player;
    }
}
