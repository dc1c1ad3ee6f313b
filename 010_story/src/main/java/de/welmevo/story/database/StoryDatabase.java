/*
 * Stores per-player story progress and party run tickets in a shared MariaDB database configured
 * by a properties file. `initialize` must run first: it reads the file, sets `enabled`, and queues
 * table creation. While disabled, every public method returns an already completed empty or false
 * result without touching the database. All queries run on one daemon thread, so submitted work
 * executes in submission order. Login issues a session token that guards later progress writes,
 * and party tickets move from loading, to started, to released.
 */
package de.welmevo.story.database;

import com.mojang.logging.LogUtils;

import de.welmevo.story.party.StoryPartyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Process-wide singleton reached through `get()`. Each database call opens its own connection, and
 * the class shares nothing else between calls except `config` and `enabled`.
 */
public final class StoryDatabase {
    /**
     * Value used as `story_id` in `network_story_progress`, so each player has at most one row for
     * this story there.
     */
    public static final String WELMEVO_PROLOGUE_STORY_ID = "welmevo_prologue";
    private static final String STATUS_NOT_STARTED = "NOT_STARTED";
    private static final String STATUS_COMPLETED = "COMPLETED";
    /**
     * Snapshot of a player's progress row, paired with the token issued by the login that read it;
     * `storyState` is null when the column is null.
     */
    public record PrologueState(boolean complete, boolean resetRequested, String storyState, String sessionToken) {}
    /**
     * A waiting party ticket for the arriving player: the run, the server it targets, every member
     * of the run, and the expiry in epoch milliseconds.
     */
    public record PartyArrival(UUID runId, String targetServer, List<UUID> members, long expiresAtMillis) {
        public PartyArrival {
            // `List.copyOf` gives an unmodifiable copy, so later changes to the caller's list
            // cannot alter the record; it throws on null elements.
            members = List.copyOf(members);
        }
    }
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final StoryDatabase INSTANCE = new StoryDatabase();
    /**
     * A single worker thread serialises all database work. Because it is a daemon thread, it does
     * not keep the JVM alive at shutdown.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> { Thread thread = new Thread(r, "Welmevo-Story-Database"); thread.setDaemon(true); return thread; });
    private final Properties config = new Properties();
    /**
     * Stays false until `initialize` loads a config file whose `enabled` property parses as true.
     */
    private boolean enabled;
    public static StoryDatabase get() { return INSTANCE; }
    public boolean isEnabled() { return enabled; }
    /**
     * When the config file is missing, this writes defaults with `enabled=false` and returns, so
     * the store stays disabled until the file is edited and `initialize` runs again; a write
     * failure is ignored.
     */
    public void initialize() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("welmevo_story-database.properties");
        if (!Files.exists(path)) {
            config.setProperty("enabled", "false"); config.setProperty("host", "127.0.0.1"); config.setProperty("port", "3306");
            config.setProperty("database", "PlayerData"); config.setProperty("username", ""); config.setProperty("password", ""); config.setProperty("useSSL", "false");
            try (OutputStream output = Files.newOutputStream(path)) { config.store(output, "Welmevo Story shared progress database"); } catch (IOException ignored) {}
            return;
        }
        // `Boolean.parseBoolean` accepts only "true" in any case, so "yes" or "1" leaves the store
        // disabled, as does a read failure.
        try (InputStream input = Files.newInputStream(path)) { config.load(input); enabled = Boolean.parseBoolean(config.getProperty("enabled", "false")); } catch (IOException ignored) { enabled = false; }
        // Table creation goes onto the same single-thread executor, so any query submitted after
        // `initialize` runs behind it.
        if (enabled) CompletableFuture.runAsync(this::createTable, executor);
    }
    /**
     * An empty result means either disabled or failed. A player with no row yields
     * `Optional.of(false)`, so callers can tell "unknown" apart from "not completed".
     */
    public CompletableFuture<Optional<Boolean>> getPrologue(UUID uuid) {
        if (!enabled) return CompletableFuture.completedFuture(Optional.empty());
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement("SELECT prologue FROM welmevo_story_progress WHERE uuid=?")) {
                statement.setString(1, uuid.toString());
                try (ResultSet result = statement.executeQuery()) { return result.next() ? Optional.of(result.getBoolean(1)) : Optional.of(false); }
            } catch (Exception exception) { return Optional.<Boolean>empty(); }
        }, executor);
    }
    public CompletableFuture<Optional<PartyArrival>> loadPartyArrival(UUID uuid, String instanceName) {
        if (!enabled) return CompletableFuture.completedFuture(Optional.empty());
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection()) {
                UUID runId;
                String target;
                long expires;
                // Finds the newest WAITING, unexpired ticket naming this player. The expiry is
                // turned into epoch milliseconds: an `expires_at` of x.250 seconds becomes x250
                // after the multiplication by 1000.
                try (PreparedStatement ticket = connection.prepareStatement("SELECT r.run_id, r.target_server, CAST(UNIX_TIMESTAMP(r.expires_at) * 1000 AS UNSIGNED) "
                        + "FROM welmevo_story_party_member m JOIN welmevo_story_party_run r ON r.run_id=m.run_id "
                        + "WHERE m.uuid=? AND r.state='WAITING' AND r.expires_at>CURRENT_TIMESTAMP(3) "
                        + "ORDER BY r.created_at DESC LIMIT 1")) {
                    ticket.setString(1, uuid.toString());
                    try (ResultSet result = ticket.executeQuery()) {
                        // No qualifying ticket means no arrival; the member query below is never
                        // run.
                        if (!result.next()) return Optional.empty();
                        runId = UUID.fromString(result.getString(1));
                        target = result.getString(2);
                        expires = result.getLong(3);
                    }
                }
                // A null or blank instance name skips the target check. Otherwise the names must
                // match ignoring case, e.g. "Welmevo-1" accepts "welmevo-1".
                if (instanceName != null && !instanceName.isBlank() && !target.equalsIgnoreCase(instanceName)) {
                    LOGGER.warn("Ignoring party ticket {} for target {} on instance {}", runId, target, instanceName);
                    return Optional.empty();
                }
                List<UUID> members = new ArrayList<>();
                // Ordering by the UUID string gives every caller the same member order for a run.
                try (PreparedStatement memberQuery = connection.prepareStatement("SELECT uuid FROM welmevo_story_party_member WHERE run_id=? ORDER BY uuid")) {
                    memberQuery.setString(1, runId.toString());
                    try (ResultSet result = memberQuery.executeQuery()) {
                        while (result.next()) members.add(UUID.fromString(result.getString(1)));
                    }
                }
                // A ticket is rejected if it has no members, more than
                // `StoryPartyManager.MAX_PLAYERS` members, or does not list this player. For
                // example, a run with one member too many is refused for all of its members.
                if (members.isEmpty() || members.size() > StoryPartyManager.MAX_PLAYERS || !members.contains(uuid)) return Optional.empty();
                return Optional.of(new PartyArrival(runId, target, members, expires));
            } catch (Exception exception) {
                // SQL errors and malformed UUID strings in the tables both end here, and the
                // caller sees no arrival.
                LOGGER.error("Could not load Welmevo party arrival for {}", uuid, exception);
                return Optional.empty();
            }
        }, executor);
    }

    /**
     * Completes true only when exactly one WAITING row changed to STARTED. A second call for the
     * same run gets false, because the state no longer matches.
     */
    public CompletableFuture<Boolean> markPartyStarted(UUID runId) {
        if (!enabled || runId == null) return CompletableFuture.completedFuture(false);
        // Marks the run as started and extends its instance reservation by twelve hours.
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection()) {
                // Autocommit is off so the state change and the reservation extension commit
                // together. The reservation update and the commit run whether or not the state
                // update changed a row.
                connection.setAutoCommit(false);
                int updated;
                try (PreparedStatement statement = connection.prepareStatement(
                        "UPDATE welmevo_story_party_run SET state='STARTED', started_at=CURRENT_TIMESTAMP(3) "
                                + "WHERE run_id=? AND state='WAITING'")) {
                    statement.setString(1, runId.toString());
                    updated = statement.executeUpdate();
                }
                try (PreparedStatement reservation = connection.prepareStatement(
                        "UPDATE welmevo_story_instance_reservation SET expires_at=TIMESTAMPADD(HOUR, 12, CURRENT_TIMESTAMP(3)) WHERE run_id=?")) {
                    reservation.setString(1, runId.toString());
                    reservation.executeUpdate();
                }
                connection.commit();
                return updated == 1;
            } catch (Exception exception) {
                LOGGER.error("Could not consume Welmevo party ticket {}", runId, exception);
                return false;
            }
        }, executor);
    }

    /**
     * Fire-and-forget: there is no result, and failures are only logged. It only touches runs
     * still WAITING or STARTED, but the reservation delete runs in every case, which frees
     * `target_server` for another run.
     */
    public void releaseParty(UUID runId) {
        if (!enabled || runId == null) return;
        CompletableFuture.runAsync(() -> {
            try (Connection connection = connection()) {
                connection.setAutoCommit(false);
                try (PreparedStatement release = connection.prepareStatement(
                        "UPDATE welmevo_story_party_run SET state='RELEASED', expires_at=CURRENT_TIMESTAMP(3) WHERE run_id=? AND state IN ('WAITING','STARTED')")) {
                    release.setString(1, runId.toString());
                    release.executeUpdate();
                }
                try (PreparedStatement reservation = connection.prepareStatement(
                        "DELETE FROM welmevo_story_instance_reservation WHERE run_id=?")) {
                    reservation.setString(1, runId.toString());
                    reservation.executeUpdate();
                }
                connection.commit();
            } catch (Exception exception) {
                LOGGER.error("Could not release Welmevo party ticket {}", runId, exception);
            }
        }, executor);
    }
    /**
     * Each call creates a fresh token and overwrites `story_session`. Any token handed out earlier
     * then stops matching in `setPrologue`, `saveStoryState` and `completeReset`, so only the
     * latest login may write.
     */
    public CompletableFuture<Optional<PrologueState>> consumeLoginState(UUID uuid) {
        if (!enabled) return CompletableFuture.completedFuture(Optional.empty());
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection()) {
                connection.setAutoCommit(false);
                String sessionToken = UUID.randomUUID().toString();
                try (PreparedStatement create = connection.prepareStatement(
                        "INSERT IGNORE INTO welmevo_story_progress (uuid) VALUES (?)")) {
                    create.setString(1, uuid.toString());
                    create.executeUpdate();
                }
                try (PreparedStatement select = connection.prepareStatement(
                        "SELECT prologue, reset_requested, story_state FROM welmevo_story_progress WHERE uuid=? FOR UPDATE")) {
                    select.setString(1, uuid.toString());
                    PrologueState state;
                    try (ResultSet result = select.executeQuery()) {
                        // The fallback state covers the case where the select still finds no row,
                        // and it carries the new token either way.
                        state = result.next()
                                ? new PrologueState(result.getBoolean(1), result.getBoolean(2), result.getString(3), sessionToken)
                                : new PrologueState(false, false, null, sessionToken);
                    }
                    try (PreparedStatement claim = connection.prepareStatement(
                            "UPDATE welmevo_story_progress SET story_session=? WHERE uuid=?")) {
                        claim.setString(1, sessionToken);
                        claim.setString(2, uuid.toString());
                        claim.executeUpdate();
                    }
                    connection.commit();
                    return Optional.of(state);
                }
            } catch (Exception exception) {
                LOGGER.error("Could not read Welmevo replay state for {}", uuid, exception);
                return Optional.empty();
            }
        }, executor);
    }
    /**
     * Completes false if the token does not match (after a rollback) or on any error. On success,
     * the legacy row and the network story row are written in one transaction.
     */
    public CompletableFuture<Boolean> setPrologue(UUID uuid, String playerName, boolean complete, String sessionToken) {
        if (!enabled) return CompletableFuture.completedFuture(false);
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection()) {
                connection.setAutoCommit(false);
                try {
                    if (!sessionMatches(connection, uuid, sessionToken)) {
                        connection.rollback();
                        return false;
                    }
                    writeLegacyPrologue(connection, uuid, playerName, complete);
                    writeNetworkStoryProgress(connection, uuid, complete);
                    connection.commit();
                    return true;
                } catch (Exception exception) {
                    // Rolls back before rethrowing, so a partial write is never committed; the
                    // outer catch then logs and returns false.
                    connection.rollback();
                    throw exception;
                }
            } catch (Exception exception) {
                LOGGER.error("Could not store Welmevo prologue progress for {}", uuid, exception);
                return false;
            }
        }, executor);
    }
    /**
     * One statement, with the token check in its WHERE clause. A null token never matches, because
     * `story_session=NULL` is not true in SQL, so the call completes false.
     */
    public CompletableFuture<Boolean> saveStoryState(UUID uuid, String playerName, String storyState, String sessionToken) {
        if (!enabled) return CompletableFuture.completedFuture(false);
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement statement = connection.prepareStatement(
                         "UPDATE welmevo_story_progress SET player_name=?, story_state=?, updated_at=CURRENT_TIMESTAMP WHERE uuid=? AND story_session=?")) {
                statement.setString(1, playerName);
                statement.setString(2, storyState);
                statement.setString(3, uuid.toString());
                statement.setString(4, sessionToken);
                // True only when exactly one row, that of this player and session, was reported as
                // updated.
                return statement.executeUpdate() == 1;
            } catch (Exception exception) {
                LOGGER.error("Could not store Welmevo story state for {}", uuid, exception);
                return false;
            }
        }, executor);
    }

    /**
     * Under a matching session and in one transaction, this sets the prologue to not started in
     * both tables, then clears `reset_requested` and the saved story state.
     */
    public CompletableFuture<Boolean> completeReset(UUID uuid, String playerName, String sessionToken) {
        if (!enabled) return CompletableFuture.completedFuture(false);
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection()) {
                connection.setAutoCommit(false);
                try {
                    if (!sessionMatches(connection, uuid, sessionToken)) {
                        connection.rollback();
                        return false;
                    }
                    writeLegacyPrologue(connection, uuid, playerName, false);
                    // With `complete` false, the network row becomes NOT_STARTED and its
                    // `completed_at` becomes NULL.
                    writeNetworkStoryProgress(connection, uuid, false);
                    try (PreparedStatement statement = connection.prepareStatement(
                            "UPDATE welmevo_story_progress SET reset_requested=FALSE, story_state=NULL WHERE uuid=?")) {
                        statement.setString(1, uuid.toString());
                        statement.executeUpdate();
                    }
                    connection.commit();
                    return true;
                } catch (Exception exception) {
                    connection.rollback();
                    throw exception;
                }
            } catch (Exception exception) {
                LOGGER.error("Could not commit Welmevo full reset for {}", uuid, exception);
                return false;
            }
        }, executor);
    }
    /**
     * Safe to run repeatedly: `CREATE TABLE IF NOT EXISTS` leaves existing tables alone, and the
     * guarded ALTERs add columns only where an existing progress table lacks them. Errors are
     * logged, and `enabled` stays true.
     */
    private void createTable() {
        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS welmevo_story_progress (" +
                    "uuid CHAR(36) NOT NULL PRIMARY KEY, player_name VARCHAR(16) NULL, prologue BOOLEAN NOT NULL DEFAULT FALSE, " +
                    "reset_requested BOOLEAN NOT NULL DEFAULT FALSE, story_state LONGTEXT NULL, story_session CHAR(36) NULL, updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP" +
                    ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
            // The column check comes first because adding a column that already exists would throw
            // and skip the remaining statements.
            if (!hasColumn(connection, "welmevo_story_progress", "reset_requested"))
                statement.executeUpdate("ALTER TABLE welmevo_story_progress ADD COLUMN reset_requested BOOLEAN NOT NULL DEFAULT FALSE AFTER prologue");
            if (!hasColumn(connection, "welmevo_story_progress", "story_state"))
                statement.executeUpdate("ALTER TABLE welmevo_story_progress ADD COLUMN story_state LONGTEXT NULL AFTER reset_requested");
            if (!hasColumn(connection, "welmevo_story_progress", "story_session"))
                statement.executeUpdate("ALTER TABLE welmevo_story_progress ADD COLUMN story_session CHAR(36) NULL AFTER story_state");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS network_story_progress (" +
                    "uuid CHAR(36) NOT NULL, story_id VARCHAR(64) NOT NULL, status VARCHAR(32) NOT NULL DEFAULT 'NOT_STARTED', " +
                    "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, completed_at TIMESTAMP NULL DEFAULT NULL, " +
                    "PRIMARY KEY (uuid, story_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
            // `party_key` is the primary key and `run_id` is unique, so each key has one run and
            // each run id appears once.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS welmevo_story_party_run (" +
                    "party_key CHAR(64) NOT NULL PRIMARY KEY, run_id CHAR(36) NOT NULL UNIQUE, target_server VARCHAR(64) NOT NULL, " +
                    "member_count TINYINT UNSIGNED NOT NULL, state VARCHAR(16) NOT NULL DEFAULT 'WAITING', " +
                    "created_at TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3), expires_at TIMESTAMP(3) NOT NULL, started_at TIMESTAMP(3) NULL DEFAULT NULL, " +
                    "INDEX idx_story_party_expiry (state, expires_at)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
            // The composite key stops a player being listed twice in one run, and the uuid index
            // serves the member lookup in `loadPartyArrival`.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS welmevo_story_party_member (" +
                    "run_id CHAR(36) NOT NULL, uuid CHAR(36) NOT NULL, PRIMARY KEY (run_id, uuid), INDEX idx_story_party_member_uuid (uuid)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
            // `target_server` is the primary key, so at most one run can hold a reservation on a
            // given server.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS welmevo_story_instance_reservation (" +
                    "target_server VARCHAR(64) NOT NULL PRIMARY KEY, run_id CHAR(36) NOT NULL UNIQUE, " +
                    "created_at TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3), expires_at TIMESTAMP(3) NOT NULL, INDEX idx_story_instance_expiry (expires_at)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
        } catch (Exception exception) { LOGGER.error("Could not initialize the Welmevo story progress tables", exception); }
    }

    private boolean hasColumn(Connection connection, String table, String column) throws Exception {
        // Asks the JDBC metadata for the named column in the connection's current catalog; any
        // returned row counts as present.
        try (ResultSet columns = connection.getMetaData().getColumns(connection.getCatalog(), null, table, column)) {
            return columns.next();
        }
    }

    /**
     * A null or blank token fails without querying. A match locks the row with `FOR UPDATE` until
     * the caller's commit or rollback, so `consumeLoginState` cannot swap the token mid-write.
     */
    private boolean sessionMatches(Connection connection, UUID uuid, String sessionToken) throws Exception {
        if (sessionToken == null || sessionToken.isBlank()) return false;
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT 1 FROM welmevo_story_progress WHERE uuid=? AND story_session=? FOR UPDATE")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, sessionToken);
            try (ResultSet result = statement.executeQuery()) { return result.next(); }
        }
    }

    /**
     * Upserts on the uuid key. An existing row gets the new name and prologue flag, and the other
     * columns are left as they are.
     */
    private void writeLegacyPrologue(Connection connection, UUID uuid, String playerName, boolean complete) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO welmevo_story_progress (uuid, player_name, prologue) VALUES (?, ?, ?) "
                        + "ON DUPLICATE KEY UPDATE player_name=VALUES(player_name), prologue=VALUES(prologue), updated_at=CURRENT_TIMESTAMP")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, playerName);
            statement.setBoolean(3, complete);
            statement.executeUpdate();
        }
    }

    /**
     * The CASE uses the fourth parameter: complete stamps `completed_at` with the current time,
     * while not complete writes NULL. Because the update copies `VALUES(completed_at)`, a reset
     * also clears an earlier completion time.
     */
    private void writeNetworkStoryProgress(Connection connection, UUID uuid, boolean complete) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO network_story_progress (uuid, story_id, status, completed_at) VALUES (?, ?, ?, CASE WHEN ? THEN CURRENT_TIMESTAMP ELSE NULL END) "
                        + "ON DUPLICATE KEY UPDATE status=VALUES(status), completed_at=VALUES(completed_at), updated_at=CURRENT_TIMESTAMP")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, WELMEVO_PROLOGUE_STORY_ID);
            statement.setString(3, complete ? STATUS_COMPLETED : STATUS_NOT_STARTED);
            statement.setBoolean(4, complete);
            statement.executeUpdate();
        }
    }
    private Connection connection() throws Exception { String url = "jdbc:mariadb://" + config.getProperty("host") + ":" + config.getProperty("port", "3306") + "/" + config.getProperty("database", "PlayerData") + "?useSsl=" + config.getProperty("useSSL", "false"); return DriverManager.getConnection(url, config.getProperty("username"), config.getProperty("password")); }
    /**
     * A private constructor, so `INSTANCE` is the only instance.
     */
    private StoryDatabase() {}
}
