/*
 * Plays the story dialogs on one shared host. @Order makes each test start from the tags, progress
 * marks and online players the earlier tests leave behind. Before the ordinary players trigger a
 * dialog, the admin "Regie" joins, sets camera points, positions and NPC bindings through /story,
 * and logs out again. advance moves the named dialog manager on by the given amount for the listed
 * players, and one real tick follows so its effect is applied. The checks look at game-mode
 * switches, subtitle keys, objective titles and progress marks; the last test waits until the
 * story status COMPLETED reaches the database.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.DialogFourManager;
import de.welmevo.story.dialog.DialogOneManager;
import de.welmevo.story.dialog.DialogThreeManager;
import de.welmevo.story.dialog.DialogZeroManager;
import de.welmevo.story.dialog.StageThreeProgress;
import de.welmevo.story.dialog.StoryPlayerData;
import de.welmevo.story.network.EndCreditsPayload;
import de.welmevo.tests.MariaDb;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import de.welmevo.story.network.DialogSubtitlePayload;
import de.welmevo.story.network.DialogZeroStartMenuPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import standin.Host;

/** Dialogs 0, 1, 3 and 4 run as a party plays them, on points and NPCs an admin set with /story. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DialogTest {
    /**
     * Shared by all ordered tests, so players, blocks and NPC bindings carry over from one test to
     * the next.
     */
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        // Started with true, unlike the content-only start(false), so the story listeners these
        // dialogs rely on are active.
        host = StoryHost.start(true);
        level = host.server().overworld();
    }

    @Test
    @Order(0)
    void dialogZeroQueuesTheLoginCountsDownAndPlaysTheIntro() {
        ServerPlayer admin = join(host, "Regie", true);
        // Asking for the test run before any camera point is set only reports that the start and
        // end points are missing.
        assertTrue(say(host, admin, "story dialog0 test").contains("Für Dialog 0 fehlen Kamera start und/oder ende."));
        admin.setPos(10.5, 70, 10.5);
        say(host, admin, "story kamera dialog0_start");
        admin.setPos(30.5, 72, 10.5);
        say(host, admin, "story kamera dialog0_ende");
        StoryPlay.Npc oldMan = npc(level, 20.5, 64, 20.5);
        // Binding the NPC hides it until its dialog shows it.
        assertTrue(say(host, admin, "story npc altermann binden " + oldMan.getUUID()).contains("gebunden"));
        assertTrue(oldMan.isInvisible());
        host.logout(admin);

        ServerPlayer anna = join(host, "Anna", false);
        // Anna is the first player to join after the setup, so she gets the start menu with a
        // 3-second countdown.
        DialogZeroStartMenuPayload menu = last(anna, DialogZeroStartMenuPayload.class);
        assertTrue(menu.open());
        assertEquals(3, menu.secondsRemaining());
        double x = anna.getX();
        // She is moved 3 blocks, and after one tick she is back at her old x, so she is held in
        // place during the countdown.
        anna.setPos(x + 3, anna.getY(), anna.getZ());
        host.tick(1);
        assertEquals(x, anna.getX(), 1e-6, "held at the start while the countdown runs");
        // At 20 ticks per second, 60 ticks cover the 3 seconds. The menu then closes, she becomes
        // a spectator, and the old man appears.
        host.tick(60);
        assertFalse(last(anna, DialogZeroStartMenuPayload.class).open());
        assertEquals(GameType.SPECTATOR, anna.gameMode.getGameModeForPlayer());
        assertFalse(oldMan.isInvisible());
        assertEquals(10.5, anna.getCamera().getX(), 0.01, "the camera starts at dialog0_start");
        await(host, () -> !sent(anna, DialogSubtitlePayload.class).isEmpty());
        assertEquals("subtitle.welmevo_story.dialog0.line.1", sent(anna, DialogSubtitlePayload.class).getFirst().translationKey());
        // Advancing 2200 brings the camera from the start point at x = 10.5 to the end point at x
        // = 30.5.
        advance(DialogZeroManager.class, 2200, anna);
        host.tick(1);
        assertEquals(30.5, anna.getCamera().getX(), 0.01, "and travels to dialog0_ende");

        // A further 211 finishes the intro: the completion tag, survival mode, the station
        // objective (also the last chat message) and the old man hidden again.
        advance(DialogZeroManager.class, 211, anna);
        host.tick(1);
        assertTrue(anna.getTags().contains("welmevo_dialog0_complete"));
        assertEquals(GameType.SURVIVAL, anna.gameMode.getGameModeForPlayer());
        assertEquals("title.welmevo_story.station_objective", objective(anna));
        assertEquals("title.welmevo_story.station_objective", lastMessage(anna));
        assertTrue(oldMan.isInvisible());
    }

    @Test
    @Order(1)
    void dialogOneStartsForThePartyWhenAPlayerTalksToElias() {
        ServerPlayer admin = join(host, "Regie", true);
        admin.setPos(40.5, 66, 50.5);
        say(host, admin, "story kamera bahnhof_start");
        admin.setPos(60.5, 66, 50.5);
        say(host, admin, "story kamera steinbruch_ende");
        StoryPlay.Npc elias = npc(level, 40.5, 64, 40.5);
        say(host, admin, "story npc elias1 binden " + elias.getUUID());
        host.logout(admin);
        // Anna is still online from the previous test. Ben joins only now, and the check below
        // shows he gets the dialog 0 tag without playing it.
        ServerPlayer anna = player("Anna");
        ServerPlayer ben = join(host, "Ben", false);
        assertTrue(ben.getTags().contains("welmevo_dialog0_complete"), "a late joiner skips dialog 0");
        // Both stand 4 blocks from Elias. Only Anna talks to him, yet Ben also becomes a
        // spectator, because the whole party starts together.
        anna.setPos(40.5, 64, 44.5);
        ben.setPos(42.5, 64, 44.5);

        host.interact(anna, elias, InteractionHand.MAIN_HAND);
        assertEquals(GameType.SPECTATOR, ben.gameMode.getGameModeForPlayer(), "the party starts together");
        // After 60 the first subtitle line has been sent; 3575 more complete the dialog for both
        // players.
        advance(DialogOneManager.class, 60, anna, ben);
        host.tick(1);
        assertEquals("subtitle.welmevo_story.dialog1.line.1", last(anna, DialogSubtitlePayload.class).translationKey());
        advance(DialogOneManager.class, 3575, anna, ben);
        host.tick(1);
        for (ServerPlayer player : new ServerPlayer[] {anna, ben}) {
            assertTrue(player.getTags().contains("welmevo_dialog1_complete"));
            assertTrue(StageThreeProgress.has(player, "QUARRY_OBJECTIVE"));
            assertEquals(GameType.SURVIVAL, player.gameMode.getGameModeForPlayer());
            assertEquals("title.welmevo_story.quarry_objective", objective(player));
        }
        // Talking to Elias again after completion only returns the completion message.
        host.interact(anna, elias, InteractionHand.MAIN_HAND);
        assertEquals("message.welmevo_story.dialog1_complete", lastMessage(anna));
    }

    @Test
    @Order(2)
    void dialogOneStartsAtTheTriggerOnceTheArchiveIsRead() {
        ServerPlayer cara = join(host, "Cara", false);
        BlockPos trigger = BlockPos.containing(cara.position());
        // Cara stands on a dialog 1 trigger with a dialog 4 trigger above it. Neither fires during
        // the next 2 ticks, because she has not read the archive and has not finished dialog 3.
        level.setBlock(trigger, StoryContent.DIALOG_ONE_TRIGGER.get().defaultBlockState(), 3);
        level.setBlock(trigger.above(), StoryContent.DIALOG_FOUR_TRIGGER.get().defaultBlockState(), 3);
        host.tick(2);
        assertEquals(GameType.SURVIVAL, cara.gameMode.getGameModeForPlayer(), "nothing before the archive is read");
        assertFalse(StageThreeProgress.has(cara, "DIALOG_04_STARTED"), "nor dialog 4 before dialog 3");
        // The dialog 4 trigger is removed so that it cannot fire once the archive has been read.
        level.removeBlock(trigger.above(), false);
        // Reading all seven archive documents unlocks the trigger under her feet, so the next tick
        // starts dialog 1 for her.
        ARCHIVE.forEach(document -> read(host, cara, document));
        host.tick(1);
        assertEquals(GameType.SPECTATOR, cara.gameMode.getGameModeForPlayer());
        // Anna has already finished dialog 1 and is not pulled back into it.
        assertEquals(GameType.SURVIVAL, player("Anna").gameMode.getGameModeForPlayer(), "who finished it stays out");
        advance(DialogOneManager.class, 3575, cara);
        host.tick(1);
        assertTrue(cara.getTags().contains("welmevo_dialog1_complete"));
        // The trigger is removed so that it does not affect the later tests.
        level.removeBlock(trigger, false);
    }

    @Test
    @Order(3)
    void dialogThreeStartsAtTheBarricadeAndEndsInTheEntranceHallWithTheScream() {
        ServerPlayer admin = join(host, "Regie", true);
        admin.setPos(100.5, 66, 100.5);
        // The three dialog 3 camera points are saved at one spot; the test only needs them set,
        // not spread apart.
        say(host, admin, "story kamera dialog3_kamera_start");
        say(host, admin, "story kamera dialog3_kamera_mitte");
        say(host, admin, "story kamera dialog3_kamera_wand");
        admin.setPos(100.5, 64, 104.5);
        say(host, admin, "story position dialog3_elias_ziel");
        admin.setPos(200.5, 64, 200.5);
        say(host, admin, "story kamera dialog3_eingangshalle");
        // The scream trigger lies at y = 63, directly under (200.5, 64, 200.5), the entrance-hall
        // point where the dialog leaves the party.
        level.setBlock(new BlockPos(200, 63, 200), StoryContent.ENTRANCE_SCREAM_TRIGGER.get().defaultBlockState(), 3);
        admin.setPos(200.5, 64, 220.5);
        say(host, admin, "story position apparition_ziel");
        StoryPlay.Npc elias = npc(level, 104.5, 64, 104.5);
        say(host, admin, "story npc elias3 binden " + elias.getUUID());
        StoryPlay.Npc he = npc(level, 200.5, 64, 210.5);
        say(host, admin, "story npc erscheinung binden " + he.getUUID());
        host.logout(admin);

        // The party is everyone still online after the admin logged out: the players from the
        // earlier tests.
        List<ServerPlayer> party = host.server().getPlayerList().getPlayers();
        ServerPlayer anna = player("Anna");
        BlockPos barricade = new BlockPos(102, 64, 96);
        level.setBlock(barricade, StoryContent.LOCKED_CONSTRUCTION_BARRICADE.get().defaultBlockState(), 3);
        anna.setPos(102.5, 64, 98.5);
        anna.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(StoryContent.CONSTRUCTION_KEY.get()));
        // Using the construction key on the locked barricade starts dialog 3 for the whole party,
        // not just for Anna.
        host.useItemOn(anna, InteractionHand.MAIN_HAND, barricade, Direction.SOUTH);
        party.forEach(player -> assertEquals(GameType.SPECTATOR, player.gameMode.getGameModeForPlayer(), player.getScoreboardName()));
        advance(DialogThreeManager.class, 3745, party.toArray(ServerPlayer[]::new));
        host.tick(1);
        // Once 3745 has passed, Anna stands exactly at the entrance-hall point, on top of the
        // scream trigger.
        assertEquals(new Vec3(200.5, 64, 200.5), anna.position());
        assertTrue(StageThreeProgress.has(anna, "ENTRANCE_HALL_ARRIVED"));
        // 30 more finish the dialog, and each party member gets the church objective.
        advance(DialogThreeManager.class, 30, party.toArray(ServerPlayer[]::new));
        host.tick(1);
        for (ServerPlayer player : party) {
            assertTrue(StageThreeProgress.has(player, "CHURCH_OBJECTIVE"));
            assertEquals("title.welmevo_story.church_objective", objective(player));
        }

        // Within 12 ticks the apparition becomes visible, and Anna receives the scream as a sound
        // packet together with its progress mark.
        host.tick(12);
        assertFalse(he.isInvisible(), "the apparition walks");
        ClientboundSoundPacket scream = last(anna, ClientboundSoundPacket.class);
        assertEquals(StoryContent.ENTRANCE_HALL_SCREAM.get(), scream.sound().value());
        assertTrue(StageThreeProgress.has(anna, "ENTRANCE_SCREAM_PLAYED"));
        // After 165 ticks the apparition is within 1 block of the target z = 220.5 the admin set.
        // Fifteen ticks later it is hidden again, and the seen and escalation marks are set.
        host.tick(165);
        assertEquals(220.5, he.getZ(), 1, "near the point the admin set");
        host.tick(15);
        assertTrue(he.isInvisible(), "hidden again at its home");
        assertTrue(StageThreeProgress.has(anna, "APPARITION_SEEN"));
        assertTrue(StageThreeProgress.has(anna, "HORROR_ESCALATED"));
    }

    @Test
    @Order(4)
    void dialogFourStartsAtItsTriggerAndMarksTheLectern() {
        ServerPlayer anna = player("Anna");
        BlockPos trigger = BlockPos.containing(anna.position());
        // The trigger exists for only one tick. That is enough here because dialog 3 is done, in
        // contrast with Cara's earlier refusal.
        level.setBlock(trigger, StoryContent.DIALOG_FOUR_TRIGGER.get().defaultBlockState(), 3);
        host.tick(1);
        level.removeBlock(trigger, false);
        assertTrue(StageThreeProgress.has(anna, "DIALOG_04_STARTED"));
        // 1322 completes dialog 4, which marks the lectern objective.
        advance(DialogFourManager.class, 1322, anna);
        host.tick(1);
        assertTrue(StageThreeProgress.has(anna, "DIALOG_04_COMPLETE"));
        assertTrue(StageThreeProgress.has(anna, "LECTERN_OBJECTIVE"));
        assertEquals("title.welmevo_story.lectern_objective", objective(anna));
    }

    @Test
    @Order(5)
    void theEndPortalCompletesTheStory() throws Exception {
        ServerPlayer anna = player("Anna");
        BlockPos portal = BlockPos.containing(anna.position());
        // The portal stands under Anna. On the first tick nothing happens, because the church
        // relief is not yet solved.
        level.setBlock(portal, StoryContent.WELMEVO_END_PORTAL.get().defaultBlockState(), 3);
        host.tick(1);
        assertFalse(StoryPlayerData.isComplete(anna), "the relief must be solved first");
        StageThreeProgress.mark(anna, "CHURCH_RELIEF_SOLVED");
        host.tick(1);
        assertTrue(StoryPlayerData.isComplete(anna));
        assertEquals(1, sent(anna, EndCreditsPayload.class).size());
        // One more tick on the portal must not send the credits a second time.
        host.tick(1);
        assertEquals(1, sent(anna, EndCreditsPayload.class).size(), "the credits open once");
        try (Connection connection = MariaDb.get().connect();
             PreparedStatement statement = connection.prepareStatement("SELECT status FROM network_story_progress WHERE uuid=?")) {
            statement.setString(1, anna.getUUID().toString());
            // await re-runs the query until Anna's row reports COMPLETED. The SQLException is
            // rethrown unchecked so the lambda can stay a plain boolean condition.
            await(host, () -> {
                try (ResultSet result = statement.executeQuery()) {
                    return result.next() && result.getString(1).equals("COMPLETED");
                } catch (SQLException exception) {
                    throw new IllegalStateException(exception);
                }
            });
        }
    }

    /**
     * The seven documents Cara reads in order to unlock the dialog 1 trigger.
     */
    private static final List<String> ARCHIVE = List.of("quarry_complaint", "cellar_delivery_list", "incomplete_accident_report",
        "old_personnel_card", "evacuation_order", "public_notice_draft", "archive_release_order");

    /**
     * Looks up a player by name across tests; the result is null if that player is not online.
     */
    static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }
}
