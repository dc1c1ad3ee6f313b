// Stand-in for Minecraft's PlayerList (host, not rebuilt): the players logged in, and the operators.
package net.minecraft.server.players;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/**
 * The stub keeps operators only in memory, by UUID; the game's operator list is saved to the
 * ops.json file.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Replaces the player by a new one (after death, or on return from the End with keepAllPlayerData): at the player's
     * respawn point if its block still offers one (a forced point always), else at the overworld's shared spawn. The
     * new player takes over the connection; NeoForge's Clone and then PlayerRespawnEvent go out.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        net.minecraft.server.MinecraftServer server = player.getServer();
        players.remove(player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        net.minecraft.server.level.ServerLevel level = server.overworld();
        net.minecraft.world.phys.Vec3 position = net.minecraft.world.phys.Vec3.atBottomCenterOf(level.getSharedSpawnPos());
        float yaw = level.getSharedSpawnAngle();
        net.minecraft.core.BlockPos respawn = player.getRespawnPosition();
        net.minecraft.server.level.ServerLevel respawnLevel = server.getLevel(player.getRespawnDimension());
        if (respawn != null && respawnLevel != null) {
            java.util.Optional<ServerPlayer.RespawnPosAngle> offered = player.isRespawnForced()
                ? java.util.Optional.of(new ServerPlayer.RespawnPosAngle(net.minecraft.world.phys.Vec3.atBottomCenterOf(respawn), player.getRespawnAngle()))
                : respawnLevel.getBlockState(respawn).getRespawnPosition(net.minecraft.world.entity.EntityType.PLAYER, respawnLevel, respawn, player.getRespawnAngle());
            if (offered.isPresent()) {
                level = respawnLevel;
                position = offered.get().position();
                yaw = offered.get().yaw();
            }
        }
        // The game's respawn sends the client a respawn packet, its level and its new position;
        // this stub sends nothing over the connection and only hands it to the replacement.
        ServerPlayer replacement = new ServerPlayer(server, level, player.getScoreboardName(), player.getUUID());
        replacement.connection = player.connection;
        if (replacement.connection != null) {
            replacement.connection.player = replacement;
        }
        replacement.restoreFrom(player, keepAllPlayerData);
        replacement.moveTo(position.x, position.y, position.z, yaw, 0.0F);
        players.add(replacement);
        level.addFreshEntity(replacement);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(replacement, player, !keepAllPlayerData));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(replacement, keepAllPlayerData));
        return replacement;
    }

    public boolean isOp(UUID uuid) {
        return operators.contains(uuid);
    }

    public void op(UUID uuid) {
        operators.add(uuid);
    }
}
