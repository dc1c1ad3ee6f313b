package de.welmevo.story;

import static org.junit.jupiter.api.Assertions.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import de.welmevo.tests.MariaDb;
import standin.Host;

/** The rows the lobby writes for the story server (tickets, reservations, stored progress) and reads of them. */
final class StoryRows {
    private StoryRows() {
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    /** A WAITING party ticket for this server with its instance reservation, valid for an hour. */
    static UUID ticket(String... names) throws SQLException {
        UUID run = UUID.randomUUID();
        update("INSERT INTO welmevo_story_party_run (party_key, run_id, target_server, member_count, expires_at) "
            + "VALUES (?, ?, 'welmevo', ?, TIMESTAMPADD(HOUR, 1, CURRENT_TIMESTAMP(3)))", run.toString(), run.toString(), names.length);
        for (String name : names) {
            update("INSERT INTO welmevo_story_party_member (run_id, uuid) VALUES (?, ?)", run.toString(), uuid(name).toString());
        }
        update("DELETE FROM welmevo_story_instance_reservation WHERE target_server='welmevo'");
        update("INSERT INTO welmevo_story_instance_reservation (target_server, run_id, expires_at) "
            + "VALUES ('welmevo', ?, TIMESTAMPADD(HOUR, 1, CURRENT_TIMESTAMP(3)))", run.toString());
        return run;
    }

    /** Stored progress of a player, as an earlier session (or the lobby's reset request) left it. */
    static void progress(String name, boolean prologue, boolean resetRequested, String storyState) throws SQLException {
        update("INSERT INTO welmevo_story_progress (uuid, player_name, prologue, reset_requested, story_state) VALUES (?, ?, ?, ?, ?) "
            + "ON DUPLICATE KEY UPDATE prologue=VALUES(prologue), reset_requested=VALUES(reset_requested), story_state=VALUES(story_state)",
            uuid(name).toString(), name, prologue, resetRequested, storyState);
    }

    static void update(String sql, Object... values) throws SQLException {
        try (Connection connection = MariaDb.get().connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    static String query(String sql, Object... values) throws SQLException {
        try (Connection connection = MariaDb.get().connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getString(1) : null;
            }
        }
    }

    static String column(String name, String column) throws SQLException {
        return query("SELECT " + column + " FROM welmevo_story_progress WHERE uuid=?", uuid(name).toString());
    }

    /** Ticks the host (the database answers on its own thread) until the condition holds; fails after ten seconds. */
    static void await(Host host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            host.tick(1);
            try {
                Thread.sleep(10L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                fail(exception);
            }
        }
    }

    /** Like await for a database value. */
    static void awaitRow(Host host, SqlCheck check) {
        await(host, () -> {
            try {
                return check.holds();
            } catch (SQLException exception) {
                throw new IllegalStateException(exception);
            }
        });
    }

    interface SqlCheck {
        boolean holds() throws SQLException;
    }
}
