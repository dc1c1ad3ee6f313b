/*
 * Mod entry point that lets players pick up shipments from the shared database and send
 * Totenobolus coins on to the next server. Server start loads the config and begins table creation
 * as the ready future. Listing, sending and claiming read the static database and ready fields, do
 * their database work on the database thread, then return to the server thread through
 * player.getServer().execute before touching the player. Results reach the client as a
 * ShipmentListPayload built in sendState. CLAIMING and SENDING allow one claim and one send in
 * flight per player, and server stop clears them along with the other shared state.
 */
package de.welmevo.spedition;

import com.mojang.logging.LogUtils;

import de.welmevo.spedition.network.ShipmentListPayload;
import de.welmevo.spedition.network.SpeditionNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod(WelmevoSpedition.MOD_ID)
public final class WelmevoSpedition {
    public static final String MOD_ID = "welmevo_spedition";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * An entry means an operation is in flight, so each exit path of claim or sendOboli must
     * remove it again; otherwise the player stays locked out until the server stops.
     */
    private static final Set<UUID> CLAIMING = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> SENDING = ConcurrentHashMap.newKeySet();
    private static SpeditionConfig config;
    private static ShipmentDatabase database;
    /**
     * Completes once the table exists; queries chain onto it so none run earlier, and a failed
     * initialization fails every chained query.
     */
    private static CompletableFuture<Void> ready;

