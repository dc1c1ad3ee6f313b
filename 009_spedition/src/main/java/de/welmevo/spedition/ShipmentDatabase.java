/*
 * Keeps cross-server item shipments in a MariaDB table and moves each row through PENDING,
 * CLAIMING and CLAIMED. Each public operation runs as a task on one daemon thread, opens its own
 * connection for that task, closes it afterwards and returns a CompletableFuture; a failure
 * completes that future exceptionally. reserve turns a pending row into CLAIMING under a fresh
 * random token. complete and release only act on a row still in CLAIMING with that same token, so
 * only the holder of the reservation can finish or undo it.
 */
package de.welmevo.spedition;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShipmentDatabase {
    @FunctionalInterface private interface SqlFunction<T> { T run(Connection connection) throws Exception; }
    /**
     * Result of a successful reservation; the token must be passed back unchanged to complete or
     * release.
     */
    public record Reserved(Shipment shipment, UUID token) {}

    private final SpeditionConfig config;
    /**
     * One thread runs the tasks one after another in submission order; as a daemon it does not
     * keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Welmevo-Spedition-DB"); t.setDaemon(true); return t;
    });

    public ShipmentDatabase(SpeditionConfig config) { this.config = config; }

    /**
     * The index on player, target server and state matches the WHERE clauses used by pending and
     * reserve.
     */
    public CompletableFuture<Void> initialize() {
        return supply(c -> {
            c.prepareStatement("""
                CREATE TABLE IF NOT EXISTS network_shipments (
                  id CHAR(36) NOT NULL, player_uuid CHAR(36) NOT NULL, player_name VARCHAR(16) NOT NULL,
                  source_lobby VARCHAR(64) NOT NULL, target_server VARCHAR(64) NOT NULL,
                  item_key VARCHAR(128) NOT NULL, item_amount INT NOT NULL, item_metadata LONGTEXT NOT NULL,
                  state VARCHAR(16) NOT NULL, claim_token CHAR(36) NULL,
                  created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, claiming_at TIMESTAMP NULL, claimed_at TIMESTAMP NULL,
                  updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
                  PRIMARY KEY (id), INDEX idx_shipments_player_target (player_uuid,target_server,state)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """).executeUpdate();
            return null;
        });
    }

    /**
     * Lists this player's PENDING shipments for this server, oldest first, with id as a tiebreak
     * for equal creation times; the list is empty when none exist.
     */
    public CompletableFuture<List<Shipment>> pending(UUID player) {
        return supply(c -> {
            List<Shipment> shipments = new ArrayList<>();
            try (PreparedStatement s = c.prepareStatement("""
                SELECT id,item_key,item_amount,item_metadata FROM network_shipments
                WHERE player_uuid=? AND target_server=? AND state='PENDING' ORDER BY created_at,id
                """)) {
                s.setString(1, player.toString());
                s.setString(2, config.serverKey());
                try (ResultSet r = s.executeQuery()) {
                    while (r.next()) shipments.add(read(r));
                }
            }
            return shipments;
        });
    }

    public CompletableFuture<Reserved> reserve(UUID player, UUID shipmentId) {
        return supply(c -> {
            // Manual commit keeps the row lock taken by FOR UPDATE until the state change is
            // committed, so two reservations of one row cannot both succeed.
            c.setAutoCommit(false);
            // On any error the transaction is rolled back and the exception rethrown; autocommit
            // is restored either way before the connection closes.
            try {
                Shipment shipment = null;
                try (PreparedStatement s = c.prepareStatement("""
                    SELECT id,item_key,item_amount,item_metadata FROM network_shipments
                    WHERE id=? AND player_uuid=? AND target_server=? AND state='PENDING' FOR UPDATE
                    """)) {
                    s.setString(1, shipmentId.toString());
                    s.setString(2, player.toString());
                    s.setString(3, config.serverKey());
                    try (ResultSet r = s.executeQuery()) {
                        if (r.next()) shipment = read(r);
                    }
                }
                // Null covers a row that is missing, belongs to another player or server, or is no
                // longer pending.
                if (shipment == null) { c.rollback(); return null; }
                UUID token = UUID.randomUUID();
                // The update checks PENDING again and any count other than 1 also yields null.
                try (PreparedStatement u = c.prepareStatement(
                        "UPDATE network_shipments SET state='CLAIMING',claim_token=?,claiming_at=NOW() WHERE id=? AND state='PENDING'")) {
                    u.setString(1, token.toString());
                    u.setString(2, shipmentId.toString());
                    if (u.executeUpdate() != 1) { c.rollback(); return null; }
                }
                c.commit();
                return new Reserved(shipment, token);
            } catch (Exception e) { c.rollback(); throw e; } finally { c.setAutoCommit(true); }
        });
    }

    /**
     * True only if exactly one row matched the id, the CLAIMING state and the token.
     */
    public CompletableFuture<Boolean> complete(Reserved reserved) {
        return update(reserved, "UPDATE network_shipments SET state='CLAIMED',claimed_at=NOW() WHERE id=? AND state='CLAIMING' AND claim_token=?");
    }

    /**
     * Clears the token, so a later reserve hands out a new one.
     */
    public CompletableFuture<Boolean> release(Reserved reserved) {
        return update(reserved, "UPDATE network_shipments SET state='PENDING',claim_token=NULL,claiming_at=NULL WHERE id=? AND state='CLAIMING' AND claim_token=?");
    }

    /**
     * Inserts a PENDING gold nugget shipment with fixed metadata. Its shipmentType is what
     * Shipment.isFerrymanObolus looks for, and its customModelData equals the value isObolus in
     * WelmevoSpedition checks. Returns true when one row was inserted.
     */
    public CompletableFuture<Boolean> sendOboli(UUID shipmentId, UUID playerId, String playerName,
                                                String sourceServer, String targetServer, int amount) {
        return supply(c -> {
            try (PreparedStatement s = c.prepareStatement("""
                INSERT INTO network_shipments
                (id,player_uuid,player_name,source_lobby,target_server,item_key,item_amount,item_metadata,state)
                VALUES (?,?,?,?,?,'minecraft:gold_nugget',?,?,'PENDING')
                """)) {
                s.setString(1, shipmentId.toString());
                s.setString(2, playerId.toString());
                s.setString(3, playerName);
                s.setString(4, sourceServer);
                s.setString(5, targetServer);
                s.setInt(6, amount);
                s.setString(7, """
                    {"name":"Totenobolus","lore":["Eine Münze für den letzten Übergang.","Kein gewöhnliches Zahlungsmittel."],"customModelData":730001,"shipmentType":"totenobolus"}""");
                return s.executeUpdate() == 1;
            }
        });
    }

    /**
     * Both SQL texts must bind the shipment id as the first parameter and the token as the second.
     */
    private CompletableFuture<Boolean> update(Reserved reserved, String sql) {
        return supply(c -> {
            try (PreparedStatement s = c.prepareStatement(sql)) {
                s.setString(1, reserved.shipment().id().toString());
                s.setString(2, reserved.token().toString());
                return s.executeUpdate() == 1;
            }
        });
    }

    /**
     * Reads by column position, so each select list must name id, item_key, item_amount and
     * item_metadata in that order.
     */
    private Shipment read(ResultSet r) throws Exception {
        return new Shipment(UUID.fromString(r.getString(1)), r.getString(2), r.getInt(3), r.getString(4));
    }

    private Connection open() throws Exception {
        Class.forName("org.mariadb.jdbc.Driver");
        Properties p = new Properties();
        p.setProperty("user", config.username());
        p.setProperty("password", config.password());
        p.setProperty("useSsl", Boolean.toString(config.useSsl()));
        p.setProperty("connectTimeout", "10000");
        return DriverManager.getConnection("jdbc:mariadb://"+config.host()+":"+config.port()+"/"+config.database(), p);
    }

    private <T> CompletableFuture<T> supply(SqlFunction<T> action) {
        return CompletableFuture.supplyAsync(() -> {
            // Checked exceptions are wrapped in RuntimeException, which completes the returned
            // future exceptionally.
            try (Connection c = open()) { return action.run(c); } catch (Exception e) { throw new RuntimeException(e); }
        }, executor);
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones; work submitted afterwards is
     * rejected by the executor.
     */
    public void close() { executor.shutdownNow(); }
}
