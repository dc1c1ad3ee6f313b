package de.welmevo.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import de.welmevo.story.network.ObjectivePayload;
import de.welmevo.tests.MariaDb;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ST1 in content-only mode: the content and the commands, but no story listeners and no database. */
class ContentOnlyStartTest {
    @Test
    void contentOnlyModeRegistersNoStoryListenersAndNoDatabase() throws Exception {
        Host host = StoryHost.start(false);
        ServerPlayer player = host.login("Mara", false);
        host.tick(40);

        // no objective heartbeat, so the client's music keeps its option
        assertFalse(player.connection.sentPayloads().stream().anyMatch(payload -> payload instanceof ObjectivePayload));
        assertEquals(1.0F, host.client().options.getSoundSourceVolume(SoundSource.MUSIC));
        // no prologue guard: a command goes to its own checks; the story's commands are there in both modes
        host.command(player, "/gamerule doDaylightCycle false");
        host.command(player, "/tresor L1-R2-L3");
        List<String> messages = player.receivedMessages().stream().map(Component::getString).toList();
        assertFalse(messages.contains("Dieser Befehl ist während der Geschichte nicht verfügbar."), messages::toString);
        assertTrue(messages.contains("Kein Tresor in Reichweite."), messages::toString);
        try (Connection connection = MariaDb.get().connect();
             ResultSet tables = connection.getMetaData().getTables(null, null, "welmevo_story_progress", null)) {
            assertFalse(tables.next());
        }
    }
}
