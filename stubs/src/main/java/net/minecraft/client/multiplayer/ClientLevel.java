// Stand-in for Minecraft's ClientLevel (host, not rebuilt): the client's view of the server level of the same dimension
// (single-player: it reads the same blocks and entities).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true, serverLevel.blockMap(), serverLevel.entityList());
        this.serverLevel = serverLevel;
    }

    @Override
    public long getDayTime() {
        return serverLevel.getDayTime();
    }

    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }
}
