// Stand-in for Minecraft's ClientboundSetTitleTextPacket (host, not rebuilt): the title the client shows. The stand-in's client draws and plays nothing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(net.minecraft.network.chat.Component text) implements Packet<Object> {
}
