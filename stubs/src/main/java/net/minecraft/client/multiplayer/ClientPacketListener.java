// Stand-in for Minecraft's ClientPacketListener (host, not rebuilt): the local client's play connection.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    private final java.util.List<String> sentCommands = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ClientPacketListener(ServerGamePacketListenerImpl server) {
        super(server);
    }

    /**
     * Sends a chat command (without its slash). The stand-in's connection keeps it, as a proxy in between would see it,
     * and the server runs it as the player's typed command on its next tick.
     */
    public void sendCommand(String command) {
        sentCommands.add(command);
        server.player.getServer().execute(() -> server.player.getServer().getCommands()
            .performPrefixedCommand(net.minecraft.commands.CommandSourceStack.of(server.player), command));
    }

    /** Every chat command this client sent, oldest first (the stand-in's record). */
    public java.util.List<String> sentCommands() {
        return sentCommands;
    }

    /** The context client-side payload handlers get: the local player. */
    public IPayloadContext context() {
        return () -> Minecraft.getInstance().player;
    }
}
