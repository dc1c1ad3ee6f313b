// Stand-in for Minecraft's ServerChunkCache (host, not rebuilt): the server level's loaded chunks.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded, without loading it. */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getLoadedChunk(chunkX, chunkZ);
    }

    /** Follows a player's move; chunks around players are loaded on the level's tick. */
    public void move(ServerPlayer player) {
    }
}
