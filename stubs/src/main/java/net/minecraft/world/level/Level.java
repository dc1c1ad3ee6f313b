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
    protected final Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long tickOrder;
    protected long dayTime;
    protected long gameTime;
    private ParticleOptions lastParticle;
    private SoundEvent lastSound;
    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine(this);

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
        if (!isClientSide) {
            // The light around the position is checked again (on the level's next tick).
            lightEngine.checkBlock(key);
            // The old block lets go (and drops its block entity when the block changes), the new one settles in.
            old.onRemove(this, key, state, false);
            state.onPlace(this, key, old, false);
            if (state.hasBlockEntity()) {
                net.minecraft.world.level.block.entity.BlockEntity existing = blockEntities.get(key);
                if (existing == null || existing.isRemoved()) {
                    net.minecraft.world.level.block.entity.BlockEntity created = ((net.minecraft.world.level.block.EntityBlock) state.getBlock()).newBlockEntity(key, state);
                    if (created != null) {
                        setBlockEntity(created);
                    }
                } else {
                    existing.setBlockState(state);
                }
            }
        }
        if ((flags & net.minecraft.world.level.block.Block.UPDATE_NEIGHBORS) != 0) {
            // Each neighbour hears that the block next to it changed.
            for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
                BlockPos neighborPos = key.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                if (!neighbor.isAir()) {
                    neighbor.handleNeighborChanged(this, neighborPos, state.getBlock(), key, false);
                }
            }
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

    /** The block entity at pos, if the block there still holds it. */
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) {
        net.minecraft.world.level.block.entity.BlockEntity blockEntity = blockEntities.get(pos.immutable());
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    public void setBlockEntity(net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        net.minecraft.world.level.block.entity.BlockEntity previous = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        net.minecraft.world.level.block.entity.BlockEntity removed = blockEntities.remove(pos.immutable());
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /**
     * Schedules a tick of the block at pos after delay ticks; a tick already waiting for the same block and position
     * keeps its time and the new one is dropped, as the host does. Client levels schedule nothing.
     */
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
        if (isClientSide) {
            return;
        }
        BlockPos key = pos.immutable();
        synchronized (scheduledTicks) {
            for (ScheduledTick tick : scheduledTicks) {
                if (tick.pos().equals(key) && tick.block() == block) {
                    return;
                }
            }
            scheduledTicks.add(new ScheduledTick(key, block, gameTime + Math.max(0, delay), tickOrder++));
        }
    }

    /** Whether a tick for this block at pos is waiting. */
    public boolean hasScheduledTick(BlockPos pos, net.minecraft.world.level.block.Block block) {
        synchronized (scheduledTicks) {
            return scheduledTicks.stream().anyMatch(tick -> tick.pos().equals(pos) && tick.block() == block);
        }
    }

    /** Takes the scheduled ticks that are due by the level's time, earliest (then first scheduled) first. */
    protected List<ScheduledTick> takeDueTicks() {
        synchronized (scheduledTicks) {
            List<ScheduledTick> due = new ArrayList<>();
            for (ScheduledTick tick : scheduledTicks) {
                if (tick.dueTime() <= gameTime) {
                    due.add(tick);
                }
            }
            scheduledTicks.removeAll(due);
            due.sort(java.util.Comparator.comparingLong(ScheduledTick::dueTime).thenComparingLong(ScheduledTick::order));
            return due;
        }
    }

    /** A tick waiting for its time. */
    protected record ScheduledTick(BlockPos pos, net.minecraft.world.level.block.Block block, long dueTime, long order) {
    }

    /** Whether the chunk holding pos is loaded; a level that does not load chunks itself has them all. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public int getSeaLevel() {
        return 63;
    }

    /** The chunk column x, z of this level (a view of its blocks). */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        return new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunk(BlockPos pos) {
        return getChunkAt(pos);
    }

    /** The entities other than except whose boxes meet the box and pass the filter. */
    public List<Entity> getEntities(@org.jetbrains.annotations.Nullable Entity except, net.minecraft.world.phys.AABB box,
            java.util.function.Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Whether no block's collision shape at its position overlaps the box. */
    public boolean noBlockCollision(net.minecraft.world.phys.AABB box) {
        for (int x = (int) Math.floor(box.minX); x < (int) Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < (int) Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < (int) Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    for (net.minecraft.world.phys.AABB part : state.getCollisionShape(this, pos).toAabbs()) {
                        if (part.move(pos).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** Whether the entity could stand in the box: no block collision there. */
    public boolean noCollision(@org.jetbrains.annotations.Nullable Entity entity, net.minecraft.world.phys.AABB box) {
        return noBlockCollision(box);
    }

    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public int getBrightness(net.minecraft.world.level.LightLayer layer, BlockPos pos) {
        return lightEngine.getLayerListener(layer).getLightValue(pos);
    }

    /** The dimension's type: the vanilla effects of the three vanilla dimensions, the overworld's for any other (a server level may be given its own). */
    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return new net.minecraft.world.level.dimension.DimensionType(dimension == NETHER ? net.minecraft.world.level.dimension.DimensionType.NETHER_EFFECTS
            : dimension == END ? net.minecraft.world.level.dimension.DimensionType.END_EFFECTS : net.minecraft.world.level.dimension.DimensionType.OVERWORLD_EFFECTS);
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

    /** Every stand-in dimension spans y -64 to 319, as the overworld does. */
    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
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

    /** The server of a server level; null on the client. */
    public net.minecraft.server.MinecraftServer getServer() {
        return null;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** The entities of the class whose bounding boxes meet the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The entity with this network id, or null. */
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    /** Adds a new entity to the level. */
    /** Adds the entity; NeoForge's EntityJoinLevelEvent is posted first and may keep it out. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (!isClientSide && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources();
    }

    /**
     * Plays nothing aloud; the stand-in remembers the last sound played at a position. On the server the sound goes, as
     * the host sends it, to the other players in hearing range (16 blocks, more when louder).
     */
    public void playSound(net.minecraft.world.entity.player.Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        lastSound = sound;
        double range = 16.0D * Math.max(1.0F, volume);
        for (Entity entity : List.copyOf(entities)) {
            if (!isClientSide && entity != except && entity instanceof net.minecraft.server.level.ServerPlayer player && player.connection != null
                    && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= range * range) {
                player.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(net.minecraft.core.Holder.direct(sound), source,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, volume, pitch, 0L));
            }
        }
    }

    public SoundEvent lastSound() {
        return lastSound;
    }

    /** Ticks the level's own clock; the server calls it once per tick. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }
}
