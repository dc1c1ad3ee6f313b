// Stand-in for Minecraft's ServerPlayer (host, not rebuilt): a logged-in player on the server; it keeps every
// message the server sends it.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final List<Component> messages = new CopyOnWriteArrayList<>();
    private final net.minecraft.stats.ServerStatsCounter stats = new net.minecraft.stats.ServerStatsCounter();
    private boolean disconnected;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private net.minecraft.world.entity.Entity camera;
    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> respawnDimension = net.minecraft.world.level.Level.OVERWORLD;
    private net.minecraft.core.BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** A sound only this player hears: the host sends it to this player's client at the player's position. */
    @Override
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        if (connection != null) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(net.minecraft.core.Holder.direct(sound), source, getX(), getY(), getZ(), volume, pitch, 0L));
        }
    }

    /** Everything sent to this player as chat or action bar, oldest first (the stand-in's record). */
    public List<Component> receivedMessages() {
        return messages;
    }

    public net.minecraft.stats.ServerStatsCounter getStats() {
        return stats;
    }

    /** Each server tick counts towards the play time statistic. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        net.minecraft.world.entity.Entity viewed = getCamera();
        if (viewed != this) {
            // A spectating player goes where the viewed entity goes, until it is gone.
            if (viewed.isAlive() && viewed.level() == level()) {
                absMoveTo(viewed.getX(), viewed.getY(), viewed.getZ(), viewed.getYRot(), viewed.getXRot());
            } else {
                setCamera(this);
            }
        }
        stats.increment(this, net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.PLAY_TIME), 1);
    }

    /** Marks the connection as closed (the host calls it when the player logs out). */
    public void disconnect() {
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** Switches the game mode; the abilities follow it. False if the player was in that mode already. */
    public boolean setGameMode(net.minecraft.world.level.GameType gameType) {
        if (!gameMode.changeGameModeForPlayer(gameType)) {
            return false;
        }
        net.minecraft.world.entity.player.Abilities abilities = getAbilities();
        abilities.instabuild = gameType == net.minecraft.world.level.GameType.CREATIVE;
        abilities.invulnerable = gameType == net.minecraft.world.level.GameType.CREATIVE || gameType == net.minecraft.world.level.GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        abilities.flying = gameType == net.minecraft.world.level.GameType.SPECTATOR || (abilities.flying && abilities.mayfly);
        abilities.mayBuild = gameType != net.minecraft.world.level.GameType.ADVENTURE && gameType != net.minecraft.world.level.GameType.SPECTATOR;
        if (gameType != net.minecraft.world.level.GameType.SPECTATOR) {
            setCamera(this);
        }
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.CREATIVE;
    }

    public net.minecraft.world.entity.Entity getCamera() {
        return camera == null ? this : camera;
    }

    /** Views the world from the entity (null: from the player); the client is told when it changes. */
    public void setCamera(net.minecraft.world.entity.Entity entity) {
        net.minecraft.world.entity.Entity previous = getCamera();
        camera = entity == null ? this : entity;
        if (previous != camera && connection != null) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundSetCameraPacket(camera));
        }
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, java.util.Set.of(), yRot, xRot);
    }

    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getRespawnDimension() {
        return respawnDimension;
    }

    public net.minecraft.core.BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    /** Sets (or with a null position clears) the player's own respawn point. */
    public void setRespawnPosition(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, net.minecraft.core.BlockPos pos,
            float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnDimension = net.minecraft.world.level.Level.OVERWORLD;
            respawnPosition = null;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        if (sendMessage && !pos.equals(respawnPosition)) {
            sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        }
        respawnDimension = dimension;
        respawnPosition = pos.immutable();
        respawnAngle = angle;
        respawnForced = forced;
    }

    /** The place near pos where the player can stand: pos, or the first place above it where the player fits. */
    public net.minecraft.core.BlockPos adjustSpawnLocation(ServerLevel level, net.minecraft.core.BlockPos pos) {
        net.minecraft.core.BlockPos candidate = pos;
        while (candidate.getY() < level.getMaxBuildHeight()
                && !level.noCollision(this, getDimensions(net.minecraft.world.entity.Pose.STANDING).makeBoundingBox(net.minecraft.world.phys.Vec3.atBottomCenterOf(candidate)))) {
            candidate = candidate.above();
        }
        return candidate;
    }

    /** Opens the provider's menu; the open one is closed first. Empty if the provider gives none. */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        if (provider == null) {
            return java.util.OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return java.util.OptionalInt.empty();
        }
        containerMenu = menu;
        return java.util.OptionalInt.of(containerCounter);
    }

    /**
     * Takes over from the player this one replaces: game mode, respawn point and the record of messages; unless it was a
     * death, also inventory, health, tags and persistent data (after a death only NeoForge's "PlayerPersisted" part of it).
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        setGameMode(that.gameMode.getGameModeForPlayer());
        respawnDimension = that.respawnDimension;
        respawnPosition = that.respawnPosition;
        respawnAngle = that.respawnAngle;
        respawnForced = that.respawnForced;
        messages.addAll(that.messages);
        if (keepEverything) {
            for (int slot = 0; slot < that.getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, that.getInventory().getItem(slot).copy());
            }
            setHealth(that.getHealth());
            that.getTags().forEach(this::addTag);
            for (String key : that.getPersistentData().getAllKeys()) {
                getPersistentData().put(key, that.getPersistentData().get(key).copy());
            }
        } else if (that.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", that.getPersistentData().getCompound("PlayerPersisted").copy());
        }
    }

    /**
     * The drop key: throws the selected stack (or one of it) out in front of the player. NeoForge's ItemTossEvent goes
     * out; cancelled, the item stays out of the level and is gone, as it has left the inventory already.
     */
    public boolean drop(boolean fullStack) {
        net.minecraft.world.item.ItemStack selected = getInventory().getSelected();
        if (selected.isEmpty()) {
            return false;
        }
        net.minecraft.world.item.ItemStack thrown = getInventory().removeItem(getInventory().selected, fullStack ? selected.getCount() : 1);
        net.minecraft.world.entity.item.ItemEntity entity = drop(thrown, true);
        if (entity == null) {
            return false;
        }
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.item.ItemTossEvent(entity, this)).isCanceled()) {
            entity.discard();
            return false;
        }
        return true;
    }

    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(this) >= level;
    }

    /** A respawn point and the direction the player faces there. */
    public record RespawnPosAngle(net.minecraft.world.phys.Vec3 position, float yaw) {
    }
}
