/*
 * Checks the story's client screens on one logged-in reader, whose session must exist before any
 * test runs. Screens are opened in three ways: by server payloads sent to the player's connection,
 * by using story items, and by using story blocks. Buttons are then pressed by their label, and
 * the test reads the last payload or command the client connection sent, or the texts drawn in one
 * rendered frame. After each test the screen is closed so that the next one starts with none open.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryRows.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import de.welmevo.story.block.RoutePanelBlock;
import de.welmevo.story.client.ChurchReliefScreen;
import de.welmevo.story.client.DialogZeroStartScreen;
import de.welmevo.story.client.DocumentCollectionScreen;
import de.welmevo.story.client.DocumentScreen;
import de.welmevo.story.client.RestraintPuzzleScreen;
import de.welmevo.story.client.RoutePuzzleScreen;
import de.welmevo.story.client.SafeCodeScreen;
import de.welmevo.story.client.WelmevoCreditsScreen;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.ChurchReliefOpenPayload;
import de.welmevo.story.network.DialogZeroStartMenuPayload;
import de.welmevo.story.network.DialogZeroStartNowPayload;
import de.welmevo.story.network.EndCreditsPayload;
import de.welmevo.story.network.PuzzleActionPayload;
import de.welmevo.story.network.RestraintPuzzleOpenPayload;
import de.welmevo.story.network.RestraintPuzzleSubmitPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ST28: the story's screens open from their payloads, items and blocks, and their buttons send what they send. */
class ScreensTest {
    private static Host host;
    private static Minecraft client;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        client = host.client();
        player = host.login("Leser", false);
        player.addTag("welmevo_dialog0_complete");
        // Blocks until the persistence layer has a session for the player, so screens that read
        // story state have data.
        await(host, () -> !StoryStatePersistence.session(player).isEmpty());
    }

    @AfterEach
    void close() {
        client.setScreen(null);
    }

    /**
     * Finds the first child widget whose message string equals the label and clicks the middle of
     * its bounds with the given mouse button.
     */
    private static void click(String label, int button) {
        AbstractWidget widget = client.screen.children().stream().map(AbstractWidget.class::cast)
            .filter(child -> child.getMessage().getString().equals(label)).findFirst().orElseThrow();
        client.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D, button);
    }

    /**
     * Left-clicks each label in turn, so a sequence of buttons can be pressed in one call.
     */
    private static void click(String... labels) {
        for (String label : labels) {
            click(label, 0);
        }
    }

    /**
     * The newest payload the client connection has sent; it throws if nothing has been sent yet.
     */
    private static CustomPacketPayload lastSent() {
        List<CustomPacketPayload> sent = client.getConnection().sentPayloads();
        return sent.get(sent.size() - 1);
    }

    /**
     * Renders one frame and returns every string drawn in it, in drawing order.
     */
    private static List<String> texts() {
        return client.renderFrame(0.0F).drawnTexts();
    }

    @Test
    void payloadScreensOpenAndTheirButtonsSend() {
        BlockPos anchor = new BlockPos(3, 64, 3);
        player.connection.send(new ChurchReliefOpenPayload(anchor));
        assertInstanceOf(ChurchReliefScreen.class, client.screen);
        click("screen.welmevo_story.church_relief_check");
        assertEquals(PuzzleActionPayload.single(PuzzleActionPayload.RELIEF_CHECK, anchor), lastSent());
        // Pressing check sends one RELIEF_CHECK action for the anchor and closes the screen.
        assertNull(client.screen);

        // Against the row drawn for this sequence, the pairs 10, 00, 11 and 01 show as +, ◆, × and
        // ○. Clicking ◆, ○, + and × therefore submits 00, 01, 10, 11, packed with the first click
        // in the highest pair.
        player.connection.send(new RestraintPuzzleOpenPayload(anchor, 0b10_00_11_01, 2));
        host.tick(1);
        assertInstanceOf(RestraintPuzzleScreen.class, client.screen);
        // The message supplier prints the drawn texts if the check fails.
        assertTrue(texts().containsAll(List.of("screen.welmevo_story.restraint_puzzle.rule.2", "+   ◆   ×   ○")), texts()::toString);
        click("◆", "○", "+", "×");
        assertEquals(new RestraintPuzzleSubmitPayload(anchor, 0b00_01_10_11), lastSent());
        assertNull(client.screen);

        player.connection.send(new EndCreditsPayload());
        assertInstanceOf(WelmevoCreditsScreen.class, client.screen);
        // Opening the credits starts a sound whose path is `the_descent`, and the lobby button
        // sends the `lobby` command rather than a payload.
        assertTrue(client.getSoundManager().playing().stream().anyMatch(sound -> sound.getLocation().getPath().equals("the_descent")));
        click("credits.welmevo_story.to_lobby");
        assertEquals("lobby", client.getConnection().sentCommands().getLast());

        // the manual start layout (more than three seconds left) and its button; the server has no use for it
        player.connection.send(new DialogZeroStartMenuPayload(true, 10, 2));
        // The start menu payload only takes effect on a client tick. The `false, 0, 0` payload
        // that follows closes the screen again.
        client.tick();
        assertInstanceOf(DialogZeroStartScreen.class, client.screen);
        click("screen.welmevo_story.dialog0_start.now");
        assertEquals(new DialogZeroStartNowPayload(), lastSent());
        player.connection.send(new DialogZeroStartMenuPayload(false, 0, 0));
        client.tick();
        assertNull(client.screen);
    }

    @Test
    void documentsShowTheirLinesAndTheArchiveOpensThemAndComesBack() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(StoryContent.QUARRY_COMPLAINT.get()));
        host.useItem(player, InteractionHand.MAIN_HAND);
        // the title and the four lines (the keys wrap at the page width)
        List<String> page = List.of("item.welmevo_story.quarry_complaint", ".line.1", ".line.2", ".line.3", ".line.4");
        // Only texts that begin with `item` or `.line` are kept, so the document's title and four
        // wrapped line keys are compared in order.
        assertEquals(page, texts().stream().filter(text -> text.startsWith("item") || text.startsWith(".line")).toList());
        click("gui.done");
        assertNull(client.screen);

        // The archive item is looked up among the 36 main slots, and the search throws if it is
        // missing.
        int slot = IntStream.range(0, 36).filter(i -> player.getInventory().getItem(i).is(StoryContent.DOCUMENT_ARCHIVE.get())).findFirst().orElseThrow();
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getInventory().getItem(slot));
        host.useItem(player, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertTrue(texts().contains("item.welmevo_story.quarry_complaint"));
        // A left click at half the screen width and 50 pixels down hits the first archive entry,
        // the complaint, and opens it as a document.
        client.screen.mouseClicked(client.screen.width / 2.0D, 50.0D, 0);
        assertInstanceOf(DocumentScreen.class, client.screen);
        assertEquals(page, texts().stream().filter(text -> text.startsWith("item") || text.startsWith(".line")).toList());
        // Done on a document opened from the archive returns to the archive, and a second done
        // closes it.
        click("gui.done");
        assertInstanceOf(DocumentCollectionScreen.class, client.screen);
        click("gui.done");
        assertNull(client.screen);
    }

    @Test
    void blocksOpenTheSafeAndTheRoutePuzzle() {
        BlockPos safe = new BlockPos(2, 64, 3);
        player.serverLevel().setBlock(safe, StoryContent.SAFE.get().defaultBlockState(), Block.UPDATE_ALL);
        host.useItemOn(player, InteractionHand.MAIN_HAND, safe, Direction.NORTH);
        assertInstanceOf(SafeCodeScreen.class, client.screen);
        // Five right turns and a record, three left turns and a record, then one right turn and a
        // record store the runs R5, L2 and R3. Open sends them as a single `tresor` command.
        click("▶", "▶", "▶", "▶", "▶", "screen.welmevo_story.safe_record", "◀", "◀", "◀", "screen.welmevo_story.safe_record",
            "▶", "screen.welmevo_story.safe_record", "screen.welmevo_story.safe_open");
        assertEquals("tresor R5-L2-R3", client.getConnection().sentCommands().getLast());
        assertNull(client.screen);

        // a full board whose fragments are still turned opens the puzzle
        List<RoutePanelBlock> panels = List.of(StoryContent.ROUTE_PANEL_1.get(), StoryContent.ROUTE_PANEL_2.get(), StoryContent.ROUTE_PANEL_3.get(),
            StoryContent.ROUTE_PANEL_4.get());
        BlockPos first = new BlockPos(-2, 65, 3);
        // `i % 2` gives the column and `-(i / 2)` the row, so the panels form a two-by-two board:
        // 1 and 2 on top, 3 and 4 below. All are inserted at ROTATION 1.
        for (int i = 0; i < 4; i++) {
            player.serverLevel().setBlock(first.offset(i % 2, -(i / 2), 0),
                panels.get(i).defaultBlockState().setValue(RoutePanelBlock.INSERTED, true).setValue(RoutePanelBlock.ROTATION, 1), Block.UPDATE_ALL);
        }
        host.useItemOn(player, InteractionHand.MAIN_HAND, first, Direction.NORTH);
        assertInstanceOf(RoutePuzzleScreen.class, client.screen);
        // field 1 (top left): a right click turns it on the server, a left click on it and on field 2 swaps them
        client.screen.mouseClicked(130.0D, 60.0D, 1);
        assertEquals(PuzzleActionPayload.single(PuzzleActionPayload.ROUTE_ROTATE, first), lastSent());
        assertEquals(2, player.serverLevel().getBlockState(first).getValue(RoutePanelBlock.ROTATION));
        // A left click on field 1 and then one on field 2 at (220, 60) pick a pair, and the client
        // sends SWAP for the first panel and the one east of it.
        client.screen.mouseClicked(130.0D, 60.0D, 0);
        client.screen.mouseClicked(220.0D, 60.0D, 0);
        assertEquals(PuzzleActionPayload.pair(PuzzleActionPayload.ROUTE_SWAP, first, first.east()), lastSent());
        click("gui.done");
        assertNull(client.screen);
    }
}
