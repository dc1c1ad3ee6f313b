/*
 * These tests cover saving story state to MariaDB: the save every 100 ticks, saves on respawn and
 * logout, release of the party run on the last logout, a reset request that resets the whole
 * party, and a stale session token. Setup and cleanup match the login tests: one host, a wait for
 * the reservation table, and everyone logged out after each test. join waits until a player has a
 * session, and state waits for the database thread before reading the saved column.
 */
package de.welmevo.story;

import static de.welmevo.story.StoryRows.await;
import static de.welmevo.story.StoryRows.awaitRow;
import static de.welmevo.story.StoryRows.column;
import static de.welmevo.story.StoryRows.query;
import static de.welmevo.story.StoryRows.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryDatabase;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.dialog.StoryTeamData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ST4: the story state saved to MariaDB, the party released and the full party reset. */
class PersistenceTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = StoryHost.start(true);
        awaitRow(host, () -> "1".equals(query("SELECT COUNT(*) FROM information_schema.tables WHERE table_name='welmevo_story_instance_reservation'")));
    }

    @AfterEach
    void leave() {
        host.server().getPlayerList().getPlayers().forEach(host::logout);
        host.tick(1);
    }

    /**
     * Waits until the session token is set, because saves need it.
     */
    private static ServerPlayer join(String name) {
        ServerPlayer player = host.login(name, false);
        await(host, () -> !StoryStatePersistence.session(player).isEmpty());
        return player;
    }

    private static String state(String name) throws Exception {
        // a read queued behind the saves on the database thread: when it answers, they have run
        StoryDatabase.get().getPrologue(uuid(name)).get(10, TimeUnit.SECONDS);
        // String.valueOf turns a null column into the text "null".
        return String.valueOf(column(name, "story_state"));
    }

    @Test
    void stateIsSavedEveryHundredTicksOnCloneAndLogoutAndTheLastLogoutReleasesTheParty() throws Exception {
        UUID run = StoryRows.ticket("Anna", "Ben");
        ServerPlayer anna = join("Anna");
        ServerPlayer ben = join("Ben");
        // From a tick where the count mod 100 is 1, ticking 98 reaches mod 99 with no save, and
        // one more tick reaches the next multiple of 100, where the save runs (for example 101 to
        // 199 saves nothing, 200 saves).
        await(host, () -> host.server().getTickCount() % 100 == 1);
        anna.addTag("welmevo_probe_tick");
        anna.getPersistentData().putInt("welmevoProbe", 3);
        host.tick(98);
        assertFalse(state("Anna").contains("welmevo_probe_tick"));
        host.tick(1);
        assertTrue(state("Anna").contains("welmevo_probe_tick"));

        // Respawning clones the player, and the clone keeps both the tag and the persistent data.
        ServerPlayer respawned = host.respawn(anna);
        assertTrue(respawned.getTags().contains("welmevo_probe_tick"));
        assertEquals(3, respawned.getPersistentData().getInt("welmevoProbe"));
        respawned.addTag("welmevo_probe_logout");
        host.logout(respawned);
        assertTrue(state("Anna").contains("welmevo_probe_logout"));
        // The run stays WAITING while the second member is still online.
        assertEquals("WAITING", query("SELECT state FROM welmevo_story_party_run WHERE run_id=?", run.toString()));

        host.logout(ben);
        // Called only to wait for the database thread, so the release below has been written.
        state("Ben");
        assertEquals("RELEASED", query("SELECT state FROM welmevo_story_party_run WHERE run_id=?", run.toString()));
        assertNull(query("SELECT run_id FROM welmevo_story_instance_reservation WHERE run_id=?", run.toString()));
    }

    @Test
    void resetRequestResetsTheWholeParty() throws Exception {
        // This player's progress row has a reset requested, and a completed prologue row is added
        // in the network table.
        StoryRows.progress("Sven", true, true, "{SavedAt:1L,Tags:[\"welmevo_dialog0_complete\"]}");
        StoryRows.update("INSERT INTO network_story_progress (uuid, story_id, status) VALUES (?, 'welmevo_prologue', 'COMPLETED')", uuid("Sven").toString());
        ServerPlayer rita = join("Rita");
        StoryTeamData team = StoryTeamData.get(host.server().overworld());
        team.markState("CHURCH_OBJECTIVE");
        // The generation is read before the reset so that the check below can prove it rose.
        long generation = team.exportSnapshot().getLong("ResetGeneration");
        rita.addTag("welmevo_stage3_CHURCH_OBJECTIVE");
        rita.getInventory().add(new ItemStack(StoryContent.PLAN_FRAGMENT_1.get()));

        ServerPlayer sven = host.login("Sven", false);
        sven.addTag("welmevo_dialog1_complete");
        sven.getInventory().add(new ItemStack(StoryContent.PLAN_FRAGMENT_2.get()));
        // The reset is finished once reset_requested has gone back to 0.
        awaitRow(host, () -> "0".equals(column("Sven", "reset_requested")));
        state("Sven");

        for (ServerPlayer member : List.of(rita, sven)) {
            assertTrue(member.getTags().stream().noneMatch(tag -> tag.startsWith("welmevo_")), member.getTags()::toString);
            // Slots 0 to 35 cover the main inventory and the hotbar.
            assertTrue(IntStream.range(0, 36).mapToObj(member.getInventory()::getItem).noneMatch(StoryContent::isResettableStoryItem));
            assertEquals("0", column(member.getGameProfile().getName(), "prologue"));
            assertEquals("NOT_STARTED", query("SELECT status FROM network_story_progress WHERE uuid=?", member.getUUID().toString()));
        }
        assertTrue(team.states().isEmpty());
        assertTrue(team.exportSnapshot().getLong("ResetGeneration") > generation);
        // The dialog tag added after login is absent from the saved state, so the reset state is
        // what was written.
        assertFalse(state("Sven").contains("welmevo_dialog"));
    }

    @Test
    void staleSessionTokenSavesNothing() throws Exception {
        ServerPlayer tom = join("Tom");
        // a later login elsewhere claimed the row
        StoryRows.update("UPDATE welmevo_story_progress SET story_session=? WHERE uuid=?", UUID.randomUUID().toString(), tom.getUUID().toString());
        tom.addTag("welmevo_probe_stale");
        host.logout(tom);
        // Nothing was written for the player, because the row's session no longer matched.
        assertEquals("null", state("Tom"));
    }
}
