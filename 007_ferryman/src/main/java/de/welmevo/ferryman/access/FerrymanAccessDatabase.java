/*
 * Gates each player's access to the 'blackstone' server key in a MariaDB table, reading connection
 * settings from a properties file in the config directory. Every query runs on the single daemon
 * worker and comes back as a CompletableFuture, which keeps the JDBC work off the caller's thread.
 * While the gate is disabled, each call completes at once with a failing or closed answer. A row
 * moves from DEATH_LOCKED to OPEN through unlock and back through compensate. Both methods compare
 * the row's generation, so a stale request cannot overwrite a newer state.
 */
package de.welmevo.ferryman.access;

import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/** Tiny blocking MariaDB gate on one owned worker thread. */
public final class FerrymanAccessDatabase {
    /**
     * Outcome of unlock. FAILED always carries generation -1, which compensate rejects.
     */
    public enum Result { UNLOCKED, ALREADY_OPEN, FAILED }
    public record Unlock(Result result, long generation) {}

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final FerrymanAccessDatabase INSTANCE = new FerrymanAccessDatabase();
    private static final String CONFIG_FILE = "blackstone-access-database.properties";
    /**
     * A single thread runs tasks in submission order, so the table creation queued by initialize
     * runs before any later request. Daemon status keeps the thread from holding the JVM open at
     * shutdown.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Ferryman-Access-Database");
        thread.setDaemon(true);
        return thread;
    });
    private final Properties config = new Properties();
    /**
     * Volatile because initialize writes it and callers on other threads read it. It stays false
     * unless a successfully loaded file says true.
     */
    private volatile boolean enabled;

    public static FerrymanAccessDatabase get() {
        return INSTANCE;
    }

    public void initialize() {
        Path path = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        // On first run, this writes a default file with enabled=false and returns without
        // connecting. The gate stays off until the file is edited and initialize runs again.
        if (!Files.exists(path)) {
            config.setProperty("enabled", "false");
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", "3306");
            config.setProperty("database", "PlayerData");
            config.setProperty("username", "");
            config.setProperty("password", "");
            config.setProperty("useSSL", "false");
            try (OutputStream output = Files.newOutputStream(path)) {
                config.store(output, "Blackstone Ferryman access database");
            } catch (Exception exception) {
                LOGGER.error("Could not create Ferryman database configuration", exception);
            }
            return;
        }
        try (InputStream input = Files.newInputStream(path)) {
            config.load(input);
            // A missing or unparsable value counts as false, since parseBoolean accepts only a
            // case-insensitive "true".
            enabled = Boolean.parseBoolean(config.getProperty("enabled", "false"));
        } catch (Exception exception) {
            LOGGER.error("Could not load Ferryman database configuration", exception);
            return;
        }
        if (enabled) {
            CompletableFuture.runAsync(this::createTable, executor);
        }
    }

