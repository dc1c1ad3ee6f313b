// Stand-in for Minecraft's ClientLevel (host, not rebuilt): the client's view of the server level of the same dimension
// (single-player: it reads the same blocks and entities).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    private float rainLevel;
    private float thunderLevel;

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

    @Override
    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return serverLevel.dimensionType();
    }

    /**
     * The client's own prediction of a block change (e.g. a door it opens on the click) is dropped: the client reads the
     * server level's blocks (single-player: the same map), where the server's change lands.
     */
    @Override
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        return false;
    }

    /** The server level's block entity at pos (single-player: the same object). */
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(net.minecraft.core.BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public boolean hasChunkAt(net.minecraft.core.BlockPos pos) {
        return serverLevel.hasChunkAt(pos);
    }

    /** Plays the sound at the position through the client's sound manager. */
    @Override
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch, boolean distanceDelay) {
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
            new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, source, volume, pitch, getRandom(), x, y, z));
    }

    /** The client's view of the rain (0 to 1). */
    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }
}
