/*
 * Runs the ferryman mod end to end. A database properties file is written before the host starts,
 * so the mod connects to MariaDB and creates its access table. Each test then logs players in,
 * spawns a ferryman with the real spawn egg, and drives him through item use, screen clicks,
 * portal blocks and commands. Access rows are written and read with plain SQL to set up and check
 * the unlock state. Results come from the payloads the server sent, the messages players got and
 * what the client drew. After each test the ferryman is removed, all players log out and the host
 * ticks on.
 */
package de.welmevo.ferryman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welmevo.ferryman.block.BlackstoneTravelPortalBlock;
import de.welmevo.ferryman.client.FerrymanScreen;
import de.welmevo.ferryman.client.render.FerrymanRenderer;
import de.welmevo.ferryman.entity.FerrymanEntity;
import de.welmevo.ferryman.network.BungeeCordPayload;
import de.welmevo.ferryman.network.DepartPayload;
import de.welmevo.ferryman.network.OpenFerrymanPayload;
import de.welmevo.ferryman.network.PaymentRejectedPayload;
import de.welmevo.tests.MariaDb;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** FM1-FM9: the ferryman's jobs, run from the mod's start in the stand-in host, the access table in MariaDB. */
class FerrymanJobsTest {
    /**
     * Static, so the directory, the config file in it and the host last for the whole class.
     */
    @TempDir
    static Path directory;
    static Host host;
    static MariaDb database;

    @BeforeAll
    static void start() throws Exception {
        // Supplies the connection details that are written into the properties file below.
        database = MariaDb.get();
        Properties config = new Properties();
        config.setProperty("enabled", "true");
        config.setProperty("host", database.host());
        config.setProperty("port", Integer.toString(database.port()));
        config.setProperty("database", database.database());
        config.setProperty("username", database.user());
        config.setProperty("password", database.password());
        config.setProperty("useSSL", "false");
        // The file is written before Host.start, so it is already there when the mod starts.
        Files.createDirectories(directory.resolve("config"));
        try (OutputStream output = Files.newOutputStream(directory.resolve("config/blackstone-access-database.properties"))) {
            config.store(output, null);
        }
        host = Host.start(directory);
        // The mod creates its table on its own database thread.
        await(() -> {
            // Polls the database metadata for the table. Any exception, such as the database not
            // yet answering, counts as "not there yet", so await keeps ticking.
            try (Connection connection = database.connect(); ResultSet tables = connection.getMetaData().getTables(null, null, "network_server_access", null)) {
                return tables.next();
            } catch (Exception exception) {
                return false;
            }
        });
    }

    @AfterEach
    void leave() {
        // Runs the remove command as the server itself, with no player, so no ferryman from one
        // test is left for the next.
        host.server().getCommands().performPrefixedCommand(host.server().createCommandSourceStack(), "ferryman remove");
        // Copied first because each logout changes the live player list being iterated.
        List.copyOf(host.server().getPlayerList().getPlayers()).forEach(host::logout);
        // Lets a departure still running on the client run out without a player.
        host.tick(90);
    }

    @Test
    void spawnEggPlacesAnUnharmableFerrymanWhoWarnsThePlayerInFront() {
        ServerPlayer player = host.login("Wanderer", false);
        FerrymanEntity ferryman = spawn(player, new BlockPos(0, 63, 4));

        // The single egg that spawn put in slot 0 is used up, leaving the selected slot empty.
        assertTrue(player.getInventory().getSelected().isEmpty());
        // The expected attributes are 1024 maximum health and no movement speed; the attack below
        // must leave health at the maximum.
        assertEquals(1024.0F, ferryman.getMaxHealth());
        assertEquals(0.0D, ferryman.getAttributeValue(Attributes.MOVEMENT_SPEED));
        player.attack(ferryman);
        assertEquals(1024.0F, ferryman.getHealth());

        host.tick(20);
        // The look goal turned his head to the player (due -z), so the player stands in front: warned once, not again.
        assertEquals(-180.0F, ferryman.getYHeadRot(), 0.01F);
        // Counts the exact warning text over the 20 ticks, so a repeated warning fails the test as
        // well as a missing one.
        assertEquals(1, player.receivedMessages().stream().filter(message -> message.getString().equals("§4Entrichte deinen Obolus … oder geh zurück!")).count());
    }