    public WelmevoSpedition(IEventBus modBus) {
        modBus.addListener(SpeditionNetwork::register);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onLogin);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void onServerStarted(ServerStartedEvent event) {
        // When disabled, database and ready stay null, so the other entry points report the
        // service as unreachable or do nothing.
        config = SpeditionConfig.load();
        if (!config.enabled()) { LOGGER.info("Welmevo Spedition ist deaktiviert."); return; }
        database = new ShipmentDatabase(config);
        ready = database.initialize();
        ready.whenComplete((ignored, error) -> {
            if (error == null) LOGGER.info("Welmevo Spedition bereit (server-key={}).", config.serverKey());
            else LOGGER.error("Welmevo Spedition konnte die Datenbank nicht initialisieren", error);
        });
    }
    private void onServerStopping(ServerStoppingEvent event) {
        if (database != null) database.close();
        // Later calls then find no database; callbacks already running keep their own local
        // references.
        database = null; ready = null; CLAIMING.clear(); SENDING.clear();
    }
    // Der Hinweis erscheint nur bei einer Spielzeit unter 20 Ticks, also praktisch beim ersten Login.
    private void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || config == null || !config.enabled()) return;
        if ("welmevo".equals(config.serverKey())
                && player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) < 20) {
            player.displayClientMessage(Component.literal(
                    "§6Fundstücke kannst du mit der Spedition versenden. §7Nutze dazu §e/spedition§7."), false);
        }
        // This path passes openMenu false, so only the list data is pushed to the client.
        if (config.openOnLogin()) sendPending(player, "");
    }
    private void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("spedition").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // The command opens the menu and also tells the player when nothing is pending.
            sendState(player, "", true, true);
            return 1;
        }));
    }
    public static void sendPending(ServerPlayer player, String message) {
        sendState(player, message, false, false);
    }

    private static void sendPending(ServerPlayer player, String message, boolean notifyIfEmpty) {
        sendState(player, message, notifyIfEmpty, false);
    }

    private static void sendState(ServerPlayer player, String message, boolean notifyIfEmpty,
                                  boolean openMenu) {
        // Both fields are read once, so this call uses one consistent pair even if the server
        // stops meanwhile.
        ShipmentDatabase db = database; CompletableFuture<Void> initialized = ready;
        if (db == null || initialized == null) { player.displayClientMessage(Component.literal("§cDie Welmevo Spedition ist nicht erreichbar."), false); return; }
        // Chaining on initialized makes the first query wait for table creation.
        initialized.thenCompose(ignored -> db.pending(player.getUUID())).whenComplete((shipments, error) -> player.getServer().execute(() -> {
            // Drops the result if the player died or left while the query ran.
            if (!player.isAlive() || player.hasDisconnected()) return;
            if (error != null) { LOGGER.error("Lieferungen für {} konnten nicht geladen werden", player.getGameProfile().getName(), error); player.displayClientMessage(Component.literal("§cDie Welmevo Spedition antwortet nicht."), false); return; }
            String responseMessage = message;
            // An explicit message always wins. Otherwise an empty list with notifyIfEmpty gets the
            // no-shipment hint, and on the blacklobby server a pending Totenobolus gets the
            // ferryman hint.
            if (message.isBlank() && shipments.isEmpty() && notifyIfEmpty)
                responseMessage = "§7Zurzeit liegt keine Lieferung zur Abholung bereit.";
            else if (message.isBlank()
                    && config != null
                    && "blacklobby".equals(config.serverKey())
                    && shipments.stream().anyMatch(Shipment::isFerrymanObolus))
                responseMessage = "§6Dein Totenobolus wartet hier beim Fährmann auf dich.";
            String sendTarget = sendTarget();
            // The coin count is read from the inventory on the server thread when the payload is
            // built.
            PacketDistributor.sendToPlayer(player, ShipmentListPayload.of(
                    shipments, responseMessage, countOboli(player), openMenu, sendTarget));
        }));
    }

    /** Nimmt Totenobolusse aus dem Inventar und versendet sie; schlägt der Versand fehl, werden sie zurückgegeben. */
    public static void sendOboli(ServerPlayer player, int requestedAmount) {
        ShipmentDatabase db = database; CompletableFuture<Void> initialized = ready;
        String target = sendTarget();
        // Only "welmevo" (to "blacklobby") and "blacklobby" (to "blackstone") have a target.
        if (db == null || initialized == null || target.isBlank()) {
            player.displayClientMessage(Component.literal(
                    "§cVon diesem Server können keine Totenobolusse versandt werden."), false);
            return;
        }
        // Negative requests become 0 and are rejected below. For example, a request of 5 while the
        // inventory holds 3 refreshes the menu with a change notice instead of sending.
        int amount = Math.max(0, requestedAmount);
        // Die angefragte Anzahl kann vom aktuellen Inventar abweichen.
        if (amount == 0 || amount > countOboli(player)) {
            sendState(player, "§eDie Anzahl deiner Totenobolusse hat sich geändert.", false, true); return;
        }
        // A second send while one is in flight is ignored without a message.
        if (!SENDING.add(player.getUUID())) return;
        // The coins leave the inventory before the insert, so they cannot be used elsewhere while
        // the database works.
        List<RemovedObolus> removed = removeOboli(player, amount);
        if (removed == null) {
            SENDING.remove(player.getUUID());
            sendState(player, "§eDie Totenobolusse konnten nicht aus dem Inventar genommen werden.", false, true);
            return;
        }
        UUID shipmentId = UUID.randomUUID();
        initialized.thenCompose(ignored -> db.sendOboli(shipmentId, player.getUUID(),
                        player.getGameProfile().getName(), config.serverKey(), target, amount))
                .whenComplete((sent, error) -> player.getServer().execute(() -> {
            SENDING.remove(player.getUUID());
            // A false result means no row was inserted; it is handled like an error and the coins
            // are given back.
            if (error == null && Boolean.TRUE.equals(sent)) {
                sendState(player, "§a" + amount + " Totenobolus" + (amount == 1 ? " wurde" : "se wurden")
                        + " sicher nach " + targetName(target) + " versandt.", false, true);
                return;
            }
            restoreOboli(player, removed);
            LOGGER.error("Totenobolus-Versand für {} ist fehlgeschlagen", player.getGameProfile().getName(), error);
            sendState(player, "§cDer Versand ist fehlgeschlagen. Deine Totenobolusse wurden zurückgegeben.", false, true);
        }));
    }

    /**
     * Maps this server's key to the next server in the chain; an empty string means sending is not
     * offered here.
     */
    private static String sendTarget() {
        if (config == null) return "";
        return switch (config.serverKey()) {
            case "welmevo" -> "blacklobby";
            case "blacklobby" -> "blackstone";
            default -> "";
        };
    }

    /**
     * Unknown keys are shown unchanged.
     */
    private static String targetName(String target) {
        return switch (target) {
            case "blackstone" -> "Blackstone";
            case "blacklobby" -> "Blackstone Lobby";
            case "welmevo" -> "Welmevo";
            default -> target;
        };
    }

    private record RemovedObolus(int slot, ItemStack stack) {}

    /**
     * Counts across every container slot, which is more than the 36 slots InventoryDelivery fills.
     */
    private static int countOboli(ServerPlayer player) {
        int amount = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isObolus(stack)) amount += stack.getCount();
        }
        return amount;
    }

    /**
     * A gold nugget alone does not count; its custom model value must equal the one written into
     * sent shipments.
     */
    private static boolean isObolus(ItemStack stack) {
        if (!stack.is(Items.GOLD_NUGGET)) return false;
        CustomModelData model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        return model != null && model.value() == 730001;
    }

    /**
     * Takes from the lowest slots first. With 3 coins in slot 2, 4 in slot 5 and amount 5, it
     * takes 3 from slot 2 and 2 from slot 5, recording (2,3) and (5,2). It returns null if the
     * count no longer suffices.
     */
    private static List<RemovedObolus> removeOboli(ServerPlayer player, int amount) {
        if (amount <= 0 || countOboli(player) < amount) return null;
        List<RemovedObolus> removed = new ArrayList<>();
        int remaining = amount;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!isObolus(stack)) continue;
            int take = Math.min(remaining, stack.getCount());
            ItemStack taken = stack.copyWithCount(take);
            stack.shrink(take);
            if (stack.isEmpty()) player.getInventory().setItem(slot, ItemStack.EMPTY);
            removed.add(new RemovedObolus(slot, taken));
            remaining -= take;
        }
        player.inventoryMenu.broadcastChanges();
        return remaining == 0 ? List.copyOf(removed) : null;
    }

    /**
     * Each taken part goes back to its old slot if that is empty. If the slot holds the same item
     * with room, the part merges there; otherwise it goes anywhere in the inventory, and anything
     * left over is dropped at the player.
     */
    private static void restoreOboli(ServerPlayer player, List<RemovedObolus> removed) {
        for (RemovedObolus entry : removed) {
            ItemStack current = player.getInventory().getItem(entry.slot());
            ItemStack returned = entry.stack().copy();
            if (current.isEmpty()) {
                player.getInventory().setItem(entry.slot(), returned);
            } else if (ItemStack.isSameItemSameComponents(current, returned)
                    && current.getCount() + returned.getCount() <= current.getMaxStackSize()) {
                current.grow(returned.getCount());
            } else if (!player.getInventory().add(returned) && !returned.isEmpty()) {
                // Inventory.add can place part of the stack and shrink it, so only the leftover
                // part is dropped.
                player.drop(returned, false);
            }
        }
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Reserves the row, builds the items, places them with the all-or-nothing delivery, then marks
     * the row CLAIMED. Every failure before that last step releases the reservation so the
     * shipment stays pending, and the player gets a refreshed list with the reason.
     */
    public static void claim(ServerPlayer player, UUID shipmentId) {
        // Unlike listing, this does not chain on ready; a second claim while one runs is ignored.
        ShipmentDatabase db = database; if (db == null || !CLAIMING.add(player.getUUID())) return;
        db.reserve(player.getUUID(), shipmentId).whenComplete((reserved, error) -> player.getServer().execute(() -> {
            if (error != null || reserved == null) { CLAIMING.remove(player.getUUID()); sendPending(player, "§cDiese Lieferung konnte nicht reserviert werden."); return; }
            // The player may have left while the reservation ran; the row goes back to pending.
            if (player.hasDisconnected()) { db.release(reserved); CLAIMING.remove(player.getUUID()); return; }
            List<ItemStack> items = ShipmentItemFactory.create(reserved.shipment());
            // An empty item list is taken to mean the item does not exist on this server.
            if (items.isEmpty()) { db.release(reserved); CLAIMING.remove(player.getUUID()); sendPending(player, "§cDieser Artikel existiert auf diesem Server nicht. Die Lieferung bleibt erhalten."); return; }
            List<InventoryDelivery.Placement> placements = InventoryDelivery.deliver(player, items);
            // A null result means deliver left the inventory untouched, so only the row needs
            // releasing.
            if (placements == null) { db.release(reserved); CLAIMING.remove(player.getUUID()); sendPending(player, "§eDein Inventar hat nicht genug Platz. Die Lieferung bleibt bei der Spedition."); return; }
            // The items already sit in the inventory here. If marking the row CLAIMED fails or
            // matches no row, rollback takes them out again and the row is released.
            db.complete(reserved).whenComplete((completed, completeError) -> player.getServer().execute(() -> {
                // The entry is removed only once the completion result is known, so no second
                // claim can start in between.
                CLAIMING.remove(player.getUUID());
                if (completeError != null || !Boolean.TRUE.equals(completed)) {
                    InventoryDelivery.rollback(player, placements); db.release(reserved);
                    sendPending(player, "§cDie Übergabe wurde zurückgerollt. Deine Lieferung bleibt erhalten."); return;
                }
                sendPending(player, "§aDie Lieferung wurde in dein Inventar geladen.");
            }));
        }));
    }
}
