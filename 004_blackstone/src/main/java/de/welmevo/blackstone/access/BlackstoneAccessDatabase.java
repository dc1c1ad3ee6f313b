/*
 * Records on an external SQL database that a player who dies here is death-locked for the server
 * key 'blackstone'. initialize reads a properties file from the config directory, or writes one
 * with defaults and stays disabled; when enabled, it queues creation of the network_server_access
 * table. Table creation and each death lock run as tasks on one daemon thread, each opening a
 * fresh JDBC connection, so the server thread never waits on the database and tasks run in the
 * order they were submitted.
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
     * A single thread runs tasks one at a time in submission order, so the table creation queued
     * by initialize runs before any later death lock. Making the thread a daemon keeps it from
     * holding the JVM open at shutdown.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Blackstone-Access-Database");
        thread.setDaemon(true);
        return thread;
    });
    private final Properties config = new Properties();
    /**
     * Written during initialize and read on the server thread by onPlayerDeath, hence volatile. It
     * stays false on first run and when loading fails.
     */
    private volatile boolean enabled;

    public static BlackstoneAccessDatabase get() { return INSTANCE; }

    public void initialize() {
        Path path = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE);
        // On first run the defaults are written and the method returns with enabled still false,
        // so the database is only used on a later start after the file has been edited.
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
            } catch (Exception exception) { BlackstoneWorld.LOGGER.error("Could not create Blackstone database configuration", exception); }
            return;
        }
        try (InputStream input = Files.newInputStream(path)) {
            config.load(input);
            enabled = Boolean.parseBoolean(config.getProperty("enabled", "false"));
        } catch (Exception exception) { BlackstoneWorld.LOGGER.error("Could not load Blackstone database configuration", exception); return; }
        if (enabled) CompletableFuture.runAsync(this::createTable, executor);
    }

    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Non-player deaths and a disabled database stop here, before any task is queued.
        if (!get().enabled) return;
        get().lockAfterDeath(player);
    }

    private void lockAfterDeath(ServerPlayer player) {
        CompletableFuture.runAsync(() -> {
            // Assignments in ON DUPLICATE KEY UPDATE apply left to right, so both CASE expressions
            // still see the old state before it is overwritten. Example: a row that is OPEN at
            // generation 3 becomes DEATH_LOCKED at generation 4 with a new locked_at. Dying again
            // leaves generation 4 and the first locked_at in place. A player with no row gets
            // generation 1.
            String sql = "INSERT INTO network_server_access (uuid, server_key, state, generation, locked_at, unlocked_at) VALUES (?, 'blackstone', 'DEATH_LOCKED', 1, CURRENT_TIMESTAMP, NULL) ON DUPLICATE KEY UPDATE locked_at=CASE WHEN state='OPEN' THEN CURRENT_TIMESTAMP ELSE locked_at END, generation=CASE WHEN state='OPEN' THEN generation+1 ELSE generation END, state='DEATH_LOCKED', unlocked_at=NULL, updated_at=CURRENT_TIMESTAMP";
            try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, player.getUUID().toString());
                statement.executeUpdate();
            } catch (Exception exception) { BlackstoneWorld.LOGGER.error("Could not set Blackstone death lock for {}", player.getUUID(), exception); }
        }, executor);
    }

    private void createTable() {
        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            // The composite key (uuid, server_key) is what the death-lock insert collides on,
            // which gives one row per player per server.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS network_server_access (uuid CHAR(36) NOT NULL, server_key VARCHAR(64) NOT NULL, state VARCHAR(32) NOT NULL, generation BIGINT NOT NULL DEFAULT 0, locked_at TIMESTAMP NULL, unlocked_at TIMESTAMP NULL, updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, PRIMARY KEY (uuid, server_key)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
        } catch (Exception exception) { BlackstoneWorld.LOGGER.error("Could not initialize network_server_access", exception); }
    }

    private Connection connection() throws Exception {
        // Port and database fall back to the same defaults that initialize writes, while host,
        // username and password have no fallback.
        String url = "jdbc:mariadb://" + config.getProperty("host") + ":" + config.getProperty("port", "3306") + "/" + config.getProperty("database", "PlayerData") + "?useSsl=" + config.getProperty("useSSL", "false");
        return DriverManager.getConnection(url, config.getProperty("username"), config.getProperty("password"));
    }

    private BlackstoneAccessDatabase() {}
}
