// Stand-in for Minecraft's ClientboundSetCameraPacket (host, not rebuilt): the entity the client views the world from.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetCameraPacket(int cameraId) implements Packet<Object> {
    public ClientboundSetCameraPacket(Entity camera) {
        this(camera.getId());
    }
}
