// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (host, not rebuilt): fade-in, stay and fade-out ticks of the client's title. The stand-in's client draws and plays nothing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
