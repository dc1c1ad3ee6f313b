// Stand-in for Minecraft's ServerLevel (host, not rebuilt): the server's side of a dimension.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    /** Chunks a player within this many chunks keeps loaded. */
    private static final int VIEW_DISTANCE = 10;
    private final java.util.Map<Long, net.minecraft.world.level.chunk.LevelChunk> loadedChunks = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<Long> requestedChunks = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    private int clearWeatherTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;
    private net.minecraft.world.level.storage.DimensionDataStorage dataStorage;
    private net.minecraft.world.level.dimension.DimensionType dimensionType;
    private int lastLevelEvent;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    /** A level with its own dimension type (from the dimension's data). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, net.minecraft.world.level.dimension.DimensionType dimensionType) {
        this(server, dimension);
        this.dimensionType = dimensionType;
    }

    @Override
    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return dimensionType != null ? dimensionType : super.dimensionType();
    }

    /** A client effect (sound and particles) at a position for the players nearby; the stand-in remembers the last one. */
    public void levelEvent(int type, BlockPos pos, int data) {
        lastLevelEvent = type;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The level's saved data; its files are under world/data (other dimensions: world/dimensions/<ns>/<path>/data). */
    public synchronized net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            java.nio.file.Path world = server.getServerDirectory().resolve("world");
            java.nio.file.Path folder = dimension == OVERWORLD ? world : world.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
            dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        }
        return dataStorage;
    }

    /** Writes the level's dirty saved data (the server calls it when it saves). */
    public void save() {
        if (dataStorage != null) {
            dataStorage.save();
        }
    }

    public net.minecraft.world.level.GameRules getGameRules() {
        return server.getGameRules();
    }

    /** The level's clocks: the game time always moves on, the day time only while doDaylightCycle is on. */
    @Override
    public void tickTime() {
        gameTime++;
        if (getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** One level tick: the clock, the loaded chunks, due block ticks, every entity (each then touches the blocks it stands in), block entity tickers. */
    public void tick() {
        tickTime();
        updateLoadedChunks();
        for (ScheduledTick due : takeDueTicks()) {
            net.minecraft.world.level.block.state.BlockState state = getBlockState(due.pos());
            if (state.is(due.block())) {
                state.tick(this, due.pos(), random);
            }
        }
        for (net.minecraft.world.entity.Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
            if (!entity.isRemoved()) {
                checkInsideBlocks(entity);
            }
        }
        tickBlockEntities();
        getLightEngine().runLightUpdates();
    }

    /** Runs the ticker each block entity's block hands out for it. */
    private void tickBlockEntities() {
        for (net.minecraft.world.level.block.entity.BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            net.minecraft.world.level.block.state.BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock entityBlock) {
                tickBlockEntity(entityBlock, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends net.minecraft.world.level.block.entity.BlockEntity> void tickBlockEntity(net.minecraft.world.level.block.EntityBlock entityBlock,
            net.minecraft.world.level.block.state.BlockState state, T blockEntity) {
        net.minecraft.world.level.block.entity.BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state,
            (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    /**
     * Loads the chunks that should be loaded now (see hasChunkAt) and unloads the others; a chunk that loads posts
     * ChunkEvent.Load (new when it holds no blocks yet, i.e. it is generated now).
     */
    private void updateLoadedChunks() {
        java.util.Set<Long> wanted = new java.util.HashSet<>(requestedChunks);
        if (dimension().equals(OVERWORLD)) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    wanted.add(net.minecraft.world.level.ChunkPos.asLong(x, z));
                }
            }
        }
        for (ServerPlayer player : players()) {
            int centerX = net.minecraft.util.Mth.floor(player.getX()) >> 4;
            int centerZ = net.minecraft.util.Mth.floor(player.getZ()) >> 4;
            for (int x = centerX - VIEW_DISTANCE; x <= centerX + VIEW_DISTANCE; x++) {
                for (int z = centerZ - VIEW_DISTANCE; z <= centerZ + VIEW_DISTANCE; z++) {
                    wanted.add(net.minecraft.world.level.ChunkPos.asLong(x, z));
                }
            }
        }
        loadedChunks.keySet().removeIf(key -> !wanted.contains(key));
        wanted.removeAll(loadedChunks.keySet());
        if (wanted.isEmpty()) {
            return;
        }
        java.util.Set<Long> occupied = new java.util.HashSet<>();
        for (net.minecraft.core.BlockPos pos : blocks.keySet()) {
            occupied.add(net.minecraft.world.level.ChunkPos.asLong(pos));
        }
        for (long key : wanted) {
            loadChunk(new net.minecraft.world.level.ChunkPos(key), !occupied.contains(key));
        }
    }

    private net.minecraft.world.level.chunk.LevelChunk loadChunk(net.minecraft.world.level.ChunkPos pos, boolean generated) {
        net.minecraft.world.level.chunk.LevelChunk chunk = new net.minecraft.world.level.chunk.LevelChunk(this, pos);
        loadedChunks.put(pos.toLong(), chunk);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(chunk, generated));
        return chunk;
    }

    /** The loaded chunk, loading it (and keeping it loaded) when it is not. */
    @Override
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ);
        net.minecraft.world.level.chunk.LevelChunk chunk = loadedChunks.get(key);
        if (chunk == null) {
            requestedChunks.add(key);
            net.minecraft.world.level.ChunkPos pos = new net.minecraft.world.level.ChunkPos(chunkX, chunkZ);
            chunk = loadChunk(pos, new net.minecraft.world.level.chunk.LevelChunk(this, pos).isEmpty());
        }
        return chunk;
    }

    /** The loaded chunk object, or null when the chunk is not loaded. */
    public net.minecraft.world.level.chunk.LevelChunk getLoadedChunk(int chunkX, int chunkZ) {
        return loadedChunks.get(net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ));
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Every entity of this level. */
    public Iterable<net.minecraft.world.entity.Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** The entity of this level with that id, or null. */
    @org.jetbrains.annotations.Nullable
    public net.minecraft.world.entity.Entity getEntity(java.util.UUID uuid) {
        for (net.minecraft.world.entity.Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** Sets the weather: clear for clearTime ticks, or rain (and thunder) for rainTime ticks. */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean isThundering() {
        return thundering;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public float getSharedSpawnAngle() {
        return spawnAngle;
    }

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** Sends particles to the players of this level; nothing is drawn here, the level remembers the last kind. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        addParticle(particle, x, y, z, xDist, yDist, zDist);
        return players().size();
    }

    /** Sends particles to one player of this level; true when the player is in this level. */
    public <T extends net.minecraft.core.particles.ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        if (player.level() != this) {
            return false;
        }
        addParticle(particle, x, y, z, xDist, yDist, zDist);
        return true;
    }

    /** Tells clients about a block change; the client here reads the same blocks, so nothing is sent. */
    public void sendBlockUpdated(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
            net.minecraft.world.level.block.state.BlockState newState, int flags) {
    }

    /** Calls entityInside of every block whose cell the entity's box (shrunk a little, as the host does) reaches into. */
    private void checkInsideBlocks(net.minecraft.world.entity.Entity entity) {
        net.minecraft.world.phys.AABB box = entity.getBoundingBox();
        for (int x = (int) Math.floor(box.minX + 1.0E-7D); x <= (int) Math.floor(box.maxX - 1.0E-7D); x++) {
            for (int y = (int) Math.floor(box.minY + 1.0E-7D); y <= (int) Math.floor(box.maxY - 1.0E-7D); y++) {
                for (int z = (int) Math.floor(box.minZ + 1.0E-7D); z <= (int) Math.floor(box.maxZ - 1.0E-7D); z++) {
                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
                    net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
                    if (!state.isAir()) {
                        state.entityInside(this, pos, entity);
                    }
                }
            }
        }
    }

    /** The loaded entities of this level. */
    public net.minecraft.world.level.entity.LevelEntityGetter<net.minecraft.world.entity.Entity> getEntities() {
        return () -> List.copyOf(entities);
    }

    /** Whether the entities of the chunk are loaded; here they load with the chunk itself. */
    public boolean areEntitiesLoaded(long chunkPos) {
        net.minecraft.world.level.ChunkPos pos = new net.minecraft.world.level.ChunkPos(chunkPos);
        return hasChunkAt(new net.minecraft.core.BlockPos(pos.getMinBlockX(), 0, pos.getMinBlockZ()));
    }

    /**
     * Whether the chunk holding the position is loaded: the spawn chunks of the overworld (radius 2 around chunk 0,0),
     * every chunk within the view distance (10 chunks) of a player in this level, and chunks loaded by getChunk.
     */
    @Override
    public boolean hasChunkAt(net.minecraft.core.BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        if (requestedChunks.contains(net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ))) {
            return true;
        }
        if (dimension().equals(OVERWORLD) && Math.abs(chunkX) <= 2 && Math.abs(chunkZ) <= 2) {
            return true;
        }
        for (ServerPlayer player : players()) {
            if (Math.abs(chunkX - (net.minecraft.util.Mth.floor(player.getX()) >> 4)) <= 10
                && Math.abs(chunkZ - (net.minecraft.util.Mth.floor(player.getZ()) >> 4)) <= 10) {
                return true;
            }
        }
        return false;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }
}