    @Test
    void useKeyOnTheFerrymanOpensHisScreenWithTheObolusCheck() {
        ServerPlayer player = host.login("Reisender", false);
        // Slot 1, because spawn puts the egg in slot 0.
        player.getInventory().setItem(1, obolus(1));
        FerrymanEntity ferryman = spawn(player, new BlockPos(0, 63, 3));
        Minecraft client = host.client();
        // One tick lets the client update its crosshair target, which must be the ferryman before
        // the use key is pressed.
        host.tick(1);
        assertInstanceOf(EntityHitResult.class, client.hitResult);

        client.startUseItem();
        host.tick(1);

        // The expected payload names this ferryman's entity id and carries true, with an obolus in
        // slot 1.
        assertEquals(new OpenFerrymanPayload(ferryman.getId(), true), last(player));
        assertInstanceOf(FerrymanScreen.class, client.screen);
    }

    @Test
    void payingUnlocksTheAccessTakesOneObolusAndAsksTheProxyToTravel() throws Exception {
        ServerPlayer player = host.login("Zahler", false);
        // A locked row with generation 3 is the state the payment must turn into OPEN.
        setAccess(player.getUUID(), "DEATH_LOCKED", 3L);
        // Two oboli, so the one taken leaves a count of 1 to check.
        player.getInventory().setItem(1, obolus(2));
        FerrymanEntity ferryman = spawn(player, new BlockPos(0, 63, 3));
        player.interactOn(ferryman, InteractionHand.MAIN_HAND);
        host.tick(1);

        // Both payment tests click place before pay. Labels read as their translation keys here,
        // as the no_obolus assertion in the next test shows.
        click("screen.blackstone_ferryman.place");
        click("screen.blackstone_ferryman.pay");
        // Ticks until the depart payload appears, with no fixed tick count assumed for it.
        await(() -> player.connection.sentPayloads().contains(new DepartPayload()));

        assertEquals("OPEN", access(player.getUUID()));
        assertEquals(1, player.getInventory().getItem(1).getCount());
        // The last payload is a plugin message read back as a UTF string, an int and a UUID
        // string, in that order.
        BungeeCordPayload travel = assertInstanceOf(BungeeCordPayload.class, last(player));
        DataInputStream message = new DataInputStream(new ByteArrayInputStream(travel.data()));
        assertEquals("WelmevoTravel", message.readUTF());
        assertEquals(1, message.readInt());
        // Parsing throws if the last field is not a UUID, which is the whole check on that field.
        UUID.fromString(message.readUTF());
    }

    @Test
    void payingWithoutAnObolusIsRejectedAndTheAccessStaysLocked() throws Exception {
        ServerPlayer player = host.login("Ohnemuenze", false);
        setAccess(player.getUUID(), "DEATH_LOCKED", 1L);
        player.getInventory().setItem(1, obolus(1));
        FerrymanEntity ferryman = spawn(player, new BlockPos(0, 63, 3));
        player.interactOn(ferryman, InteractionHand.MAIN_HAND);
        host.tick(1);
        click("screen.blackstone_ferryman.place");
        // The obolus leaves the inventory while the screen is open.
        player.getInventory().setItem(1, ItemStack.EMPTY);

        click("screen.blackstone_ferryman.pay");
        host.tick(1);

        // The pay click is rejected, even though the screen opened while an obolus was present.
        assertEquals(new PaymentRejectedPayload(), last(player));
        assertEquals("message.blackstone_ferryman.no_obolus", lastMessage(player));
        assertEquals("screen.blackstone_ferryman.no_obolus", button("screen.blackstone_ferryman.no_obolus").getMessage().getString());
        // After the rejection, the open screen holds an inactive button labelled with the
        // no_obolus key.
        assertFalse(button("screen.blackstone_ferryman.no_obolus").active);
        // The failed payment must leave the row exactly as it was set up.
        assertEquals("DEATH_LOCKED", access(player.getUUID()));
    }

