/*
 * Runs the spedition mod against the test MariaDB from end to end. Before the tests, start writes
 * the mod's properties and the bridge config into the working directory, then starts the host and
 * waits until the mod has created network_shipments. Each test puts rows straight into that table,
 * logs a player in, clicks buttons on the open screen and ticks the host until the expected state
 * is reached. Results are checked in the inventory, the chat and the table row. After every test
 * all players are logged out and the screen is closed. The test that stops the host carries the
 * highest order, so it runs last.
 */
package de.welmevo.spedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welmevo.spedition.network.ShipmentListPayload;
import de.welmevo.tests.MariaDb;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** The spedition on a server whose bridge config names it "welmevo", with shipments in the test MariaDB. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpeditionTest {
    /**
     * Started once in start and shared by every test, so state carried between tests goes through
     * leave.
     */
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        MariaDb db = MariaDb.get();
        // The mod reads both files relative to the working directory, which is the server's directory here.
        Path directory = Path.of("").toAbsolutePath();
        Files.createDirectories(directory.resolve("config"));
        // server-key=auto is replaced by the mod; the last test expects "welmevo" here, next to
        // the bridge's server-id Welmevo. The empty last element ends the file with a newline.
        Files.writeString(directory.resolve("config/welmevo-spedition.properties"), String.join("\n", "enabled=true", "server-key=auto",
            "host=" + db.host(), "port=" + db.port(), "database=" + db.database(), "username=" + db.user(), "password=" + db.password(), ""));
        Files.createDirectories(directory.resolve("plugins/WelmevoPlayerBridge"));
        Files.writeString(directory.resolve("plugins/WelmevoPlayerBridge/config.yml"), "server-id: Welmevo\nproxy: bungee\n");
        host = Host.start(directory);
        // The tests write rows directly, so none can start before the mod has created the table.
        tickUntil(() -> tableExists());
    }

    @AfterEach
    void leave() {
        // Without this, a later tickUntil(screen != null) would see the previous test's screen at
        // once, and leftover players would stay logged in.
        host.server().getPlayerList().getPlayers().forEach(host::logout);
        host.client().setScreen(null);
    }

    @Test
    void loginListAndCommandOpenTheSpeditionScreen() throws Exception {
        // Shipped before login, so the login finds a pending shipment and opens the pickup screen.
        ship("Finder", "minecraft:diamond", 3, "{}");
        ServerPlayer player = host.login("Finder", false);
        Minecraft client = host.client();
        tickUntil(() -> client.screen != null);

        assertEquals("§6Fundstücke kannst du mit der Spedition versenden. §7Nutze dazu §e/spedition§7.", player.receivedMessages().get(0).getString());
        assertEquals("de.welmevo.spedition.client.SpeditionScreen", client.screen.getClass().getName());
        assertEquals(List.of("Ins Inventar laden", "Zurück"), labels());

        // Sending the command must switch the open screen to the menu, which has a Schließen
        // button.
        host.command(player, "spedition");
        tickUntil(() -> labels().contains("Schließen"));
        // The most recent payload sent to the player is the list that opened the menu.
        ShipmentListPayload payload = (ShipmentListPayload) player.connection.sentPayloads().get(player.connection.sentPayloads().size() - 1);
        assertTrue(payload.openMenu());
        assertEquals("blacklobby", payload.sendTarget());
        assertEquals(List.of("Abholen (1)", "Versenden (0 Totenobolusse)", "Schließen"), labels());
        // With no oboli in the inventory the send button is shown but inactive.
        assertEquals(false, button("Versenden (0 Totenobolusse)").active);
        // the title and the question stay visible over the screen's background
        assertTrue(client.renderFrame(0.0F).drawnTexts().containsAll(List.of("Welmevo Spedition", "Was möchtest du tun?")));
    }

    @Test
    void claimedShipmentLandsInTheInventoryAndIsMarkedClaimed() throws Exception {
        // The metadata sets a custom name, lore and one effect, which the claim must carry onto
        // the items.
        UUID shipment = ship("Sammler", "minecraft:suspicious_stew", 2,
            "{\"name\":\"Fundstück\",\"lore\":[\"Aus der Lobby\"],\"effects\":[{\"key\":\"minecraft:nausea\",\"duration\":160}]}");
        ServerPlayer player = host.login("Sammler", false);
        tickUntil(() -> host.client().screen != null);

        click("Ins Inventar laden");
        tickUntil(() -> host.client().screen == null);

        // a stew stacks to one: one stack each, each with the name and the effect
        ItemStack first = player.getInventory().getItem(0);
        assertEquals(1, first.getCount());
        assertEquals(1, player.getInventory().getItem(1).getCount());
        assertTrue(first.is(Items.SUSPICIOUS_STEW));
        assertEquals("Fundstück", first.get(DataComponents.CUSTOM_NAME).getString());
        SuspiciousStewEffects.Entry effect = first.get(DataComponents.SUSPICIOUS_STEW_EFFECTS).effects().get(0);
        // The key minecraft:nausea maps to the CONFUSION effect, and the duration of 160 is kept.
        assertEquals(MobEffects.CONFUSION, effect.effect());
        assertEquals(160, effect.duration());
        assertEquals("CLAIMED", column(shipment, "state"));
        assertEquals("§aDie Lieferung wurde in dein Inventar geladen.", lastClientMessage());
    }

    @Test
    void shipmentThatDoesNotFitIsReleasedAndStays() throws Exception {
        UUID shipment = ship("Volltasche", "minecraft:diamond", 1, "{}");
        ServerPlayer player = host.login("Volltasche", false);
        // Slots 0 to 35 are the 36 main inventory slots; full stacks of nuggets leave no room for
        // the diamond.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.GOLD_NUGGET, 64));
        }
        tickUntil(() -> host.client().screen != null);

        click("Ins Inventar laden");
        tickUntil(() -> lastClientMessage().startsWith("§eDein Inventar hat nicht genug Platz."));

        // A failed claim must give the row back: state PENDING and no claim token left.
        assertEquals("PENDING", column(shipment, "state"));
        assertNull(column(shipment, "claim_token"));
        // Nothing was taken from or added to the full inventory.
        assertTrue(player.getInventory().items.stream().allMatch(stack -> stack.is(Items.GOLD_NUGGET) && stack.getCount() == 64));
        // The list came back with the shipment still in it, so the pickup view is open again with its button active.
        assertTrue(button("Ins Inventar laden").active);
    }

    @Test
    void shipmentOfAPlayerWhoLeftDuringTheReservationGoesBackToPending() throws Exception {
        UUID shipment = ship("Eilbote", "minecraft:diamond", 1, "{}");
        ServerPlayer player = host.login("Eilbote", false);
        tickUntil(() -> host.client().screen != null);

        click("Ins Inventar laden");
        // Logging out right after the click means the reservation arrives for a player who is no
        // longer online.
        host.logout(player);
        // the reservation lands while the player is gone; the following ticks hand it to the server
        for (int i = 0; i < 400 && !"CLAIMING".equals(column(shipment, "state")); i++) {
            Thread.sleep(10L);
        }
        // The first loop only waits, up to about 4 seconds, for CLAIMING without ticking; this
        // loop ticks until the server has dealt with the reservation and the state leaves
        // CLAIMING.
        for (int i = 0; i < 400 && "CLAIMING".equals(column(shipment, "state")); i++) {
            host.tick(1);
            Thread.sleep(10L);
        }

        assertEquals("PENDING", column(shipment, "state"));
        assertTrue(player.getInventory().isEmpty());
    }

    @Test
    void sentOboliLeaveTheInventoryAndARowAppearsForTheNextServer() throws Exception {
        ServerPlayer player = host.login("Faehrgast", false);
        // Slots 0 and 5 hold 3 + 2 = 5 oboli; the plain nuggets in slot 1 have no model data and
        // must stay untouched.
        player.getInventory().setItem(0, obolus(3));
        player.getInventory().setItem(1, new ItemStack(Items.GOLD_NUGGET, 7));
        player.getInventory().setItem(5, obolus(2));

        host.command(player, "spedition");
        tickUntil(() -> host.client().screen != null);
        // The first click opens the send view for 5 oboli, and the second confirms it.
        click("Versenden (5 Totenobolusse)");
        click("5 Totenobolusse versenden");
        // Waits for any success message, the ones starting with §a, and then checks its exact
        // text.
        tickUntil(() -> lastClientMessage().startsWith("§a"));

        assertEquals("§a5 Totenobolusse wurden sicher nach Blackstone Lobby versandt.", lastClientMessage());
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertTrue(player.getInventory().getItem(5).isEmpty());
        assertEquals(7, player.getInventory().getItem(1).getCount());
        try (Connection connection = MariaDb.get().connect();
             PreparedStatement select = connection.prepareStatement(
                 "SELECT source_lobby, target_server, item_key, item_amount, state FROM network_shipments WHERE player_uuid=?")) {
            select.setString(1, player.getUUID().toString());
            try (ResultSet row = select.executeQuery()) {
                assertTrue(row.next());
                // The new row names this server's key "welmevo" as source and "blacklobby" as
                // target, and the amount of 5 comes back as a string.
                assertEquals(List.of("welmevo", "blacklobby", "minecraft:gold_nugget", "5", "PENDING"),
                    List.of(row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5)));
            }
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void serviceTookItsKeyFromTheBridgeAndStopsWithTheServer() throws Exception {
        assertTrue(Files.readAllLines(Path.of("config/welmevo-spedition.properties")).contains("server-key=welmevo"));
        ServerPlayer player = host.login("Nachzuegler", false);

        // After the stop, the command must answer with the unreachable message and not open a
        // screen.
        host.stop();
        host.command(player, "spedition");

        assertEquals("§cDie Welmevo Spedition ist nicht erreichbar.", player.receivedMessages().get(player.receivedMessages().size() - 1).getString());
    }

    private static ItemStack obolus(int count) {
        // Oboli are gold nuggets carrying this custom model data value, which is how they differ
        // from plain nuggets.
        ItemStack stack = new ItemStack(Items.GOLD_NUGGET, count);
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(730001));
        return stack;
    }

    /** Writes a pending shipment for this server as another program (the lobby) would. */
    private static UUID ship(String playerName, String itemKey, int amount, String metadata) throws SQLException {
        UUID id = UUID.randomUUID();
        try (Connection connection = MariaDb.get().connect();
             PreparedStatement insert = connection.prepareStatement("INSERT INTO network_shipments"
                 + " (id, player_uuid, player_name, source_lobby, target_server, item_key, item_amount, item_metadata, state) VALUES (?,?,?,?,?,?,?,?,?)")) {
            insert.setString(1, id.toString());
            // Derives the UUID from the name the way offline-mode servers do, so the row belongs
            // to the player logged in under that name.
            insert.setString(2, UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)).toString());
            insert.setString(3, playerName);
            // Source "lobby" and target "welmevo", which is this server's key, so this server
            // offers the shipment.
            insert.setString(4, "lobby");
            insert.setString(5, "welmevo");
            insert.setString(6, itemKey);
            insert.setInt(7, amount);
            insert.setString(8, metadata);
            insert.setString(9, "PENDING");
            insert.executeUpdate();
        }
        return id;
    }

    private static String column(UUID shipment, String column) throws SQLException {
        try (Connection connection = MariaDb.get().connect();
             PreparedStatement select = connection.prepareStatement("SELECT " + column + " FROM network_shipments WHERE id=?")) {
            select.setString(1, shipment.toString());
            try (ResultSet row = select.executeQuery()) {
                row.next();
                return row.getString(1);
            }
        }
    }

    private static boolean tableExists() {
        try (Connection connection = MariaDb.get().connect();
             PreparedStatement select = connection.prepareStatement("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema=? AND table_name=?")) {
            select.setString(1, MariaDb.get().database());
            select.setString(2, "network_shipments");
            try (ResultSet row = select.executeQuery()) {
                // The count is 1 only after the mod has created the table in the test database.
                return row.next() && row.getInt(1) == 1;
            }
        } catch (SQLException exception) {
            // Rethrown unchecked because tickUntil takes a BooleanSupplier, which cannot throw
            // SQLException.
            throw new IllegalStateException(exception);
        }
    }

    private static List<String> labels() {
        // Casts every child, so it expects the open screen to hold buttons only.
        return host.client().screen.children().stream().map(child -> ((Button) child).getMessage().getString()).toList();
    }

    private static Button button(String label) {
        // Takes the first button with exactly this label; if there is none, it fails and lists the
        // labels that are on the screen.
        return host.client().screen.children().stream().map(Button.class::cast).filter(button -> button.getMessage().getString().equals(label))
            .findFirst().orElseThrow(() -> new AssertionError("No button " + label + " in " + labels()));
    }

    /** Clicks the middle of the button on the open screen, as the player would. */
    private static void click(String label) {
        Button button = button(label);
        // Button 0 is the left mouse button, and the assert requires the screen to have handled
        // the click.
        assertTrue(host.client().screen.mouseClicked(button.getX() + button.getWidth() / 2.0D, button.getY() + button.getHeight() / 2.0D, 0));
    }

    private static String lastClientMessage() {
        List<Component> messages = host.client().player.receivedMessages();
        // With no messages this returns "", so startsWith conditions stay false instead of
        // throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /** Ticks the host until the condition holds: the database answers on its own thread, the server picks it up on a tick. */
    private static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of one tick and a 10 ms sleep, about 4 seconds plus tick time; the
        // assert after the loop fails if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            host.tick(1);
            Thread.sleep(10L);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached");
    }
}
