/*
 * These tests log players into the story server against rows in the MariaDB lobby tables: a ticket
 * that binds a party run, restored progress, the limit of four players, a player not on the
 * ticket, a ticket that leaves out someone already online, and a failed state load. The host
 * starts once, and setup waits until the reservation table exists. After each test every player is
 * logged out and one tick runs, so each test begins with no one online. Each test writes its own
 * ticket or progress rows through StoryRows.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryRows.await;
import static de.welmevo.story.StoryRows.awaitRow;
import static de.welmevo.story.StoryRows.column;
import static de.welmevo.story.StoryRows.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.dialog.StoryTeamData;
import de.welmevo.story.party.StoryPartyManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ST3: story login against the lobby's rows in MariaDB. */
class LoginTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        // Waits until information_schema reports the reservation table, meaning the schema is in
        // place before any login is tried.
        awaitRow(host, () -> "1".equals(query("SELECT COUNT(*) FROM information_schema.tables WHERE table_name='welmevo_story_instance_reservation'")));
    }

    @AfterEach
    void leave() {
        // Logs out every player, and the tick lets the logouts take effect before the next test.
        host.server().getPlayerList().getPlayers().forEach(host::logout);
        host.tick(1);
    }

    @Test
    void ticketMemberGetsStoredStateSpawnAndNewSession() throws Exception {
        // Creates a ticket for two players and returns its run id.
        UUID run = StoryRows.ticket("Anna", "Ben");
        // The stored state carries persistent data, a tag, a forced respawn at 5, 64, 5 with angle
        // 90, and the team state CHURCH_OBJECTIVE.
        StoryRows.progress("Anna", false, false, "{SavedAt:1L,Persistent:{welmevoProbe:7},Tags:[\"welmevo_dialog0_complete\"],Inventory:[],"
            + "Respawn:{Dimension:\"minecraft:overworld\",X:5,Y:64,Z:5,Angle:90.0f,Forced:1b},Team:{States:[\"CHURCH_OBJECTIVE\"],ResetGeneration:0L}}");
        ServerLevel overworld = host.server().overworld();
        // Gives the stored respawn point a solid block below it.
        overworld.setBlockAndUpdate(new BlockPos(5, 63, 5), Blocks.STONE.defaultBlockState());
        // A leftover team state that the new session must replace, as checked below.
        StoryTeamData.get(overworld).markState("LEFT_OVER");

        ServerPlayer anna = host.login("Anna", false);
        // The session token is filled in asynchronously, so the checks wait until it is set.
        await(host, () -> !StoryStatePersistence.session(anna).isEmpty());

        assertNull(anna.connection.disconnectReason());
        assertEquals(column("Anna", "story_session"), StoryStatePersistence.session(anna));
        assertEquals(Optional.of(run), StoryPartyManager.arrivalRun(host.server()));
        assertEquals(7, anna.getPersistentData().getInt("welmevoProbe"));
        // The stored team state comes back as a player tag with the welmevo_stage3_ prefix.
        assertTrue(anna.getTags().containsAll(Set.of("welmevo_dialog0_complete", "welmevo_stage3_CHURCH_OBJECTIVE")), anna.getTags()::toString);
        // the new session replaced what the instance held before by the stored team state
        assertEquals(Set.of("CHURCH_OBJECTIVE"), StoryTeamData.get(overworld).states());
        // a rejoin goes to the stored forced respawn point, 0.1 above its block
        assertEquals(new Vec3(5.5D, 64.1D, 5.5D), anna.position());

        ServerPlayer ben = host.login("Ben", false);
        await(host, () -> !StoryStatePersistence.session(ben).isEmpty());
        assertNull(ben.connection.disconnectReason());
        // The party expects the two players named on the ticket.
        assertEquals(2, StoryPartyManager.expectedCount(host.server()));
    }

    @Test
    void fifthPlayerFindsThePartyFull() {
        // Four players log in without a ticket; the fifth is refused with a key that carries the
        // limit 4, does not appear in the player list, and the expected count stays at 4.
        for (String name : new String[] {"P1", "P2", "P3", "P4"}) {
            host.login(name, false);
        }
        ServerPlayer fifth = host.login("P5", false);
        assertEquals("message.welmevo_story.party_full[4]", fifth.connection.disconnectReason().getString());
        assertFalse(host.server().getPlayerList().getPlayers().contains(fifth));
        assertEquals(4, StoryPartyManager.expectedCount(host.server()));
    }

    @Test
    void playerNotOnTheBoundTicketIsTurnedAway() throws Exception {
        UUID run = StoryRows.ticket("Cora", "Dirk");
        ServerPlayer cora = host.login("Cora", false);
        await(host, () -> StoryPartyManager.arrivalRun(host.server()).isPresent());
        // This player is not named on the bound ticket.
        ServerPlayer stranger = host.login("Emil", false);
        assertEquals("message.welmevo_story.party_wrong_instance", stranger.connection.disconnectReason().getString());
        // the refused player's logout leaves the bound run alone
        assertNull(cora.connection.disconnectReason());
        assertEquals(Optional.of(run), StoryPartyManager.arrivalRun(host.server()));
        assertEquals("WAITING", query("SELECT state FROM welmevo_story_party_run WHERE run_id=?", run.toString()));
    }

    @Test
    void ticketThatLeavesOutAnOnlinePlayerDoesNotBind() throws Exception {
        // This player is online before the ticket is created, and the ticket does not include
        // them.
        ServerPlayer early = host.login("Fritz", false);
        await(host, () -> !StoryStatePersistence.session(early).isEmpty());
        StoryRows.ticket("Gina", "Hans");
        ServerPlayer gina = host.login("Gina", false);
        await(host, () -> gina.connection.disconnectReason() != null);
        assertEquals("disconnect.welmevo_story.party_mismatch", gina.connection.disconnectReason().getString());
        assertEquals(Optional.empty(), StoryPartyManager.arrivalRun(host.server()));
    }

    @Test
    void failedStateLoadDisconnects() throws Exception {
        // Renaming the progress table makes the state load fail, and the finally block restores
        // the name so that later tests find the table.
        StoryRows.update("RENAME TABLE welmevo_story_progress TO welmevo_story_progress_away");
        try {
            ServerPlayer ida = host.login("Ida", false);
            await(host, () -> ida.connection.disconnectReason() != null);
            assertEquals("disconnect.welmevo_story.state_load_failed", ida.connection.disconnectReason().getString());
            // After the failed load the session stays an empty string.
            assertEquals("", StoryStatePersistence.session(ida));
        } finally {
            StoryRows.update("RENAME TABLE welmevo_story_progress_away TO welmevo_story_progress");
        }
    }
}
