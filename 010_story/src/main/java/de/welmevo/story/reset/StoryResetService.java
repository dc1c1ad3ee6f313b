/*
 * Resets the story for a whole party in one pass and then commits the reset to the database for
 * each member. Personal dialog, horror and document state is cleared per member. Shared world data
 * such as team flags, doors, seals, side quests, pursuers, containers and regie state is reset
 * once. All of this runs between StoryStatePersistence.beginReset and endReset, and the returned
 * future combines the per-member database commits into a single success flag.
 */
package de.welmevo.story.reset;

import de.welmevo.story.block.ChurchReliefCacheData;
import de.welmevo.story.block.PrologueContainerReset;
import de.welmevo.story.block.StoryDoorData;
import de.welmevo.story.block.VaultSealData;
import de.welmevo.story.config.StoryRuntimeConfig;
import de.welmevo.story.database.StoryDatabase;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.dialog.ApparitionManager;
import de.welmevo.story.dialog.ChurchFailureBellManager;
import de.welmevo.story.dialog.ChurchHorrorManager;
import de.welmevo.story.dialog.ChurchServiceProgress;
import de.welmevo.story.dialog.DialogFourManager;
import de.welmevo.story.dialog.DialogOneManager;
import de.welmevo.story.dialog.DialogThreeManager;
import de.welmevo.story.dialog.DialogZeroManager;
import de.welmevo.story.dialog.EntranceHallScreamManager;
import de.welmevo.story.dialog.HorrorDirectorManager;
import de.welmevo.story.dialog.RoadHorrorManager;
import de.welmevo.story.dialog.SanatoriumCaptureData;
import de.welmevo.story.dialog.StoryDocumentCollection;
import de.welmevo.story.dialog.StoryPlayerData;
import de.welmevo.story.dialog.StorySpawnManager;
import de.welmevo.story.dialog.StoryTeamData;
import de.welmevo.story.entity.SanatoriumPursuerManager;
import de.welmevo.story.party.StoryPartyManager;
import de.welmevo.story.regie.RegieManager;
import de.welmevo.story.sidequest.SideQuestData;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class StoryResetService {
    /**
     * Resets the complete story progress for the supplied player's party.
     *
     * <p>The reset covers all personal dialog and horror states, document progress, team flags,
     * doors, vault seals, side quests and the party spawn. The returned future reports whether
     * every database commit succeeded.</p>
     */
    public static CompletableFuture<Boolean> resetAll(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // Without a server nothing is reset, and the caller receives an already completed false.
        if (server == null) return CompletableFuture.completedFuture(false);

        List<ServerPlayer> party = StoryPartyManager.members(player);
        // A player who is in no party is treated as a party of one, so the loop, the spawn reset
        // and the commits all still cover the caller.
        if (party.isEmpty()) party = List.of(player);

        // beginReset is always paired with the endReset in the finally block, so a failing reset
        // step still ends the reset before the exception propagates; in that case no future is
        // returned.
        StoryStatePersistence.beginReset(player);
        CompletableFuture<Boolean> databaseReset;
        try {
            for (ServerPlayer member : party) {
                resetPersonalState(member);
                // Runs the prologue reward reset as a server-sourced command with suppressed
                // output, once per member by profile name.
                server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack().withSuppressedOutput(),
                        "hcoins prologrewardreset " + member.getGameProfile().getName());
            }
            // The shared data is reset once, through the caller's level; SideQuestData.get
            // resolves to the overworld whichever level is passed.
            StoryTeamData.get(player.serverLevel()).reset();
            StoryDoorData.get(player.serverLevel()).reset(server);
            VaultSealData.get(player.serverLevel()).reset(player.serverLevel());
            ChurchReliefCacheData.get(player.serverLevel()).reset();
            // resetAll advances the side-quest reset generation, so snapshots written before this
            // reset are ignored by a later merge.
            SideQuestData.get(player.serverLevel()).resetAll();
            SanatoriumPursuerManager.reset(server);
            SanatoriumCaptureData.resetRuntime(server);
            PrologueContainerReset.restore(server.overworld());
            RegieManager.restoreAll(server);
            StorySpawnManager.resetPartyToWorldSpawn(party);
            // Each member gets its own commit, which receives the session from
            // StoryStatePersistence while the reset is still open.
            List<java.util.concurrent.CompletableFuture<Boolean>> commits = party.stream()
                    .map(member -> StoryDatabase.get().completeReset(
                            member.getUUID(),
                            member.getGameProfile().getName(),
                            StoryStatePersistence.session(member)))
                    .toList();
            // allOf waits for every commit, and the join calls then read finished results. The
            // value is true only if every commit returned true, for example false when one of
            // three commits returns false. If any commit completes exceptionally, allOf does too,
            // so the returned future fails instead of yielding false.
            databaseReset = java.util.concurrent.CompletableFuture.allOf(
                    commits.toArray(java.util.concurrent.CompletableFuture[]::new)
            ).thenApply(ignored -> commits.stream().allMatch(java.util.concurrent.CompletableFuture::join));
        } finally {
            StoryStatePersistence.endReset(player);
        }
        // The waiting team is rebuilt only after endReset and only when the login dialog is
        // enabled.
        if (StoryRuntimeConfig.loginDialogEnabled()) DialogZeroManager.rebuildWaitingTeam(party);
        return databaseReset;
    }

    /**
     * Clears each per-player dialog, church, horror, player-data and document state for a single
     * member; it is called once for every party member.
     */
    private static void resetPersonalState(ServerPlayer player) {
        DialogZeroManager.reset(player);
        DialogOneManager.reset(player);
        DialogThreeManager.reset(player);
        DialogFourManager.reset(player);
        EntranceHallScreamManager.reset(player);
        ApparitionManager.reset(player);
        ChurchServiceProgress.reset(player);
        ChurchFailureBellManager.reset(player);
        StoryPlayerData.resetAll(player);
        ChurchHorrorManager.reset(player);
        RoadHorrorManager.reset(player);
        HorrorDirectorManager.resetProgress(player);
        StoryDocumentCollection.reset(player);
    }

    private StoryResetService() {
    }
}
