/*
 * Tracks which online players are in the road horror state and keeps each client informed of it. A
 * post-tick handler re-checks every player every 10 server ticks. It sends a RoadHorrorPayload
 * only when a player enters or leaves the ACTIVE set, and runs a per-player lightning countdown
 * while the player is active. sync, setTestMode and reset push state on demand, and onLogout
 * clears all three per-player collections.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.network.RoadHorrorPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RoadHorrorManager {
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private static final Set<UUID> TEST_MODE = new HashSet<>();
    private static final Map<UUID, Integer> NEXT_LIGHTNING = new HashMap<>();
    private static final Random RANDOM = new Random();

    private RoadHorrorManager() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % 10 != 0) {
            return;
        }

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            boolean shouldBeActive = isActive(player);
            // Set add and remove return true only when membership actually changes, so the packet
            // below goes out on transitions rather than on every pass.
            boolean changed = shouldBeActive ? ACTIVE.add(player.getUUID()) : ACTIVE.remove(player.getUUID());
            if (changed) {
                PacketDistributor.sendToPlayer(player, new RoadHorrorPayload(shouldBeActive));
            }

            if (shouldBeActive) {
                tickLightning(player);
            } else {
                // Dropping the timer makes the next activation start from a fresh initial delay
                // instead of a leftover countdown.
                NEXT_LIGHTNING.remove(player.getUUID());
            }
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        ACTIVE.remove(id);
        TEST_MODE.remove(id);
        NEXT_LIGHTNING.remove(id);
    }

    public static void sync(ServerPlayer player) {
        boolean active = isActive(player);
        if (active) {
            ACTIVE.add(player.getUUID());
        } else {
            ACTIVE.remove(player.getUUID());
        }
        // Unlike the tick handler, this sends the state even when nothing changed.
        PacketDistributor.sendToPlayer(player, new RoadHorrorPayload(active));
    }

    public static void setTestMode(ServerPlayer player, boolean enabled) {
        if (enabled) {
            TEST_MODE.add(player.getUUID());
        } else {
            TEST_MODE.remove(player.getUUID());
        }
        sync(player);
    }

    public static void reset(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
        TEST_MODE.remove(player.getUUID());
        NEXT_LIGHTNING.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new RoadHorrorPayload(false));
    }

    private static boolean isActive(ServerPlayer player) {
        boolean activeStory = TEST_MODE.contains(player.getUUID())
                || (StageThreeProgress.has(player, "HORROR_ESCALATED")
                && !StoryPlayerData.isComplete(player));
        // Standing inside the church area suppresses the effect even when test mode or story
        // progress would enable it.
        return activeStory && !ChurchHorrorData.get(player.serverLevel()).contains(player.serverLevel(), player.position());
    }

    private static void tickLightning(ServerPlayer player) {
        // Countdown in ticks; this runs every 10 server ticks
        int timer = NEXT_LIGHTNING.getOrDefault(player.getUUID(), 160 + RANDOM.nextInt(200)) - 10;
        // A missing entry starts at 160 to 359 ticks; for example, a default of 200 is stored as
        // 190 on this first pass, so the first bolt comes after about 200 ticks.
        if (timer > 0) {
            NEXT_LIGHTNING.put(player.getUUID(), timer);
            return;
        }

        ServerLevel level = player.serverLevel();
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        // The bolt lands 10 to 25 blocks away in a random direction, at the column's surface
        // height ignoring leaves.
        double distance = 10 + RANDOM.nextDouble() * 15;
        double x = player.getX() + Math.cos(angle) * distance;
        double z = player.getZ() + Math.sin(angle) * distance;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));

        var bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(x, y, z);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }

        // After a strike the next one is 240 to 519 ticks away.
        NEXT_LIGHTNING.put(player.getUUID(), 240 + RANDOM.nextInt(280));
    }
}
