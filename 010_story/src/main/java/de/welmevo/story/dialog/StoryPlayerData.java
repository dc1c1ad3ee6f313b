/*
 * Stores per-player story data in a ROOT compound inside the player's persistent data. That data
 * holds a set of claim strings and a prologue-complete flag, and the flag is mirrored to
 * COMPLETE_TAG. Claims are read into a new HashSet on each call and, after a change, written back
 * as a whole list. Changes save through StoryStatePersistence only when something actually
 * changed. reset clears prologue-level progress, and resetAll drops the whole compound and every
 * story tag.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class StoryPlayerData {
    public static final String COMPLETE_TAG = "welmevo_prologue_complete";
    private static final String ROOT = "WelmevoStory";
    private static final String CLAIMS = "Claims";

    public static boolean hasClaimed(Player player, Level level, BlockPos pos, int slot, ItemStack stack) {
        return claims(player).contains(key(level, pos, slot, stack));
    }

    public static void markClaimed(Player player, Level level, BlockPos pos, int slot, ItemStack stack) {
        Set<String> claims = claims(player);
        // Set.add returns false for a key already present, so a repeated claim neither rewrites
        // the list nor saves.
        if (claims.add(key(level, pos, slot, stack))) {
            saveClaims(player, claims);
            if (player instanceof ServerPlayer serverPlayer) {
                StoryStatePersistence.save(serverPlayer);
            }
        }
    }

    public static boolean hasClaimed(Player player, String claimId) {
        // The "global:" prefix keeps id-based claims apart from the position-based keys built by
        // key().
        return claims(player).contains("global:" + claimId);
    }

    public static void markClaimed(Player player, String claimId) {
        Set<String> claims = claims(player);
        if (claims.add("global:" + claimId)) {
            saveClaims(player, claims);
            if (player instanceof ServerPlayer serverPlayer) StoryStatePersistence.save(serverPlayer);
        }
    }

    public static boolean isComplete(Player player) {
        return root(player).getBoolean("PrologueComplete");
    }

    public static void setComplete(Player player, boolean complete) {
        // changed is computed before the write, so the save below happens only on a real flip. The
        // tag is still set or removed each time, which keeps it in step with the flag.
        boolean changed = isComplete(player) != complete;
        root(player).putBoolean("PrologueComplete", complete);
        if (complete) player.addTag(COMPLETE_TAG);
        else player.removeTag(COMPLETE_TAG);
        if (changed && player instanceof ServerPlayer serverPlayer) {
            StoryStatePersistence.save(serverPlayer);
        }
    }

    /**
     * Clears claims, the prologue flag, dialog1 completion, read tags, stage-three tags and
     * prologue items from the inventory. It does not save, so the caller must persist the result.
     */
    public static void reset(Player player) {
        CompoundTag root = root(player);
        root.remove(CLAIMS);
        root.putBoolean("PrologueComplete", false);
        player.removeTag(COMPLETE_TAG);
        player.removeTag("welmevo_dialog1_complete");
        // toList() copies the matching tags first, so removing tags does not change the tag set
        // while the stream is still reading it.
        player.getTags().stream().filter(tag -> tag.startsWith("welmevo_read_")).toList().forEach(player::removeTag);
        player.getTags().stream().filter(tag -> tag.startsWith("welmevo_stage3_")).toList().forEach(player::removeTag);
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (StoryContent.isPrologueItem(stack)) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Drops the whole ROOT compound and every tag starting with "welmevo_".
     */
    public static void resetAll(Player player) {
        player.getPersistentData().remove(ROOT);
        player.getTags().stream().filter(tag -> tag.startsWith("welmevo_")).toList().forEach(player::removeTag);
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Only items that StoryContent reports as resettable are removed; all other inventory
            // items stay.
            if (StoryContent.isResettableStoryItem(stack)) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    private static Set<String> claims(Player player) {
        Set<String> result = new HashSet<>();
        // getList returns an empty list when the key is missing or has another type, so a fresh
        // player has no claims.
        ListTag list = root(player).getList(CLAIMS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) result.add(list.getString(i));
        return result;
    }

    private static void saveClaims(Player player, Set<String> claims) {
        ListTag list = new ListTag();
        claims.forEach(claim -> list.add(StringTag.valueOf(claim)));
        root(player).put(CLAIMS, list);
    }

    private static CompoundTag root(Player player) {
        CompoundTag persistent = player.getPersistentData();
        // Creates the compound when it is missing, so even a read leaves an empty ROOT behind in
        // the persistent data.
        if (!persistent.contains(ROOT, Tag.TAG_COMPOUND)) persistent.put(ROOT, new CompoundTag());
        return persistent.getCompound(ROOT);
    }

    // Identifies a claim by dimension, block position, slot and item id
    private static String key(Level level, BlockPos pos, int slot, ItemStack stack) {
        // Example: the block at (0, 64, 0) in the overworld, slot 3, holding paper gives
        // "minecraft:overworld:64:3:minecraft:paper", because asLong of that position is 64.
        return level.dimension().location() + ":" + pos.asLong() + ":" + slot + ":"
                + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private StoryPlayerData() {
    }
}