    @Test
    void walkingIntoThePortalWithOpenAccessDepartsAndTheClientTravelsOnce() {
        ServerPlayer player = host.login("Pilger", false);
        ServerLevel level = player.serverLevel();
        BlockPos portal = new BlockPos(20, 64, 20);
        // Portal blocks stacked two high at the spot the player is teleported to.
        level.setBlock(portal, FerrymanContent.TRAVEL_PORTAL.get().defaultBlockState(), 3);
        level.setBlock(portal.above(), FerrymanContent.TRAVEL_PORTAL.get().defaultBlockState(), 3);
        Minecraft client = host.client();

        // No access row: the player never died on Blackstone, so the way is open.
        player.teleportTo(20.5D, 64.0D, 20.5D);
        // Waits for the depart payload, then moves the player off the portal, so the single travel
        // command below cannot come from a second entry.
        await(() -> player.connection.sentPayloads().contains(new DepartPayload()));
        player.teleportTo(0.5D, 64.0D, 0.5D);
        // 14 ticks reach past the 13th client tick, when the departure text is first drawn.
        host.tick(14);
        // The departure fades the HUD to black and shows its text from the 13th client tick.
        assertTrue(client.renderFrame(0.0F).drawnTexts().contains("Der Preis ist entrichtet."));
        // 80 more ticks let the departure finish; by then the client has sent exactly one travel
        // command and no longer draws the text.
        host.tick(80);

        assertEquals(List.of("reise"), client.player.connection.sentCommands());
        assertFalse(client.renderFrame(0.0F).drawnTexts().contains("Der Preis ist entrichtet."));
    }

    @Test
    void portalSheetIsRefilledWhereverItIsAir() {
        host.login("Waechter", false);
        ServerLevel level = host.server().overworld();
        // A stone block inside the sheet's area must stay, since only air is refilled.
        BlockPos kept = new BlockPos(10, 50, -150);
        level.setBlock(kept, Blocks.STONE.defaultBlockState(), 3);

        // Ticks up to the next multiple of 100 server ticks; at tick count 250 this is 100 − 50 =
        // 50 ticks.
        host.tick(100 - host.server().getTickCount() % 100);

        int portals = 0;
        // Scans the plane x = 10 over 20 layers and 11 columns, 220 positions in all; the stone
        // block takes one of them, leaving 219 portals on the X axis.
        for (int y = 43; y <= 62; y++) {
            for (int z = -157; z <= -147; z++) {
                BlockState state = level.getBlockState(new BlockPos(10, y, z));
                if (state.is(FerrymanContent.TRAVEL_PORTAL.get()) && state.getValue(BlackstoneTravelPortalBlock.AXIS) == Direction.Axis.X) {
                    portals++;
                }
            }
        }
        assertEquals(219, portals);
        assertTrue(level.getBlockState(kept).is(Blocks.STONE));
    }

    @Test
    void aVanishedFerrymanReturnsAtHisAnchor() {
        ServerPlayer player = host.login("Zeuge", false);
        FerrymanEntity ferryman = spawn(player, new BlockPos(30, 63, 30));
        // Read before the ferryman is discarded, to compare with the yaw of the one put back at
        // the anchor.
        float yaw = ferryman.getYRot();
        // Runs 21 ticks before discarding; the remove-command test waits the same before its
        // command.
        host.tick(21);

        ferryman.discard();
        // Discarding does not run the remove command, so within 100 ticks a ferryman is expected
        // back at the block centre x 30.5 with the old yaw.
        host.tick(100);

        List<FerrymanEntity> found = ferrymenNear(player.serverLevel(), new BlockPos(30, 64, 30));
        assertEquals(1, found.size());
        assertEquals(30.5D, found.get(0).getX());
        assertEquals(yaw, found.get(0).getYRot());
    }

    @Test
    void removeCommandDiscardsTheFerrymanAndForgetsHisAnchor() {
        ServerPlayer admin = host.login("Admin", true);
        FerrymanEntity ferryman = spawn(admin, new BlockPos(-20, 63, -20));
        host.tick(21);

        host.command(admin, "/ferryman entfernen");
        host.tick(100);

        assertTrue(ferryman.isRemoved());
        // Reports one removal; the 100 ticks above would have been enough for a discarded ferryman
        // to return at his anchor.
        assertEquals("Der Fährmann und sein gespeicherter Anker wurden entfernt (1).", lastMessage(admin));
        assertTrue(ferrymenNear(admin.serverLevel(), new BlockPos(-20, 64, -20)).isEmpty());
    }

