/*
 * Plays the sanatorium chapter in story order, one ordered test after another, on one server with
 * a player who carries tags and inventory from test to test. The route test goes from fragment
 * trays through the panel board and its client screen to the two keys. The trigger test walks the
 * player through the acoustic and atmosphere triggers, which are gated by stage-three progress
 * marks, and checks lamps, the steam pipe and a pursuer. The capture test lets the pursuer put a
 * second player on a fixation bed, and a teammate frees them through the restraint puzzle
 * payloads. The helpers `walk` and `flickersOut` step the player through a trigger cell and watch
 * a lamp across ticks.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryWorld.*;
import static de.welmevo.story.content.StoryContent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import de.welmevo.story.block.HousemasterKeyBoardBlock;
import de.welmevo.story.block.RoutePanelBlock;
import de.welmevo.story.block.SanatoriumFlickerLampBlock;
import de.welmevo.story.block.WideFurnitureBlock;
import de.welmevo.story.client.RestraintPuzzleScreen;
import de.welmevo.story.client.RoutePuzzleScreen;
import de.welmevo.story.dialog.RestraintPuzzlePolicy;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.entity.SanatoriumPursuerEntity;
import de.welmevo.story.network.PuzzleActionPayload;
import de.welmevo.story.network.RestraintPuzzleOpenPayload;
import de.welmevo.story.network.RestraintPuzzleSubmitPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** ST13 route puzzle, ST16 sanatorium triggers and escalations, ST17 capture and rescue, in story order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SanatoriumTest {
    static Host host;
    static ServerLevel level;
    static ServerPlayer anna;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        level = host.server().overworld();
        anna = join(host, "Anna", false);
    }

    @Test
    @Order(1)
    void routePuzzleFromTheTraysThroughTheScreenToBothKeys() {
        stand(anna, 4.5, 64, 4.5);
        BlockPos lamp = put(anna, new BlockPos(4, 67, 6), SANATORIUM_FLICKER_LAMP.get());
        List<BlockPos> trays = List.of(put(anna, new BlockPos(2, 64, 2), FRAGMENT_TRAY_1.get()), put(anna, new BlockPos(3, 64, 2), FRAGMENT_TRAY_2.get()),
            put(anna, new BlockPos(4, 64, 2), FRAGMENT_TRAY_3.get()), put(anna, new BlockPos(5, 64, 2), FRAGMENT_TRAY_4.get()));
        List<BlockPos> panels = List.of(put(anna, new BlockPos(2, 65, 8), ROUTE_PANEL_1.get()), put(anna, new BlockPos(3, 65, 8), ROUTE_PANEL_2.get()),
            put(anna, new BlockPos(4, 65, 8), ROUTE_PANEL_3.get()), put(anna, new BlockPos(5, 65, 8), ROUTE_PANEL_4.get()));
        BlockPos compartment = put(anna, new BlockPos(7, 65, 8), CONSTRUCTION_KEY_COMPARTMENT.get());
        BlockPos board = put(anna, new BlockPos(8, 65, 8), HOUSEMASTER_KEY_BOARD.get());

        // All 36 main inventory slots are filled so that the first tray refuses with inventory
        // full; clearing them afterwards lets each tray hand out its fragment.
        for (int slot = 0; slot < 36; slot++) {
            anna.getInventory().setItem(slot, new ItemStack(Items.GOLD_NUGGET));
        }
        use(host, anna, trays.get(0));
        assertEquals("message.welmevo_story.fragment_tray_inventory_full", lastMessage(anna));
        anna.getInventory().clearContent();
        trays.forEach(tray -> use(host, anna, tray));
        // Using a tray a second time reports it as already claimed instead of giving another
        // fragment.
        use(host, anna, trays.get(0));
        assertEquals("message.welmevo_story.fragment_tray_already_claimed[1]", lastMessage(anna));
        assertEquals(1, count(anna, PLAN_FRAGMENT_3.get()));
        // Claiming the fragments starts the lamp's flicker, seen as PHASE 1.
        assertEquals(1, at(anna, lamp).getValue(SanatoriumFlickerLampBlock.PHASE), "the fragment escalation flickers the lamp");
        use(host, anna, compartment);
        assertEquals("message.welmevo_story.route_not_solved", lastMessage(anna));

        // fragments 2 and 1 go in the wrong panels; the screen opens with the last one, swaps them and turns each home
        int[] order = {2, 1, 3, 4};
        for (int i = 0; i < 4; i++) {
            hold(anna, List.of(PLAN_FRAGMENT_1, PLAN_FRAGMENT_2, PLAN_FRAGMENT_3, PLAN_FRAGMENT_4).get(order[i] - 1).get());
            use(host, anna, panels.get(i));
        }
        // Inserting the fourth fragment fills the board and opens the client's route puzzle
        // screen.
        assertInstanceOf(RoutePuzzleScreen.class, host.client().screen);
        puzzle(host, PuzzleActionPayload.ROUTE_SWAP, panels.get(0), panels.get(1));
        for (BlockPos panel : panels) {
            // Three rotate actions on each panel bring every fragment to its aligned turn, and the
            // last aligning action posts the aligned message.
            for (int turn = 0; turn < 3; turn++) {
                puzzle(host, PuzzleActionPayload.ROUTE_ROTATE, panel, null);
            }
        }
        assertEquals("message.welmevo_story.plan_fragment_aligned", lastMessage(anna));
        // The solve is claimed with an empty hand on an inserted panel.
        hold(anna, null);
        use(host, anna, panels.get(2));
        assertTrue(has(anna, "SANATORIUM_ROUTE_SOLVED"));
        // Sixty-one ticks later the solved board has emptied its panels again.
        host.tick(61);
        assertFalse(at(anna, panels.get(0)).getValue(RoutePanelBlock.INSERTED), "the solved board clears itself");

        use(host, anna, compartment);
        assertEquals(1, count(anna, HOUSEMASTER_KEY.get()));
        assertTrue(has(anna, "HOUSEMASTER_KEY_FOUND"));
        // The key compartment gives the housemaster key only once.
        use(host, anna, compartment);
        assertEquals("message.welmevo_story.housemaster_key_already_claimed", lastMessage(anna));
        use(host, anna, board);
        assertEquals(1, count(anna, CONSTRUCTION_KEY.get()));
        assertFalse(at(anna, board).getValue(HousemasterKeyBoardBlock.HAS_KEY));
    }

    @Test
    @Order(2)
    void acousticTriggersFireInChainOrderAndTheAtmosphereTriggerWakesLampsPipesAndThePursuer() {
        stand(anna, 100.5, 64, 90.5);
        host.tick(1);
        BlockPos far = put(anna, new BlockPos(100, 64, 100), ACOUSTIC_TRIGGER_FAR.get());
        BlockPos near = put(anna, new BlockPos(100, 64, 104), ACOUSTIC_TRIGGER_NEAR.get());
        BlockPos close = put(anna, new BlockPos(100, 64, 108), ACOUSTIC_TRIGGER_CLOSE.get());
        BlockPos lamp = put(anna, new BlockPos(103, 67, 104), SANATORIUM_FLICKER_LAMP.get());
        // the near knocking vents one pipe in three, picked by position
        BlockPos pipe = new BlockPos(96, 66, 104);
        while (Math.floorMod(pipe.hashCode(), 3) != 0) {
            pipe = pipe.south();
        }
        put(anna, pipe, SANATORIUM_STEAM_PIPE.get());

        // The far trigger does nothing until QUARRY_OBJECTIVE is marked, and near does nothing
        // until far has fired, so the order is far, then near, then close.
        walk(far);
        assertFalse(anna.getTags().contains("welmevo_acoustic_trigger_far"), "nothing before the quarry objective");
        StageThreeProgress.mark(anna, "QUARRY_OBJECTIVE");
        walk(near);
        assertFalse(has(anna, "ACOUSTIC_NEAR"), "near waits for far");
        walk(far);
        assertTrue(has(anna, "ACOUSTIC_FAR"));
        assertSame(ACOUSTIC_POLTERGEIST_FAR.get(), level.lastSound());
        walk(near);
        assertTrue(has(anna, "ACOUSTIC_NEAR"));
        // The near trigger schedules a tick on the chosen pipe instead of venting it in the same
        // tick.
        assertTrue(level.hasScheduledTick(pipe, SANATORIUM_STEAM_PIPE.get()), "the near knocking vents the pipe");
        assertTrue(flickersOut(lamp));
        walk(close);
        assertTrue(has(anna, "ACOUSTIC_CLOSE"));
        assertTrue(flickersOut(lamp));

        BlockPos trigger = put(anna, new BlockPos(100, 64, 120), SANATORIUM_ATMOSPHERE_TRIGGER.get());
        put(anna, new BlockPos(100, 64, 131), SANATORIUM_PURSUER_ANCHOR.get());
        walk(trigger);
        // The atmosphere trigger stays inert until SANATORIUM_ENTERED is marked.
        assertEquals(0, at(anna, lamp).getValue(SanatoriumFlickerLampBlock.PHASE), "nothing before the sanatorium is entered");
        StageThreeProgress.mark(anna, "SANATORIUM_ENTERED");
        walk(trigger);
        assertEquals(1, at(anna, lamp).getValue(SanatoriumFlickerLampBlock.PHASE));
        // Passing the trigger spawns exactly one pursuer within 20 blocks, heading for the anchor
        // eleven blocks further south.
        List<SanatoriumPursuerEntity> pursuers = level.getEntitiesOfClass(SanatoriumPursuerEntity.class, new AABB(trigger).inflate(20));
        assertEquals(1, pursuers.size(), "the passage calls the pursuer to the anchor");
        await(host, () -> pursuers.getFirst().isRemoved());
        // No bed exists yet, so when the pursuer catches the player it removes itself without
        // tagging anyone as captured.
        assertFalse(anna.getTags().contains("welmevo_sanatorium_captured"), "a catch with no bed in the world only scares");
    }

    @Test
    @Order(3)
    void theAnchorsPursuerCatchesAPlayerOntoTheBedAndATeammateFreesThemWithTheRestraintKey() {
        ServerPlayer ben = join(host, "Ben", false);
        anna.getInventory().clearContent();
        // Anna already has SANATORIUM_ENTERED from the trigger test. Ben is marked too and stands
        // near the new anchor at (200, 64, 100), so he is the one the pursuer catches.
        StageThreeProgress.mark(ben, "SANATORIUM_ENTERED");
        stand(anna, 200.5, 64, 146.5);
        stand(ben, 207.5, 64, 100.5);
        host.tick(1);
        BlockPos foot = put(anna, new BlockPos(200, 64, 150), CAPTURE_FIXATION_BED.get());
        // The bed is built from two blocks: the placed foot at z 150 and a HEAD part set by hand
        // one block north at z 149.
        level.setBlock(foot.north(), at(anna, foot).setValue(WideFurnitureBlock.PART, BedPart.HEAD), Block.UPDATE_ALL);
        put(anna, new BlockPos(200, 64, 100), SANATORIUM_PURSUER_ANCHOR.get());
        await(host, () -> ben.getTags().contains("welmevo_sanatorium_captured"));
        assertEquals(Pose.SLEEPING, ben.getForcedPose());
        // Ben is held at z 149.5, the centre of the head block, and is forced into the SLEEPING
        // pose.
        assertEquals(149.5, ben.getZ(), 0.01, "held on the bed's head");
        assertEquals("message.welmevo_story.capture_team_missing[Ben]", lastMessage(anna));
        // The captured player cannot free themselves; only a teammate's use opens the puzzle.
        use(host, ben, foot);
        assertEquals("message.welmevo_story.capture_wait_for_team", lastMessage(ben));

        use(host, anna, foot);
        host.tick(1);
        assertInstanceOf(RestraintPuzzleScreen.class, host.client().screen);
        // The last restraint puzzle payload sent to Anna carries the sequence and variant from
        // which the expected answer is computed.
        RestraintPuzzleOpenPayload puzzle = (RestraintPuzzleOpenPayload) anna.connection.sentPayloads().stream()
            .filter(RestraintPuzzleOpenPayload.class::isInstance).reduce((a, b) -> b).orElseThrow();
        int answer = RestraintPuzzlePolicy.answer(puzzle.sequence(), puzzle.variant());
        // `(answer + 1) % 256` is always wrong but stays in byte range: an answer of 255 is sent
        // as 0.
        PacketDistributor.sendToServer(new RestraintPuzzleSubmitPayload(foot, (answer + 1) % 256));
        host.tick(1);
        assertEquals("message.welmevo_story.capture_puzzle_wrong", lastMessage(anna));
        PacketDistributor.sendToServer(new RestraintPuzzleSubmitPayload(foot, answer));
        host.tick(1);
        // A correct answer puts the restraint key into the main hand, and using the bed with it
        // frees Ben and uses up the key.
        assertTrue(anna.getMainHandItem().is(RESTRAINT_KEY.get()));
        use(host, anna, foot);
        assertFalse(ben.getTags().contains("welmevo_sanatorium_captured"));
        assertNull(ben.getForcedPose());
        assertEquals(0, count(anna, RESTRAINT_KEY.get()));
        assertEquals("message.welmevo_story.capture_released[Ben]", lastMessage(ben));
    }

    /** The player steps into the block's cell for a tick, then back out. */
    private static void walk(BlockPos pos) {
        // Stands the player at the cell's centre for one tick so that the trigger sees them, then
        // moves them two blocks north of that centre, outside the cell, so a later `walk` onto the
        // same block counts as a fresh entry.
        stand(anna, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        host.tick(1);
        stand(anna, pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
    }

    /** Whether the lamp lit at least once in its run and ended dark and idle. */
    private static boolean flickersOut(BlockPos lamp) {
        boolean lit = false;
        // Runs 100 ticks and notes whether the lamp was lit on any of them; it returns true only
        // if it was lit at some point and ends the run unlit with PHASE back at 0.
        for (int tick = 0; tick < 100; tick++) {
            host.tick(1);
            lit |= at(anna, lamp).getValue(SanatoriumFlickerLampBlock.LIT);
        }
        return lit && !at(anna, lamp).getValue(SanatoriumFlickerLampBlock.LIT) && at(anna, lamp).getValue(SanatoriumFlickerLampBlock.PHASE) == 0;
    }
}
