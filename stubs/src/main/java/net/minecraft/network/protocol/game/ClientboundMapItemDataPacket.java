// Stand-in for Minecraft's ClientboundMapItemDataPacket (host, not rebuilt): a map's id, scale and lock state sent to
// the client (the stand-in draws no map, so colours and decorations are left out).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundMapItemDataPacket(int mapId, byte scale, boolean locked) implements Packet<Object> {
}
