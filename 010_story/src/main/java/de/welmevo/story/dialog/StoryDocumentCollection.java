/*
 * Replaces archivable story document items in a player's inventory with exactly one
 * DOCUMENT_ARCHIVE item, but only while the team data lists at least one archivable document id.
 * ensure does this reconciliation. archive runs it for the reader's party after removing the read
 * document, and onServerTick runs it for every online player periodically. The toss, death-drop
 * and clone handlers stop the archive item from leaving the player or put it back. open sends the
 * client the sorted list of archivable ids so it can show the collection.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.item.StoryDocumentCatalog;
import de.welmevo.story.item.StoryDocumentItem;
import de.welmevo.story.network.DocumentCollectionPayload;
import de.welmevo.story.party.StoryPartyManager;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class StoryDocumentCollection {
    /**
     * At the standard 20 ticks per second this is a check every five seconds.
     */
    private static final int ENSURE_INTERVAL_TICKS = 100;

    public static void archive(ServerPlayer reader, String documentId) {
        if (!StoryDocumentCatalog.isArchivableId(documentId)) return;
        List<ServerPlayer> members = StoryPartyManager.members(reader);
        // Falls back to the reader alone so that a player outside a party still gets the document
        // removed and the archive given.
        if (members.isEmpty()) members = List.of(reader);
        for (ServerPlayer member : members) {
            removePhysicalDocument(member, documentId);
            ensure(member);
            // Marks the inventory dirty and broadcasts the open menu so the client sees the
            // removed and added items at once rather than at the next sync.
            member.getInventory().setChanged();
            member.containerMenu.broadcastChanges();
            StoryStatePersistence.save(member);
        }
    }

    public static void open(ServerPlayer player) {
        StoryTeamData data = StoryTeamData.get(player);
        if (data == null) return;
        // Sorting gives the client a stable order, and the filter keeps non-archivable ids out of
        // the list.
        List<String> documents = data.documents().stream()
                .filter(StoryDocumentCatalog::isArchivableId)
                .sorted()
                .toList();
        player.connection.send(new DocumentCollectionPayload(documents));
    }

    public static void ensure(ServerPlayer player) {
        StoryTeamData data = StoryTeamData.get(player);
        // With no team data, or no archivable id in it, the player must not hold an archive, so
        // every archive item is stripped.
        if (data == null || data.documents().stream().noneMatch(StoryDocumentCatalog::isArchivableId)) {
            removeAllArchives(player);
            return;
        }
        for (String documentId : data.documents()) {
            if (StoryDocumentCatalog.isArchivableId(documentId)) removePhysicalDocument(player, documentId);
        }
        // Keep exactly one archive item in the inventory
        int first = -1;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(StoryContent.DOCUMENT_ARCHIVE.get())) {
                if (first < 0) {
                    first = slot;
                    // Trims a stacked archive down to one, and every later archive slot is
                    // emptied.
                    stack.setCount(1);
                } else {
                    player.getInventory().setItem(slot, ItemStack.EMPTY);
                }
            }
        }
        if (first < 0) {
            // If the inventory is full, Inventory.add cannot place the item. The next periodic run
            // tries again.
            player.getInventory().add(new ItemStack(StoryContent.DOCUMENT_ARCHIVE.get()));
        }
    }

    public static void reset(ServerPlayer player) {
        removeAllArchives(player);
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Example: tick 200 gives 200 % 100 = 0 and runs; tick 250 is skipped.
        if (event.getServer().getTickCount() % ENSURE_INTERVAL_TICKS != 0) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) ensure(player);
    }

    public static void onToss(ItemTossEvent event) {
        if (!event.getEntity().getItem().is(StoryContent.DOCUMENT_ARCHIVE.get())) return;
        // The stack has already left the inventory, so cancelling alone would lose it; ensure puts it back.
        event.setCanceled(true);
        if (event.getPlayer() instanceof ServerPlayer player) {
            ensure(player);
            // Pushes the restored archive to the client so it does not show the item as gone.
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        // The archive never drops on death; onClone gives it back to the respawned player.
        event.getDrops().removeIf(drop -> drop.getItem().is(StoryContent.DOCUMENT_ARCHIVE.get()));
    }

    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        // The check is queued on the server thread instead of running inside the clone event, so
        // it acts on the new player entity after cloning is done.
        if (server != null) server.execute(() -> ensure(player));
    }

    private static void removePhysicalDocument(ServerPlayer player, String documentId) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Only items whose document is archivable and whose id matches are removed. Other
            // story documents stay.
            if (stack.getItem() instanceof StoryDocumentItem document
                    && StoryDocumentCatalog.isArchivable(document)
                    && document.documentId().equals(documentId)) {
                stack.setCount(0);
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    private static void removeAllArchives(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(StoryContent.DOCUMENT_ARCHIVE.get())) {
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    private StoryDocumentCollection() {
    }
}
