/*
 * Runs a check about once per second that finds which players are in the church horror phase,
 * holds the overworld at night in a thunderstorm while any of them is online, and tells each
 * client when it enters or leaves the church area and when the shared red sky turns on or off. A
 * player is eligible if test mode is on for them, or if they have the entrance-hall marker and
 * have not completed the story. The static sets and flags are shared by all players. The logout,
 * reset, finish, test-mode and instance-reset calls trim that state and restore clear weather.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.network.ChurchHorrorPayload;
import de.welmevo.story.network.ChurchSkyPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ChurchHorrorManager {
    /**
     * Players currently sent the "inside" horror payload; add and remove results decide when a new
     * payload goes out, so each enter or leave is sent once.
     */
    private static final Set<UUID> INSIDE = new HashSet<>();
    private static final Set<UUID> TEST_MODE = new HashSet<>();
    /**
     * Last red-sky value broadcast to everyone; sync replays it to a single player.
     */
    private static boolean globalSkyActive;
    /**
     * True while this manager holds the storm, so clear weather is restored once after the last
     * eligible player, not on every check.
     */
    private static boolean forcedWeather;

    public static void onServerTick(ServerTickEvent.Post event) {
        // Only every 20th server tick does work, about once a second at the normal 20 ticks per
        // second.
        if (event.getServer().getTickCount() % 20 != 0) return;
        boolean horrorActive = event.getServer().getPlayerList().getPlayers().stream()
                .anyMatch(ChurchHorrorManager::isEligible);
        boolean redSkyActive = event.getServer().getPlayerList().getPlayers().stream()
                .anyMatch(player -> isEligible(player) && ChurchHorrorData.get(player.serverLevel()).contains(player.serverLevel(), player.position()));
        if (horrorActive) {
            // Re-applied on every check, so the time stays at midnight (18000) instead of moving
            // on.
            event.getServer().overworld().setDayTime(18_000L);
            // Clear time 0 and weather time 24000 with rain and thunder on, i.e. a day-long
            // thunderstorm refreshed every second.
            event.getServer().overworld().setWeatherParameters(0, 24_000, true, true);
            forcedWeather = true;
        } else if (forcedWeather) {
            // Six thousand ticks of clear weather with rain and thunder off, applied once when the
            // last eligible player stops qualifying.
            event.getServer().overworld().setWeatherParameters(6_000, 0, false, false);
            forcedWeather = false;
        }

        if (redSkyActive != globalSkyActive) {
            globalSkyActive = redSkyActive;
            event.getServer().getPlayerList().getPlayers()
                    .forEach(player -> PacketDistributor.sendToPlayer(player, new ChurchSkyPayload(redSkyActive)));
        }
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            boolean inside = isEligible(player) && ChurchHorrorData.get(player.serverLevel()).contains(player.serverLevel(), player.position());
            // Set add and remove return true only on a real change. A player already in INSIDE who
            // is still inside gets no packet; one who walks out is removed and sent false once.
            boolean changed = inside ? INSIDE.add(player.getUUID()) : INSIDE.remove(player.getUUID());
            if (changed) PacketDistributor.sendToPlayer(player, new ChurchHorrorPayload(inside));
        }
        // Drops entries for players no longer on the player list, so a stale UUID cannot block a
        // later "entered" packet.
        INSIDE.removeIf(uuid -> event.getServer().getPlayerList().getPlayer(uuid) == null);
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        INSIDE.remove(uuid);
        TEST_MODE.remove(uuid);
    }

    public static void reset(ServerPlayer player) {
        INSIDE.remove(player.getUUID());
        TEST_MODE.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new ChurchHorrorPayload(false));
        // The client is told "not inside" even when no server is reachable; only the weather reset
        // needs one.
        if (player.getServer() == null) return;
        boolean anyHorrorPlayer = player.getServer().getPlayerList().getPlayers().stream()
                .anyMatch(ChurchHorrorManager::isEligible);
        if (!anyHorrorPlayer) {
            player.getServer().overworld().setWeatherParameters(6_000, 0, false, false);
            player.getServer().overworld().setDayTime(18_000L);
            forcedWeather = false;
        }
    }

    public static void finish(ServerPlayer player) {
        INSIDE.remove(player.getUUID());
        TEST_MODE.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new ChurchHorrorPayload(false));
        if (player.getServer() == null) return;
        boolean anotherActivePlayer = player.getServer().getPlayerList().getPlayers().stream()
                .anyMatch(other -> other != player && isEligible(other));
        if (!anotherActivePlayer) {
            player.getServer().overworld().setWeatherParameters(6_000, 0, false, false);
            forcedWeather = false;
        }
    }

    public static void setTestMode(ServerPlayer player, boolean enabled) {
        // Enabling only records the flag; the effects start at the next once-a-second check.
        if (enabled) TEST_MODE.add(player.getUUID());
        else {
            TEST_MODE.remove(player.getUUID());
            INSIDE.remove(player.getUUID());
            PacketDistributor.sendToPlayer(player, new ChurchHorrorPayload(false));
            if (player.getServer() != null
                    && player.getServer().getPlayerList().getPlayers().stream().noneMatch(ChurchHorrorManager::isEligible)) {
                player.getServer().overworld().setWeatherParameters(6_000, 0, false, false);
                forcedWeather = false;
            }
        }
    }

    private static boolean isEligible(ServerPlayer player) {
        return TEST_MODE.contains(player.getUUID())
                || (StageThreeProgress.has(player, "ENTRANCE_HALL_ARRIVED") && !StoryPlayerData.isComplete(player));
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ChurchSkyPayload(globalSkyActive));
    }

    /**
     * Clears all shared state and sends both payloads as false to every online player, whatever
     * they were last sent.
     */
    public static void resetInstance(MinecraftServer server) {
        INSIDE.clear();
        TEST_MODE.clear();
        globalSkyActive = false;
        forcedWeather = false;
        server.overworld().setWeatherParameters(6_000, 0, false, false);
        server.getPlayerList().getPlayers().forEach(player -> {
            PacketDistributor.sendToPlayer(player, new ChurchHorrorPayload(false));
            PacketDistributor.sendToPlayer(player, new ChurchSkyPayload(false));
        });
    }

    private ChurchHorrorManager() {}
}
