// Stand-in for Minecraft's ClientboundStopSoundPacket (host, not rebuilt): stops a sound (null: any) of a source (null: all) on the client. The stand-in's client draws and plays nothing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundStopSoundPacket(net.minecraft.resources.ResourceLocation name, net.minecraft.sounds.SoundSource source) implements Packet<Object> {
}
