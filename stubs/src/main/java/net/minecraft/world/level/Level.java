// Stand-in for Minecraft's Level (host, not rebuilt): a map of positions to block states plus a list of entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final int UPDATE_KNOWN_SHAPE = 16;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final List<Entity> entities;
    protected long dayTime;
    protected long gameTime;
    private ParticleOptions lastParticle;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Map<BlockPos, BlockState> blocks, List<Entity> entities) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = blocks;
        this.entities = entities;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, new ConcurrentHashMap<>(), new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.immutable());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if ((flags & UPDATE_KNOWN_SHAPE) == 0) {
            // Each neighbour re-checks its shape against the new state, as the host does.
            for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
                BlockPos neighborPos = key.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                if (!neighbor.isAir()) {
                    BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, key);
                    if (!updated.equals(neighbor)) {
                        setBlock(neighborPos, updated, flags);
                    }
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public long getDayTime() {
        return dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Blocks of this level, live: the stand-in's own map (absent means air). */
    public Map<BlockPos, BlockState> blockMap() {
        return blocks;
    }

    /** Entities of this level, live: the stand-in's own list. */
    public List<Entity> entityList() {
        return entities;
    }

    /** Draws nothing; the stand-in remembers the last particle asked for. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        lastParticle = particle;
    }

    public ParticleOptions lastParticle() {
        return lastParticle;
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    /** Ticks the level's own clock; the server calls it once per tick. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    protected static List<Entity> copy(List<Entity> entities) {
        return new ArrayList<>(entities);
    }
}
