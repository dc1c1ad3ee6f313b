// Stand-in for Minecraft's MinecraftServer (host, not rebuilt): its levels, its players, a tick counter and a task queue
// that execute fills and each tick drains.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Path serverDirectory;
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();
    private int tickCount;
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();
    private net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureManager;
    private boolean running = true;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        createLevel(Level.OVERWORLD);
        createLevel(Level.NETHER);
        createLevel(Level.END);
    }

    /** Adds a dimension (the stand-in's way of loading one from a datapack). */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    /** Adds a dimension of its own type (the stand-in's way of loading a dimension and its type from a datapack). */
    public ServerLevel createLevel(ResourceKey<Level> dimension, net.minecraft.world.level.dimension.DimensionType type) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, type));
    }

    /** A path in the world folder (the server directory's "world"). */
    public Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.getId()).normalize();
    }

    /** The structure templates of the data packs. */
    public synchronized net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() {
        if (structureManager == null) {
            structureManager = new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager(registryAccess(),
                getWorldPath(new net.minecraft.world.level.storage.LevelResource("generated")));
        }
        return structureManager;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, overworld(), net.minecraft.world.phys.Vec3.ZERO, null, 4);
    }

    /** The registries the server runs with: the stand-in's built-in ones. */
    public net.minecraft.core.RegistryAccess.Frozen registryAccess() {
        return net.minecraft.core.RegistryAccess.EMPTY;
    }

    public net.minecraft.world.level.GameRules getGameRules() {
        return gameRules;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public boolean isRunning() {
        return running;
    }

    public void halt() {
        running = false;
    }

    public int getProfilePermissions(ServerPlayer player) {
        return playerList.isOp(player.getUUID()) ? 4 : 0;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the pre event, the levels and their entities, queued tasks, the post event. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        if (tickCount % 6000 == 0) {
            // The host's autosave: every five minutes each level writes its dirty saved data.
            levels.values().forEach(ServerLevel::save);
        }
    }
}
