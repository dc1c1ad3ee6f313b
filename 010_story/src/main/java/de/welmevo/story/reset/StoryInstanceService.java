/*
 * Prepares the shared story world for a new run, using the first player only to reach the server
 * and its level. Team, side-quest and relief-cache data are cleared, while doors, vault seals, the
 * pursuer, prologue containers, regie state and the church horror instance are reset or restored.
 * Nothing happens when the player has no server.
 */
package de.welmevo.story.reset;

import de.welmevo.story.block.ChurchReliefCacheData;
import de.welmevo.story.block.PrologueContainerReset;
import de.welmevo.story.block.StoryDoorData;
import de.welmevo.story.block.VaultSealData;
import de.welmevo.story.dialog.ChurchHorrorManager;
import de.welmevo.story.dialog.StoryTeamData;
import de.welmevo.story.entity.SanatoriumPursuerManager;
import de.welmevo.story.regie.RegieManager;
import de.welmevo.story.sidequest.SideQuestData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class StoryInstanceService {
    public static void prepare(ServerPlayer firstPlayer) {
        MinecraftServer server = firstPlayer.getServer();
        if (server == null) return;
        // The clearForHydration calls empty the saved data without the generation bump that a full
        // reset performs, so snapshots merged in afterwards are not rejected as older than a
        // reset.
        StoryTeamData.get(firstPlayer.serverLevel()).clearForHydration();
        SideQuestData.get(firstPlayer.serverLevel()).clearForHydration();
        StoryDoorData.get(firstPlayer.serverLevel()).reset(server);
        VaultSealData.get(firstPlayer.serverLevel()).reset(firstPlayer.serverLevel());
        ChurchReliefCacheData.get(firstPlayer.serverLevel()).clearForHydration();
        // These resets take the server, or the overworld derived from it, rather than the player,
        // so they act on the whole server and not on one player's party.
        SanatoriumPursuerManager.reset(server);
        PrologueContainerReset.restore(server.overworld());
        RegieManager.restoreAll(server);
        ChurchHorrorManager.resetInstance(server);
    }

    private StoryInstanceService() {
    }
}
