// Stand-in for Minecraft's ServerboundMovePlayerPacket (host, not rebuilt): the client's new position for its player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * The getters ignore their fallback; Minecraft returns it when the packet carries no position.
 */
public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    protected final double x;
    protected final double y;
    protected final double z;

    protected ServerboundMovePlayerPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX(double fallback) {
        return x;
    }

    public double getY(double fallback) {
        return y;
    }

    public double getZ(double fallback) {
        return z;
    }

    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround) {
            super(x, y, z);
        }
    }
}