    @Test
    void clientRendersTheFerrymanWithHisEyesAndObolusLayers() {
        ServerPlayer player = host.login("Betrachter", false);
        FerrymanEntity ferryman = spawn(player, new BlockPos(0, 63, 5));
        host.tick(1);

        assertInstanceOf(FerrymanRenderer.class, host.client().getEntityRenderDispatcher().getRenderer(ferryman));
        // Maps each render type to what the last frame drew. The eyes type with the same concrete
        // texture is the glowing eyes layer, and the obolus texture is its own layer.
        Map<RenderType, Integer> drawn = host.client().renderBuffers().bufferSource().lastBatch();
        ResourceLocation concrete = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");
        assertTrue(drawn.getOrDefault(RenderType.entityCutoutNoCull(concrete), 0) > 0);
        assertTrue(drawn.getOrDefault(RenderType.eyes(concrete), 0) > 0);
        assertTrue(drawn.getOrDefault(RenderType.entityCutoutNoCull(
            ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "textures/entity/obolus_front.png")), 0) > 0);
    }

    /** Places a ferryman on a stone block with his spawn egg, taken from the spawn egg tab as a player does. */
    private static FerrymanEntity spawn(ServerPlayer player, BlockPos ground) {
        // Stone gives the egg a solid block whose UP face the use can hit.
        player.serverLevel().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        ResourceLocation egg = ResourceLocation.fromNamespaceAndPath("blackstone_ferryman", "ferryman_spawn_egg");
        // Taken from the creative tab, as a player would get it. copy leaves the tab's own stack
        // untouched when the use shrinks it.
        player.getInventory().setItem(0, host.creativeTab(CreativeModeTabs.SPAWN_EGGS).stream()
            .filter(stack -> egg.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))).findFirst().orElseThrow().copy());
        host.useItemOn(player, InteractionHand.MAIN_HAND, ground, Direction.UP);
        // Exactly one ferryman must be near the spot above the ground, so any ferryman left behind
        // by another test fails here.
        List<FerrymanEntity> found = ferrymenNear(player.serverLevel(), ground.above());
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static List<FerrymanEntity> ferrymenNear(ServerLevel level, BlockPos pos) {
        // The block's box grown by 1 on every side: a 3×3×3 box centred on pos.
        return level.getEntitiesOfClass(FerrymanEntity.class, new AABB(pos).inflate(1.0D));
    }

    private static ItemStack obolus(int count) {
        // A gold nugget with model data 730001, the form the payment check counts as an obolus.
        ItemStack stack = new ItemStack(Items.GOLD_NUGGET, count);
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(730001));
        return stack;
    }

    private static CustomPacketPayload last(ServerPlayer player) {
        List<CustomPacketPayload> payloads = player.connection.sentPayloads();
        // The most recent payload sent to this player; throws if none was sent.
        return payloads.get(payloads.size() - 1);
    }

    private static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        // The newest message as plain text; the tests compare it with translation keys or literal
        // text.
        return messages.get(messages.size() - 1).getString();
    }

    /** The open screen's button with this label. */
    private static AbstractWidget button(String label) {
        Screen screen = host.client().screen;
        return screen.children().stream().map(AbstractWidget.class::cast)
            .filter(widget -> widget.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /** A left click in the middle of the open screen's button with this label. */
    private static void click(String label) {
        AbstractWidget widget = button(label);
        // Button 0 is the left button, clicked at the widget's centre; for example x 100 and width
        // 50 give 125.
        host.client().screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D, 0);
    }

    private static void setAccess(UUID player, String state, long generation) throws Exception {
        try (Connection connection = database.connect();
             PreparedStatement insert = connection.prepareStatement(
                 "INSERT INTO network_server_access (uuid, server_key, state, generation) VALUES (?, 'blackstone', ?, ?)")) {
            insert.setString(1, player.toString());
            insert.setString(2, state);
            insert.setLong(3, generation);
            insert.executeUpdate();
        }
    }

    private static String access(UUID player) throws Exception {
        try (Connection connection = database.connect();
             PreparedStatement select = connection.prepareStatement(
                 "SELECT state FROM network_server_access WHERE uuid=? AND server_key='blackstone'")) {
            select.setString(1, player.toString());
            try (ResultSet result = select.executeQuery()) {
                // Null when the player has no row for blackstone.
                return result.next() ? result.getString(1) : null;
            }
        }
    }

    /** Ticks the host until the condition holds (at most ten seconds). */
    private static void await(BooleanSupplier condition) {
        // A ten-second wall-clock limit, not a tick limit. Each round ticks once and sleeps 5 ms,
        // so work on other threads, such as the database, can progress.
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (host != null) {
                host.tick(1);
            }
            try {
                Thread.sleep(5L);
            } catch (InterruptedException exception) {
                // Restores the interrupt flag and keeps polling until the condition holds or the
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
    }
}
