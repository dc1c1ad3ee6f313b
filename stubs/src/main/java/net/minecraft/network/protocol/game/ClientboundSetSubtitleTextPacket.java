// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (host, not rebuilt): the subtitle under the client's title. The stand-in's client draws and plays nothing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.Component text) implements Packet<Object> {
}
