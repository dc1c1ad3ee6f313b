// Stand-in for Minecraft's ClientboundClearTitlesPacket (host, not rebuilt): tells the client to clear (and with resetTimes, reset) its title. The stand-in's client draws and plays nothing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundClearTitlesPacket(boolean resetTimes) implements Packet<Object> {
}
