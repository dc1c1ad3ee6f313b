/*
 * Plays two one-time whisper warnings, one at the third fragment and one when the seal opens. Each
 * is recorded as a progress marker on an anchor player so it plays once, and it is heard only by
 * that anchor's party members who have started dialog four.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.party.StoryPartyManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public final class ChurchWhisperEvents {
    private static final String THREE_FRAGMENTS = "CHURCH_THREE_FRAGMENT_WARNING_PLAYED";
    private static final String SEAL_OPEN = "CHURCH_OPEN_SEAL_WARNING_PLAYED";

    public static void onThirdFragment(ServerPlayer player) {
        playOnce(player, THREE_FRAGMENTS, "oeffne_es_nicht");
    }

    /**
     * The anchor is the first online player with the dialog-four-started marker. If there is none,
     * nothing plays and nothing is marked.
     */
    public static void onSealOpen(MinecraftServer server) {
        ServerPlayer anchor = server.getPlayerList().getPlayers().stream()
                .filter(player -> StageThreeProgress.has(player, "DIALOG_04_STARTED"))
                .findFirst()
                .orElse(null);
        if (anchor != null) playOnce(anchor, SEAL_OPEN, "geh_nicht_hinunter");
    }

    private static void playOnce(ServerPlayer anchor, String state, String soundId) {
        // The marker is set before any sound plays, so later calls do nothing even if no party
        // member qualified.
        if (StageThreeProgress.has(anchor, state)) return;
        StageThreeProgress.mark(anchor, state);
        for (ServerPlayer player : StoryPartyManager.members(anchor)) {
            if (!StageThreeProgress.has(player, "DIALOG_04_STARTED")) continue;
            // Ambient category at volume 0.88 and normal pitch, sent only to that player.
            player.playNotifySound(StoryContent.HORROR_WHISPERS.get(soundId).get(), SoundSource.AMBIENT, 0.88f, 1f);
        }
    }

    private ChurchWhisperEvents() {}
}
