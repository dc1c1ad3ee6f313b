/*
 * Keeps each story party member's progress in step with a database. A snapshot gathers the
 * player's welmevo-prefixed persistent data, welmevo_ tags, resettable story items, respawn point
 * and three level-wide snapshots into one SNBT string. The server saves that string every 100
 * ticks and on logout, both into the player's persistent data and through StoryDatabase, and apply
 * writes such a string back onto a player. The shared RESETTING set of UUIDs blocks saving while a
 * reset or aborted session is in progress. newest chooses between the database copy and the
 * transferred copy by their SavedAt times, and onClone carries story data onto a cloned player.
 */
package de.welmevo.story.database;

import com.mojang.logging.LogUtils;

import de.welmevo.story.block.ChurchReliefCacheData;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.StoryTeamData;
import de.welmevo.story.party.StoryPartyManager;
import de.welmevo.story.sidequest.SideQuestData;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public final class StoryStatePersistence {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * At the standard 20 ticks per second this is a save about every five seconds.
     */
    private static final int SAVE_INTERVAL_TICKS = 100;
    private static final String PERSISTENT = "Persistent";
    private static final String TAGS = "Tags";
    private static final String TEAM = "Team";
    private static final String SIDE_QUESTS = "SideQuests";
    private static final String RELIEF_CACHES = "ReliefCaches";
    private static final String INVENTORY = "Inventory";
    private static final String RESPAWN = "Respawn";
    /**
     * This key and TRANSFER_STATE are welmevo-prefixed but left out of snapshots, so a snapshot
     * never holds the session token or a copy of an earlier snapshot.
     */
    private static final String SESSION = "welmevoStorySession";
    private static final String TRANSFER_STATE = "welmevoStoryTransferState";
    /**
     * Skipped by onClone, so the cloned player does not get this entry.
     */
    private static final String FLASHLIGHT_RESTORE = "welmevo_restore_flashlight";
    private static final String SAVED_AT = "SavedAt";
    /**
     * Shared by all players: save does nothing for a UUID in this set. endReset removes entries,
     * and so does logout, where the mark replaces the save.
     */
    private static final Set<UUID> RESETTING = new HashSet<>();

    public static void onServerTick(ServerTickEvent.Post event) {
        // Only server ticks that are multiples of 100 save: tick 200 saves, tick 201 returns here.
        if (event.getServer().getTickCount() % SAVE_INTERVAL_TICKS != 0) {
            return;
        }
        for (var player : event.getServer().getPlayerList().getPlayers()) {
            if (StoryPartyManager.isMember(player)) {
                save(player);
            }
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return;
        // A mark left by abortSession is used up here, and the transfer copy is cleared instead of
        // saved, so neither the database nor persistent data keeps the aborted state.
        if (RESETTING.remove(player.getUUID())) {
            clearTransferred(player);
            return;
        }
        if (StoryPartyManager.isMember(player)) {
            save(player);
        }
    }

    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof net.minecraft.server.level.ServerPlayer original)
                || !(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer replacement)) {
            return;
        }
        CompoundTag source = original.getPersistentData();
        CompoundTag target = replacement.getPersistentData();
        // Drop the replacement's story data before copying the original's over.
        target.getAllKeys().stream()
                .filter(key -> key.toLowerCase(Locale.ROOT).startsWith("welmevo"))
                .toList().forEach(target::remove);
        // Keys are matched without regard to case, so session and transfer-state entries are
        // copied along with the rest of the story data.
        for (String key : source.getAllKeys()) {
            if (!key.toLowerCase(Locale.ROOT).startsWith("welmevo")
                    || key.equals(FLASHLIGHT_RESTORE)) {
                continue;
            }
            Tag value = source.get(key);
            if (value != null) target.put(key, value.copy());
        }
        // Tags are matched case-sensitively on "welmevo_", unlike the persistent keys. The
        // cutscene flag is the one story tag not carried over.
        replacement.getTags().stream().filter(tag -> tag.startsWith("welmevo_")).toList().forEach(replacement::removeTag);
        original.getTags().stream()
                .filter(tag -> tag.startsWith("welmevo_") && !tag.equals("welmevo_cutscene_active"))
                .forEach(replacement::addTag);
    }

    public static void save(net.minecraft.server.level.ServerPlayer player) {
        // Returns while a reset is in progress, so state from a partly reset player is not
        // written.
        if (RESETTING.contains(player.getUUID())) return;
        String state = snapshot(player);
        // Keeping a copy on the player lets transferred return it, and newest can then compare it
        // with the database copy.
        player.getPersistentData().putString(TRANSFER_STATE, state);
        StoryDatabase.get().saveStoryState(
                player.getUUID(), player.getGameProfile().getName(), state, session(player));
    }

    public static void bindSession(net.minecraft.server.level.ServerPlayer player, String sessionToken) {
        // A null or blank token leaves any earlier token in place.
        if (sessionToken == null || sessionToken.isBlank()) return;
        player.getPersistentData().putString(SESSION, sessionToken);
    }

    public static String session(net.minecraft.server.level.ServerPlayer player) {
        // Returns an empty string when no session has been bound.
        return player.getPersistentData().getString(SESSION);
    }

    public static String transferred(net.minecraft.server.level.ServerPlayer player) {
        return player.getPersistentData().getString(TRANSFER_STATE);
    }

    public static void clearTransferred(net.minecraft.server.level.ServerPlayer player) {
        player.getPersistentData().remove(TRANSFER_STATE);
    }

    /**
     * After this, every save for the player is skipped until logout consumes the mark.
     */
    public static void abortSession(net.minecraft.server.level.ServerPlayer player) {
        clearTransferred(player);
        RESETTING.add(player.getUUID());
    }

    /**
     * Marks every party member, so no member's periodic or logout save runs mid-reset.
     */
    public static void beginReset(net.minecraft.server.level.ServerPlayer player) {
        StoryPartyManager.members(player).forEach(member -> RESETTING.add(member.getUUID()));
    }

    public static void endReset(net.minecraft.server.level.ServerPlayer player) {
        List<net.minecraft.server.level.ServerPlayer> members = StoryPartyManager.members(player);
        // Marks must be cleared before the saves below run, otherwise save would return early for
        // every member.
        members.forEach(member -> {
            clearTransferred(member);
            RESETTING.remove(member.getUUID());
        });
        members.forEach(StoryStatePersistence::save);
    }

    /**
     * If one side is null or blank, the other is returned unchanged. With database SavedAt 1000
     * and transfer SavedAt 2000, the transfer state wins. On equal times the database state wins.
     */
    public static String newest(String databaseState, String transferState) {
        if (databaseState == null || databaseState.isBlank()) return transferState;
        if (transferState == null || transferState.isBlank()) return databaseState;
        try {
            long databaseTime = TagParser.parseTag(databaseState).getLong(SAVED_AT);
            long transferTime = TagParser.parseTag(transferState).getLong(SAVED_AT);
            return transferTime > databaseTime ? transferState : databaseState;
        } catch (Exception exception) {
            LOGGER.warn("Could not compare Welmevo story snapshots; using database state", exception);
            return databaseState;
        }
    }

    public static String snapshot(net.minecraft.server.level.ServerPlayer player) {
        CompoundTag root = new CompoundTag();
        // Wall-clock milliseconds, which newest compares between copies.
        root.putLong(SAVED_AT, System.currentTimeMillis());

        CompoundTag persistent = new CompoundTag();
        for (String key : player.getPersistentData().getAllKeys()) {
            if (!key.toLowerCase(Locale.ROOT).startsWith("welmevo")
                    || SESSION.equals(key) || TRANSFER_STATE.equals(key)) continue;
            Tag value = player.getPersistentData().get(key);
            if (value != null) persistent.put(key, value.copy());
        }
        root.put(PERSISTENT, persistent);

        ListTag tags = new ListTag();
        // Sorting gives the same tag order for the same tag set.
        player.getTags().stream().filter(tag -> tag.startsWith("welmevo_")).sorted()
                .forEach(tag -> tags.add(StringTag.valueOf(tag)));
        root.put(TAGS, tags);

        ListTag inventory = new ListTag();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Only items that a reset would remove are stored, each with its slot index, so apply
            // can put them back in place.
            if (!StoryContent.isResettableStoryItem(stack)) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            Tag encoded = stack.saveOptional(player.registryAccess());
            if (encoded instanceof CompoundTag stackTag) {
                entry.put("Stack", stackTag);
                inventory.add(entry);
            }
        }
        root.put(INVENTORY, inventory);

        // A missing Respawn entry makes apply keep the player's current respawn point.
        BlockPos respawnPosition = player.getRespawnPosition();
        if (respawnPosition != null) {
            CompoundTag respawn = new CompoundTag();
            respawn.putString("Dimension", player.getRespawnDimension().location().toString());
            respawn.putInt("X", respawnPosition.getX());
            respawn.putInt("Y", respawnPosition.getY());
            respawn.putInt("Z", respawnPosition.getZ());
            respawn.putFloat("Angle", player.getRespawnAngle());
            respawn.putBoolean("Forced", player.isRespawnForced());
            root.put(RESPAWN, respawn);
        }
        // The three level-wide snapshots are read from the level the player is in at save time.
        root.put(TEAM, StoryTeamData.get(player.serverLevel()).exportSnapshot());
        root.put(SIDE_QUESTS, SideQuestData.get(player.serverLevel()).exportSnapshot());
        root.put(RELIEF_CACHES, ChurchReliefCacheData.get(player.serverLevel()).exportSnapshot());
        // CompoundTag's string form is SNBT, which TagParser.parseTag reads back in newest and
        // apply.
        return root.toString();
    }

    public static boolean apply(net.minecraft.server.level.ServerPlayer player, String snbt,
                                boolean replaceInstanceState) {
        // A blank snapshot changes nothing, and the false result lets the caller tell that nothing
        // was applied.
        if (snbt == null || snbt.isBlank()) return false;
        try {
            CompoundTag root = TagParser.parseTag(snbt);
            // All current story tags go first, so tags gained after the snapshot was taken are
            // lost.
            player.getTags().stream().filter(tag -> tag.startsWith("welmevo_")).toList()
                    .forEach(player::removeTag);
            ListTag tags = root.getList(TAGS, Tag.TAG_STRING);
            for (int index = 0; index < tags.size(); index++) player.addTag(tags.getString(index));

            // Resettable items are cleared before restoring, so stored items don't stack on top of
            // current ones.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                if (StoryContent.isResettableStoryItem(player.getInventory().getItem(slot))) {
                    player.getInventory().setItem(slot, ItemStack.EMPTY);
                }
            }
            ListTag inventory = root.getList(INVENTORY, Tag.TAG_COMPOUND);
            for (int index = 0; index < inventory.size(); index++) {
                CompoundTag entry = inventory.getCompound(index);
                ItemStack stack = ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Stack"));
                if (stack.isEmpty()) continue;
                int slot = entry.getInt("Slot");
                // An item goes back to its saved slot if that slot is in range and empty. Example:
                // if slot 5 now holds another item, the stored stack goes through addItem, and if
                // the inventory is full it is dropped at the player.
                if (slot >= 0 && slot < player.getInventory().getContainerSize()
                        && player.getInventory().getItem(slot).isEmpty()) {
                    player.getInventory().setItem(slot, stack);
                } else if (!player.addItem(stack)) {
                    player.drop(stack, false);
                }
            }
            CompoundTag current = player.getPersistentData();
            // This removal also deletes the session token and transfer copy, which snapshots never
            // carry, so a caller that needs them must set them again after apply.
            current.getAllKeys().stream()
                    .filter(key -> key.toLowerCase(Locale.ROOT).startsWith("welmevo"))
                    .toList().forEach(current::remove);
            CompoundTag persistent = root.getCompound(PERSISTENT);
            for (String key : persistent.getAllKeys()) {
                Tag value = persistent.get(key);
                if (value != null) current.put(key, value.copy());
            }
            // The dimension string must parse as a resource location, or the exception below ends
            // the apply.
            if (root.contains(RESPAWN, Tag.TAG_COMPOUND)) {
                CompoundTag respawn = root.getCompound(RESPAWN);
                net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension =
                        net.minecraft.resources.ResourceKey.create(
                                net.minecraft.core.registries.Registries.DIMENSION,
                                net.minecraft.resources.ResourceLocation.parse(respawn.getString("Dimension")));
                player.setRespawnPosition(
                        dimension,
                        new BlockPos(respawn.getInt("X"), respawn.getInt("Y"), respawn.getInt("Z")),
                        respawn.getFloat("Angle"),
                        respawn.getBoolean("Forced"),
                        false);
            }
            // The caller decides whether the level-wide data is overwritten by the snapshot or
            // combined with it.
            if (replaceInstanceState) {
                StoryTeamData.get(player.serverLevel()).replaceSnapshot(root.getCompound(TEAM));
                SideQuestData.get(player.serverLevel()).replaceSnapshot(root.getCompound(SIDE_QUESTS));
                ChurchReliefCacheData.get(player.serverLevel()).replaceSnapshot(root.getCompound(RELIEF_CACHES));
            } else {
                StoryTeamData.get(player.serverLevel()).mergeSnapshot(root.getCompound(TEAM));
                SideQuestData.get(player.serverLevel()).mergeSnapshot(root.getCompound(SIDE_QUESTS));
                ChurchReliefCacheData.get(player.serverLevel()).mergeSnapshot(root.getCompound(RELIEF_CACHES));
            }
            return true;
        } catch (Exception exception) {
            LOGGER.error("Could not apply Welmevo story state for {}", player.getUUID(), exception);
            return false;
        }
    }

    /**
     * Only static members: the class is never instantiated.
     */
    private StoryStatePersistence() {
    }
}
