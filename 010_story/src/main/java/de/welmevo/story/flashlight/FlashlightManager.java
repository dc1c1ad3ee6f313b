/*
 * Acts as a flashlight by placing a light block in free space at the player's eye or feet while
 * the player has it switched on. ENABLED records who has it on, and LIGHTS records the dimension
 * and position of each player's current light block. Every second server tick, the light of each
 * enabled player is moved to follow them, or switched off if the flashlight item is gone. A light
 * block left behind by a move is given a short scheduled tick rather than being removed directly.
 * Death handling takes flashlights out of the drops and gives one back on respawn through a
 * persistent-data flag.
 */
package de.welmevo.story.flashlight;

import de.welmevo.story.content.StoryContent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FlashlightManager {
    private static final Set<UUID> ENABLED = new HashSet<>();
    private static final Map<UUID, LightAnchor> LIGHTS = new HashMap<>();
    private static final String RESTORE_TAG = "welmevo_restore_flashlight";
    private static int tick;

    public static void toggle(Player player) {
        boolean enabled;
        // remove returns true only if the player was enabled, so this one call both tests the
        // state and switches it off.
        if (ENABLED.remove(player.getUUID())) {
            enabled = false;
            clearLocalLight(player);
        } else {
            ENABLED.add(player.getUUID());
            enabled = true;
        }
        player.displayClientMessage(Component.translatable(enabled ? "message.welmevo_story.flashlight_on" : "message.welmevo_story.flashlight_off"), true);
    }

    public static void turnOff(Player player) {
        ENABLED.remove(player.getUUID());
        clearLocalLight(player);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Works on every second tick only, which halves the block lookups and updates.
        if (++tick % 2 != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (!ENABLED.contains(player.getUUID())) {
                continue;
            }
            // Switches the light off automatically once the flashlight item has left the
            // inventory.
            if (!hasFlashlight(player)) {
                ENABLED.remove(player.getUUID());
                clearLocalLight(player);
                continue;
            }
            updateLocalLight(player);
        }
    }

    private static void updateLocalLight(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos desired = findLightPosition(player);
        if (desired == null) {
            clearLocalLight(player);
            return;
        }
        LightAnchor current = LIGHTS.get(player.getUUID());
        // Does nothing when the light already sits at the wanted spot in the same dimension and
        // the block is still there.
        if (current != null
                && current.dimension().equals(level.dimension())
                && current.pos().equals(desired)
                && level.getBlockState(desired).is(StoryContent.FLASHLIGHT_LIGHT.get())) {
            return;
        }
        // findLightPosition only returns air or an existing light block, so this overwrites only
        // air.
        if (!level.getBlockState(desired).is(StoryContent.FLASHLIGHT_LIGHT.get())) {
            level.setBlock(desired, StoryContent.FLASHLIGHT_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        LIGHTS.put(player.getUUID(), new LightAnchor(level.dimension(), desired));
        level.scheduleTick(desired, StoryContent.FLASHLIGHT_LIGHT.get(), 40);
        if (current != null) {
            // LIGHTS already points at the new position here, so isActiveLight is false for the
            // old spot unless another player's light sits on it.
            scheduleOldLightRemoval(player, current);
        }
    }

    private static BlockPos findLightPosition(ServerPlayer player) {
        // Tries the eye block, then the feet, then the block above the feet, and takes the first
        // that is air or already a light block. A player with water in all three gets null, and
        // the light is cleared.
        BlockPos eye = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        BlockPos feet = player.blockPosition();
        for (BlockPos candidate : new BlockPos[]{eye, feet, feet.above()}) {
            if (player.serverLevel().getBlockState(candidate).isAir()
                    || player.serverLevel().getBlockState(candidate).is(StoryContent.FLASHLIGHT_LIGHT.get())) {
                return candidate.immutable();
            }
        }
        return null;
    }

    private static void scheduleOldLightRemoval(ServerPlayer player, LightAnchor old) {
        ServerLevel oldLevel = player.getServer().getLevel(old.dimension());
        if (oldLevel != null && oldLevel.getBlockState(old.pos()).is(StoryContent.FLASHLIGHT_LIGHT.get())) {
            oldLevel.scheduleTick(old.pos(), StoryContent.FLASHLIGHT_LIGHT.get(), 2);
        }
    }

    private static void clearLocalLight(Player player) {
        // The entry is removed first, so isActiveLight below only sees other players' lights. A
        // block shared with another player's light is kept.
        LightAnchor old = LIGHTS.remove(player.getUUID());
        if (old == null || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        ServerLevel level = serverPlayer.getServer().getLevel(old.dimension());
        if (level != null && !isActiveLight(level, old.pos()) && level.getBlockState(old.pos()).is(StoryContent.FLASHLIGHT_LIGHT.get())) {
            level.removeBlock(old.pos(), false);
        }
    }

    public static boolean isActiveLight(ServerLevel level, BlockPos pos) {
        return LIGHTS.values().stream()
                .anyMatch(anchor -> anchor.dimension().equals(level.dimension()) && anchor.pos().equals(pos));
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        turnOff(player);
        // Removes every flashlight stack from the death drops and sets a flag on the dying player
        // so one can be returned.
        boolean removed = event.getDrops().removeIf(FlashlightManager::isFlashlightDrop);
        if (removed) {
            player.getPersistentData().putBoolean(RESTORE_TAG, true);
        }
    }

    public static void onClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()) {
            return;
        }
        Player original = event.getOriginal();
        Player player = event.getEntity();
        // Gives back a single default flashlight, whatever number dropped, and only when the
        // respawned player does not already have one.
        if (original.getPersistentData().getBoolean(RESTORE_TAG) && !hasFlashlight(player)) {
            player.addItem(StoryContent.OLD_FLASHLIGHT.get().getDefaultInstance());
            player.getPersistentData().remove(RESTORE_TAG);
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ENABLED.remove(event.getEntity().getUUID());
        clearLocalLight(event.getEntity());
    }

    private static boolean isFlashlightDrop(ItemEntity entity) {
        return entity.getItem().is(StoryContent.OLD_FLASHLIGHT.get());
    }

    private static boolean hasFlashlight(Player player) {
        return player.getInventory().contains(StoryContent.OLD_FLASHLIGHT.get().getDefaultInstance());
    }

    private record LightAnchor(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private FlashlightManager() {
    }
}
