package de.welmevo.blackstone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import de.welmevo.tests.MariaDb;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class BlackstoneDeathLockTest {
    @Test
    void aPlayersDeathLocksTheBlackstoneServer() throws Exception {
        Host host = BlackstoneHost.start();
        ServerPlayer player = host.login("Pechvogel", false);

        player.hurt(player.level().damageSources().generic(), 100.0F);

        String row = null;
        try (Connection connection = MariaDb.get().connect();
             PreparedStatement query = connection.prepareStatement(
                 "SELECT state, generation FROM network_server_access WHERE uuid = ? AND server_key = 'blackstone'")) {
            query.setString(1, player.getUUID().toString());
            for (int attempt = 0; attempt < 100 && row == null; attempt++) {
                try (ResultSet result = query.executeQuery()) {
                    row = result.next() ? result.getString("state") + " " + result.getLong("generation") : null;
                } catch (SQLException exception) {
                    // The mod's worker may not have made the table yet.
                }
                if (row == null) {
                    Thread.sleep(100);
                }
            }
        }
        assertEquals("DEATH_LOCKED 1", row);
        host.logout(player);
    }
}
