/*
 * Records a player's death as a lock row in a MariaDB table, keyed by the player's UUID and the
 * fixed server key 'blackstone'. initialize() reads the properties file in the config directory,
 * or creates it, and creates the table only when the file enables it. After that, onPlayerDeath
 * sends each dead ServerPlayer to lockAfterDeath. All database work runs on one daemon thread, so
 * the queued table creation runs before any later lock write, and writes run one at a time in
 * submission order. Each task opens its own connection from the loaded properties and closes it
 * when done.
 */
package de.welmevo.blackstone.access;

import de.welmevo.blackstone.BlackstoneWorld;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class BlackstoneAccessDatabase {
    private static final BlackstoneAccessDatabase INSTANCE = new BlackstoneAccessDatabase();
    private static final String CONFIG_FILE = "blackstone-access-database.properties";

    /**
     * A single worker keeps JDBC calls off the calling thread and serializes them. It is a daemon
     * thread, so it does not hold the JVM open at shutdown.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Blackstone-Access-Database");
        thread.setDaemon(true);
        return thread;
    });
    private final Properties config = new Properties();
    /**
     * Volatile because it is written in initialize() and read from event handlers. It stays false
     * when the file is missing or cannot be read.
     */
    private volatile boolean enabled;

    public static BlackstoneAccessDatabase get() {
        return INSTANCE;
    }

    public void initialize() {
        Path path = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        // On first run this writes a template with enabled=false and returns without setting
        // enabled. The feature stays off until the file is edited and initialize() runs again.
        if (!Files.exists(path)) {
            config.setProperty("enabled", "false");
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", "3306");
            config.setProperty("database", "PlayerData");
            config.setProperty("username", "");
            config.setProperty("password", "");
            config.setProperty("useSSL", "false");
            try (OutputStream output = Files.newOutputStream(path)) {
                config.store(output, "Blackstone network access database");
            } catch (Exception exception) {
                BlackstoneWorld.LOGGER.error("Could not create Blackstone database configuration", exception);
            }
            return;
        }
        try (InputStream input = Files.newInputStream(path)) {
            config.load(input);
            // Boolean.parseBoolean treats anything other than a case-insensitive "true" as
            // disabled.
            enabled = Boolean.parseBoolean(config.getProperty("enabled", "false"));
        } catch (Exception exception) {
            BlackstoneWorld.LOGGER.error("Could not load Blackstone database configuration", exception);
            return;
        }
        // Table creation is fire-and-forget. If it fails, the error is only logged and enabled
        // stays true, so each later lock write will try anyway and log its own error.
        if (enabled) CompletableFuture.runAsync(this::createTable, executor);
    }

    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) get().lockAfterDeath(player);
    }

    private void lockAfterDeath(ServerPlayer player) {
        // With the database disabled, a death is logged as an error instead of being dropped
        // silently, and no row is written.
        if (!enabled) {
            BlackstoneWorld.LOGGER.error("Blackstone death lock is disabled; refusing silent access-state loss for {}", player.getUUID());
            return;
        }
        CompletableFuture.runAsync(() -> {
            // A new row starts at generation 1, locked now. On an existing row, only a move from
            // OPEN bumps the generation and resets locked_at. For example, OPEN at generation 3
            // becomes DEATH_LOCKED at 4, while a repeat death keeps the generation and the first
            // locked_at. The state assignment must stay after the CASE expressions, because
            // MariaDB applies these assignments left to right and the CASE tests must read the old
            // state.
            String sql = "INSERT INTO network_server_access (uuid, server_key, state, generation, locked_at, unlocked_at) "
                    + "VALUES (?, 'blackstone', 'DEATH_LOCKED', 1, CURRENT_TIMESTAMP, NULL) "
                    + "ON DUPLICATE KEY UPDATE locked_at=CASE WHEN state='OPEN' THEN CURRENT_TIMESTAMP ELSE locked_at END, "
                    + "generation=CASE WHEN state='OPEN' THEN generation+1 ELSE generation END, "
                    + "state='DEATH_LOCKED', unlocked_at=NULL, updated_at=CURRENT_TIMESTAMP";
            try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
                // The canonical UUID string is 36 characters, which matches the CHAR(36) key
                // column.
                statement.setString(1, player.getUUID().toString());
                statement.executeUpdate();
            } catch (Exception exception) {
                BlackstoneWorld.LOGGER.error("Could not set Blackstone death lock for {}", player.getUUID(), exception);
            }
        }, executor);
    }

    private void createTable() {
        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            // The composite primary key (uuid, server_key) is what makes the death-lock upsert hit
            // the same player's existing row.
            statement.executeUpdate("""
                CREATE TABLE IF NOT EXISTS network_server_access (
                    uuid CHAR(36) NOT NULL,
                    server_key VARCHAR(64) NOT NULL,
                    state VARCHAR(32) NOT NULL,
                    generation BIGINT NOT NULL DEFAULT 0,
                    locked_at TIMESTAMP NULL,
                    unlocked_at TIMESTAMP NULL,
                    updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
                    PRIMARY KEY (uuid, server_key)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4""");
        } catch (Exception exception) {
            BlackstoneWorld.LOGGER.error("Could not initialize network_server_access", exception);
        }
    }

    private Connection connection() throws Exception {
        String url = "jdbc:mariadb://" + config.getProperty("host") + ":" + config.getProperty("port", "3306") + "/"
                + config.getProperty("database", "PlayerData") + "?useSsl=" + config.getProperty("useSSL", "false");
        return DriverManager.getConnection(url, config.getProperty("username"), config.getProperty("password"));
    }

    /**
     * Only INSTANCE is ever created.
     */
    private BlackstoneAccessDatabase() {
    }
}