    /**
     * Locks the player's row with SELECT ... FOR UPDATE inside a manual transaction. It then flips
     * the row to OPEN only if it is still DEATH_LOCKED at the same generation. A player with no
     * row keeps the defaults OPEN and 0, which gives ALREADY_OPEN with generation 0. Any
     * exception, including the concurrent-change check, rolls back the transaction and yields
     * FAILED with -1.
     */
    public CompletableFuture<Unlock> unlock(UUID uuid) {
        if (!enabled) return CompletableFuture.completedFuture(new Unlock(Result.FAILED, -1L));
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection()) {
                connection.setAutoCommit(false);
                try {
                    String state = "OPEN";
                    long generation = 0L;
                    try (PreparedStatement select = connection.prepareStatement(
                            "SELECT state, generation FROM network_server_access WHERE uuid=? AND server_key='blackstone' FOR UPDATE")) {
                        select.setString(1, uuid.toString());
                        try (ResultSet result = select.executeQuery()) {
                            if (result.next()) {
                                state = result.getString("state");
                                generation = result.getLong("generation");
                            }
                        }
                    }
                    if (!"DEATH_LOCKED".equals(state)) {
                        connection.commit();
                        return new Unlock(Result.ALREADY_OPEN, generation);
                    }
                    try (PreparedStatement update = connection.prepareStatement(
                            "UPDATE network_server_access SET state='OPEN', unlocked_at=CURRENT_TIMESTAMP, updated_at=CURRENT_TIMESTAMP "
                                    + "WHERE uuid=? AND server_key='blackstone' AND state='DEATH_LOCKED' AND generation=?")) {
                        update.setString(1, uuid.toString());
                        update.setLong(2, generation);
                        // Exactly one matching row is expected. Any other count means the row no
                        // longer matches the state or generation just read, so the transaction is
                        // abandoned.
                        if (update.executeUpdate() != 1) throw new IllegalStateException("Concurrent access-state change");
                    }
                    connection.commit();
                    return new Unlock(Result.UNLOCKED, generation);
                } catch (Exception exception) {
                    connection.rollback();
                    throw exception;
                }
            } catch (Exception exception) {
                LOGGER.error("Could not unlock Blackstone access for {}", uuid, exception);
                return new Unlock(Result.FAILED, -1L);
            }
        }, executor);
    }

    /**
     * Treats a missing row as open, so only an existing row whose state is not OPEN denies access.
     * A disabled gate or a query error answers false.
     */
    public CompletableFuture<Boolean> isOpen(UUID uuid) {
        if (!enabled) return CompletableFuture.completedFuture(false);
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement select = connection.prepareStatement(
                         "SELECT state FROM network_server_access WHERE uuid=? AND server_key='blackstone'")) {
                select.setString(1, uuid.toString());
                try (ResultSet result = select.executeQuery()) {
                    return !result.next() || "OPEN".equals(result.getString("state"));
                }
            } catch (Exception exception) {
                LOGGER.error("Could not read Blackstone access for {}", uuid, exception);
                return false;
            }
        }, executor);
    }

    /**
     * Undoes an earlier unlock by putting the row back to DEATH_LOCKED and clearing unlocked_at.
     * It matches on state OPEN and the generation that unlock returned, and returns true only when
     * exactly one row changed. For example, after ALREADY_OPEN with generation 0 for a player with
     * no row, nothing matches and the result is false.
     */
    public CompletableFuture<Boolean> compensate(UUID uuid, long generation) {
        if (!enabled || generation < 0L) return CompletableFuture.completedFuture(false);
        return CompletableFuture.supplyAsync(() -> {
            try (Connection connection = connection();
                 PreparedStatement update = connection.prepareStatement(
                         "UPDATE network_server_access SET state='DEATH_LOCKED', locked_at=CURRENT_TIMESTAMP, "
                                 + "unlocked_at=NULL, updated_at=CURRENT_TIMESTAMP WHERE uuid=? AND server_key='blackstone' "
                                 + "AND state='OPEN' AND generation=?")) {
                update.setString(1, uuid.toString());
                update.setLong(2, generation);
                return update.executeUpdate() == 1;
            } catch (Exception exception) {
                LOGGER.error("CRITICAL: Could not compensate Blackstone unlock for {} generation {}",
                        uuid, generation, exception);
                return false;
            }
        }, executor);
    }

    private void createTable() {
        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS network_server_access ("
                    + "uuid CHAR(36) NOT NULL, server_key VARCHAR(64) NOT NULL, state VARCHAR(32) NOT NULL, "
                    + "generation BIGINT NOT NULL DEFAULT 0, locked_at TIMESTAMP NULL, unlocked_at TIMESTAMP NULL, "
                    + "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, "
                    + "PRIMARY KEY (uuid, server_key)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
        } catch (Exception exception) {
            LOGGER.error("Could not initialize network_server_access", exception);
        }
    }

    /**
     * Builds the JDBC URL from host, port, database and the useSSL setting; port and database fall
     * back to defaults. Each call opens a fresh connection, which the callers close through
     * try-with-resources.
     */
    private Connection connection() throws Exception {
        String url = "jdbc:mariadb://" + config.getProperty("host") + ":"
                + config.getProperty("port", "3306") + "/"
                + config.getProperty("database", "PlayerData") + "?useSsl="
                + config.getProperty("useSSL", "false");
        return DriverManager.getConnection(url, config.getProperty("username"), config.getProperty("password"));
    }

    private FerrymanAccessDatabase() {}
}
