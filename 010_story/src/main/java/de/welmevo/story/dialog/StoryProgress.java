/*
 * Records and queries which story documents a player has read, keeping two copies in step: entity
 * tags on each player made of READ_PREFIX plus the document id, and the shared document set in
 * StoryTeamData. Each path first reconciles the player's reset generation with the team data, so
 * tags from another generation are stripped before they are trusted. markRead copies the read tag
 * to every party member, saves them when anything changed, advances stage-three markers for
 * certain documents and archives the document. sync and syncCarriedArchiveDocuments replay
 * existing tags and inventory contents through these same paths.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public final class StoryProgress {
    private static final String READ_PREFIX = "welmevo_read_";
    /**
     * The document id for each of these items is the path of its registry key, without the
     * namespace; hasReadArchiveDocuments needs every one of them read.
     */
    private static final java.util.List<java.util.function.Supplier<? extends Item>> ARCHIVE_DOCUMENTS = java.util.List.of(
            StoryContent.QUARRY_COMPLAINT,
            StoryContent.CELLAR_DELIVERY_LIST,
            StoryContent.INCOMPLETE_ACCIDENT_REPORT,
            StoryContent.OLD_PERSONNEL_CARD,
            StoryContent.EVACUATION_ORDER,
            StoryContent.PUBLIC_NOTICE_DRAFT,
            StoryContent.ARCHIVE_RELEASE_ORDER);

    public static void markRead(Player player, String documentId) {
        StoryTeamData data = StoryTeamData.get(player);
        // Reconciling before adding the tag means a player from an older generation has their old
        // read tags cleared first, so the new tag is not wiped afterwards.
        if (data != null) data.reconcilePlayer(player);
        boolean changed = player.addTag(READ_PREFIX + documentId);
        if (data != null) {
            // The |= accumulates whether any tag or team entry was new across the reader, the team
            // set and the party.
            changed |= data.markDocument(documentId);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            java.util.List<ServerPlayer> party = de.welmevo.story.party.StoryPartyManager.members(serverPlayer);
            for (ServerPlayer member : party) changed |= member.addTag(READ_PREFIX + documentId);
            // Saving is skipped when nothing was new, but when something was, every party member
            // is saved and not only those who gained a tag.
            if (changed) party.forEach(de.welmevo.story.database.StoryStatePersistence::save);
        }
        // Only these five ids advance a stage; any other id yields null and skips both the stage
        // mark and the horror recompute.
        String stage = switch (documentId) {
            case "quarry_shift_book" -> "SANATORIUM_OBJECTIVE";
            case "sanatorium_directory" -> "WARD_C_DIRECTORY_FOUND";
            case "patient_file_0317" -> "PATIENT_FILE_0317_FOUND";
            case "observation_sheet_c3" -> "OBSERVATION_C3_FOUND";
            case "chief_physician_memo" -> "ROUTE_PUZZLE_DISCOVERED";
            default -> null;
        };
        if (stage != null) {
            StageThreeProgress.mark(player, stage);
            if (player instanceof ServerPlayer serverPlayer) {
                HorrorDirectorManager.recomputeOnlineTeam(serverPlayer);
            }
        }
        if (player instanceof ServerPlayer serverPlayer) {
            StoryDocumentCollection.archive(serverPlayer, documentId);
        }
    }

    public static boolean hasReadArchiveDocuments(Player player) {
        // hasRead is called once per item and may itself add tags or team entries as it
        // reconciles.
        return ARCHIVE_DOCUMENTS.stream().allMatch(item -> hasRead(
                player,
                BuiltInRegistries.ITEM.getKey(item.get()).getPath()));
    }

    public static void syncCarriedArchiveDocuments(ServerPlayer source) {
        for (ServerPlayer member : de.welmevo.story.party.StoryPartyManager.members(source)) {
            // Every slot of every party member is scanned, and each matching stack calls markRead
            // for the source, which then spreads the tag to the whole party; two stacks of one
            // document call it twice, the second adding nothing new.
            for (int slot = 0; slot < member.getInventory().getContainerSize(); slot++) {
                var stack = member.getInventory().getItem(slot);
                for (java.util.function.Supplier<? extends Item> entry : ARCHIVE_DOCUMENTS) {
                    Item item = entry.get();
                    if (stack.is(item))
                        markRead(source, BuiltInRegistries.ITEM.getKey(item).getPath());
                }
            }
        }
    }

    public static boolean hasRead(Player player, String documentId) {
        String tag = READ_PREFIX + documentId;
        StoryTeamData data = StoryTeamData.get(player);
        // True when there is no team data (not a server level) or the generations match; when
        // false, reconcilePlayer has already stripped the player's read tags, so the tag check is
        // skipped.
        boolean mayImportLegacyTags = data == null || data.reconcilePlayer(player);
        if (mayImportLegacyTags && player.getTags().contains(tag)) {
            // A valid player tag is imported into the team set so other players see it too.
            if (data != null) data.markDocument(documentId);
            return true;
        }
        if (data != null && data.hasDocument(documentId)) {
            // The team set wins when the player lacks the tag, restoring it on the player.
            player.addTag(tag);
            return true;
        }
        return false;
    }

    public static void sync(Player player) {
        StoryTeamData data = StoryTeamData.get(player);
        if (data == null) return;
        // Tags are imported before team documents are written back, so after a matching generation
        // both sides hold the union; a mismatched generation imports nothing.
        if (data.reconcilePlayer(player)) {
            player.getTags().stream()
                    .filter(tag -> tag.startsWith(READ_PREFIX))
                    .map(tag -> tag.substring(READ_PREFIX.length()))
                    .forEach(data::markDocument);
        }
        data.documents().forEach(document -> player.addTag(READ_PREFIX + document));
        // Inventory is scanned so key items already carried still mark their stage-three facts.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            markItemFound(player, player.getInventory().getItem(slot));
        }
    }

    /**
     * The else-if chain marks at most one stage per stack; a stack matching none of the keys,
     * including an empty one, marks nothing.
     */
    public static void markItemFound(Player player, net.minecraft.world.item.ItemStack stack) {
        if (stack.is(de.welmevo.story.content.StoryContent.MAYORS_SIDE_DOOR_KEY.get())) {
            StageThreeProgress.mark(player, "MAYORS_SIDE_DOOR_KEY_FOUND");
        } else if (stack.is(de.welmevo.story.content.StoryContent.ARCHIVE_KEY.get())) {
            StageThreeProgress.mark(player, "ARCHIVE_KEY_FOUND");
        } else if (stack.is(de.welmevo.story.content.StoryContent.LOCKER_B17_KEY_ITEM.get())) {
            StageThreeProgress.mark(player, "LOCKER_B17_KEY_FOUND");
        } else if (stack.is(de.welmevo.story.content.StoryContent.HOUSEMASTER_KEY.get())) {
            StageThreeProgress.mark(player, "HOUSEMASTER_KEY_FOUND");
        } else if (stack.is(de.welmevo.story.content.StoryContent.CONSTRUCTION_KEY.get())) {
            StageThreeProgress.mark(player, "CONSTRUCTION_KEY_FOUND");
        }
    }

    private StoryProgress() {
    }
}
