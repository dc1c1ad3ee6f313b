package de.welmevo.story.dialog;

import de.welmevo.story.network.ObjectivePayload;
import de.welmevo.story.party.StoryPartyManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Renews the objective HUD of every story player. The payload is also the client's runtime
 * heartbeat, which lapses after 3000 ms, so it goes out once a second even when the key is blank
 * (a blank key hides the box but keeps the heartbeat).
 */
public final class StoryObjectiveManager {
    /**
     * 20 ticks is one second at the standard 20 ticks per second, a third of the client timeout.
     */
    private static final int INTERVAL_TICKS = 20;

    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % INTERVAL_TICKS != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // Only party members play the story; a player refused at login gets nothing.
            if (!StoryPartyManager.isMember(player)) {
                continue;
            }
            PacketDistributor.sendToPlayer(player, new ObjectivePayload(StoryObjectiveResolver.resolve(player)));
        }
    }

    private StoryObjectiveManager() {
    }
}
