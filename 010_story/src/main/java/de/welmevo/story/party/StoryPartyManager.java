/*
 * Tracks, per running server, which players form the story party, caps it at four, and decides
 * whether a party arriving from the database may play here. The login and logout handlers keep a
 * join-ordered UUID set for each server and turn away players who don't fit. The login that opens
 * an empty party makes its player the new-session owner, who can claim that role once through
 * consumeNewSession. bindArrival records an expected party by run id, and from then on membership
 * queries and readiness checks are limited to that party. When the party empties on logout, the
 * run is released in StoryDatabase and the per-server state is cleared.
 */
package de.welmevo.story.party;

import de.welmevo.story.database.StoryDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class StoryPartyManager {
    public static final int MAX_PLAYERS = 4;

    /**
     * Join-ordered member UUIDs per server. Entries can belong to players who have gone offline
     * until removeOffline prunes them. Weak keys let a stopped server's state be collected.
     */
    private static final Map<MinecraftServer, LinkedHashSet<UUID>> MEMBERS = new WeakHashMap<>();
    /**
     * Player allowed to run the one-time new-session setup. It is set by the login that opens an
     * empty party and is passed on if that player leaves before claiming it.
     */
    private static final Map<MinecraftServer, UUID> NEW_SESSION_OWNER = new WeakHashMap<>();
    /**
     * Party bound by bindArrival. While it is present, only its members may log in, and only they
     * count in members and in the readiness checks.
     */
    private static final Map<MinecraftServer, ExpectedParty> EXPECTED = new WeakHashMap<>();
    /**
     * Servers whose new session has already been claimed through consumeNewSession.
     */
    private static final Set<MinecraftServer> INITIALIZED_SESSIONS =
            Collections.newSetFromMap(new WeakHashMap<>());

    private record ExpectedParty(UUID runId, Set<UUID> members, long expiresAtMillis) {}

    private StoryPartyManager() {
    }

    /**
     * Stale entries are pruned first so departed players don't hold slots. With four members
     * online, a fifth UUID is disconnected as full, but a listed member reconnecting still passes
     * because contains is checked before size.
     */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        LinkedHashSet<UUID> party = party(player.getServer());
        removeOffline(player.getServer(), party);

        ExpectedParty expected = EXPECTED.get(player.getServer());
        if (expected != null && !expected.members().contains(player.getUUID())) {
            player.connection.disconnect(Component.translatable("message.welmevo_story.party_wrong_instance"));
            return;
        }

        // Captured before the add, so only the login that fills an empty party resets the session
        // flag and becomes owner.
        boolean newSession = party.isEmpty();
        if (!party.contains(player.getUUID()) && party.size() >= MAX_PLAYERS) {
            player.connection.disconnect(Component.translatable("message.welmevo_story.party_full", MAX_PLAYERS));
            return;
        }

        party.add(player.getUUID());
        if (newSession) {
            INITIALIZED_SESSIONS.remove(player.getServer());
            NEW_SESSION_OWNER.put(player.getServer(), player.getUUID());
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }

        LinkedHashSet<UUID> party = MEMBERS.get(player.getServer());
        ExpectedParty expected = EXPECTED.get(player.getServer());
        if (party != null) {
            party.remove(player.getUUID());
        }
        // If the owner leaves before claiming the new session, the role passes to the earliest
        // remaining joiner. For example, with A then B online, A leaving makes B owner. Once the
        // session has been claimed, no one inherits it.
        if (player.getUUID().equals(NEW_SESSION_OWNER.get(player.getServer()))) {
            NEW_SESSION_OWNER.remove(player.getServer());
            if (party != null && !party.isEmpty() && !INITIALIZED_SESSIONS.contains(player.getServer())) {
                NEW_SESSION_OWNER.put(player.getServer(), party.getFirst());
            }
        }
        // An empty party ends the session: the bound run is released in the database and the
        // owner, initialized and expected entries are dropped.
        if (party == null || party.isEmpty()) {
            if (expected != null) {
                StoryDatabase.get().releaseParty(expected.runId());
            }
            NEW_SESSION_OWNER.remove(player.getServer());
            INITIALIZED_SESSIONS.remove(player.getServer());
            EXPECTED.remove(player.getServer());
        }
    }

    /**
     * With no arrival record, the player passes unless a bound party excludes them. A record
     * passes only if it lists one to four members including this player, matches any already bound
     * run id, and includes everyone in the current party set. When it passes, it replaces the
     * bound party.
     */
    public static boolean bindArrival(ServerPlayer player,
                                      Optional<StoryDatabase.PartyArrival> arrival) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }
        if (arrival.isEmpty()) {
            ExpectedParty existing = EXPECTED.get(server);
            return existing == null || existing.members().contains(player.getUUID());
        }

        StoryDatabase.PartyArrival value = arrival.get();
        if (value.members().isEmpty() || value.members().size() > MAX_PLAYERS
                || !value.members().contains(player.getUUID())) {
            return false;
        }

        ExpectedParty existing = EXPECTED.get(server);
        if (existing != null && !existing.runId().equals(value.runId())) {
            return false;
        }

        LinkedHashSet<UUID> online = party(server);
        if (online.stream().anyMatch(uuid -> !value.members().contains(uuid))) {
            return false;
        }

        // Set.copyOf stores an unmodifiable snapshot of the arrival's members.
        EXPECTED.put(server, new ExpectedParty(
                value.runId(), Set.copyOf(value.members()), value.expiresAtMillis()));
        return true;
    }

    /**
     * Without a bound party, this is true whenever the set is non-empty, offline entries included,
     * since it isn't pruned here. A bound party counts as present only before its expiry and with
     * every member online.
     */
    public static boolean allExpectedPresent(MinecraftServer server) {
        ExpectedParty expected = EXPECTED.get(server);
        if (expected == null) {
            return !party(server).isEmpty();
        }
        if (expected.expiresAtMillis() <= System.currentTimeMillis()) {
            return false;
        }
        for (UUID uuid : expected.members()) {
            if (server.getPlayerList().getPlayer(uuid) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unbound, every online member must appear in readyPlayers. Bound, the party must be
     * unexpired, with each expected member ready and present; other online players' readiness is
     * ignored.
     */
    public static boolean allExpectedReady(MinecraftServer server,
                                           Collection<UUID> readyPlayers) {
        ExpectedParty expected = EXPECTED.get(server);
        if (expected == null) {
            LinkedHashSet<UUID> online = party(server);
            removeOffline(server, online);
            return !online.isEmpty() && readyPlayers.containsAll(online);
        }
        return expected.expiresAtMillis() > System.currentTimeMillis()
                && readyPlayers.containsAll(expected.members())
                && allExpectedPresent(server);
    }

    public static int expectedCount(MinecraftServer server) {
        ExpectedParty expected = EXPECTED.get(server);
        // Never below 1 when unbound, so an empty party still reports one expected player.
        return expected == null ? Math.max(1, party(server).size()) : expected.members().size();
    }

    public static Optional<UUID> arrivalRun(MinecraftServer server) {
        ExpectedParty expected = EXPECTED.get(server);
        return expected == null ? Optional.empty() : Optional.of(expected.runId());
    }

    /**
     * Adds source to the party if there is room; with four others online, it returns an empty
     * list. The result keeps join order, skips offline players and, while a party is bound,
     * players outside it. It is unmodifiable.
     */
    public static List<ServerPlayer> members(ServerPlayer source) {
        MinecraftServer server = source.getServer();
        if (server == null) {
            return List.of(source);
        }
        // Join order; during an arrival only the expected members are included.
        LinkedHashSet<UUID> party = party(server);
        removeOffline(server, party);
        ExpectedParty expected = EXPECTED.get(server);
        if (!party.contains(source.getUUID())) {
            if (party.size() >= MAX_PLAYERS) {
                return List.of();
            }
            party.add(source.getUUID());
        }

        List<ServerPlayer> result = new ArrayList<>(party.size());
        for (UUID uuid : party) {
            if (expected != null && !expected.members().contains(uuid)) {
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                result.add(player);
            }
        }
        return List.copyOf(result);
    }

    /**
     * Goes through members, so it can add player to the party as a side effect.
     */
    public static boolean isFirst(ServerPlayer player) {
        List<ServerPlayer> members = members(player);
        return !members.isEmpty() && members.getFirst().getUUID().equals(player.getUUID());
    }

    /**
     * Earliest online joiner, with no filtering by a bound party, unlike isFirst.
     */
    public static Optional<ServerPlayer> first(MinecraftServer server) {
        LinkedHashSet<UUID> party = party(server);
        removeOffline(server, party);
        for (UUID uuid : party) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                return Optional.of(player);
            }
        }
        return Optional.empty();
    }

    /**
     * Checks the unpruned set, which may still hold offline players.
     */
    public static boolean isMember(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        return server != null && party(server).contains(player.getUUID());
    }

    /**
     * Returns true for the owner only the first time. It marks the server initialized, so later
     * calls and the logout handoff stop until the party empties.
     */
    public static boolean consumeNewSession(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null || INITIALIZED_SESSIONS.contains(server)
                || !player.getUUID().equals(NEW_SESSION_OWNER.get(server))) {
            return false;
        }
        NEW_SESSION_OWNER.remove(server);
        INITIALIZED_SESSIONS.add(server);
        return true;
    }

    /**
     * Creates the server's set on first use, so even query methods register the server.
     */
    private static LinkedHashSet<UUID> party(MinecraftServer server) {
        return MEMBERS.computeIfAbsent(server, ignored -> new LinkedHashSet<>());
    }

    private static void removeOffline(MinecraftServer server, LinkedHashSet<UUID> party) {
        party.removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
    }
}
