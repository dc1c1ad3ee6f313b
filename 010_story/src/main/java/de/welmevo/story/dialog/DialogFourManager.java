/*
 * Plays dialog four as a voice track with timed subtitles. Starting checks progress, plays the
 * sound, marks the start, records a Scene and saves. The server tick steps each Scene by real
 * elapsed time, sends each subtitle line when its start time arrives, and at the end of the audio
 * marks the dialog complete, shows a new-objective title and saves. Skip ends a Scene early and
 * still completes it. Reset stops it and clears the markers.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.DialogSubtitlePayload;
import de.welmevo.story.party.StoryPartyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DialogFourManager {
    /**
     * Length of the voice track, 1322 ticks, about 66 seconds at 20 ticks per second.
     */
    private static final int AUDIO_LENGTH_TICKS = 1_322;
    /**
     * Start tick of each subtitle line. Entry n shows the key with line number n+1.
     */
    private static final int[] SUBTITLE_TICKS = {0,48,94,142,208,280,337,380,453,508,609,682,745,802,869,936,1031,1087,1130,1190};
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();

    public static boolean trigger(ServerPlayer player) { return start(player, false); }
    public static boolean triggerOnlineTeam(ServerPlayer source) {
        // No one starts while SanatoriumCaptureData reports a captive for the source.
        if (SanatoriumCaptureData.hasCaptive(source)) return false;
        boolean started = false;
        for (ServerPlayer player : StoryPartyManager.members(source)) {
            // Only party members in the same level as the source start the dialog.
            if (player.serverLevel() != source.serverLevel()) continue;
            // OR-assignment makes the result true if at least one member started.
            started |= start(player, false);
        }
        return started;
    }
    /**
     * Clears the markers, then starts with force set, which skips the progress checks.
     */
    public static boolean test(ServerPlayer player) { reset(player); return start(player, true); }

    private static boolean start(ServerPlayer player, boolean force) {
        if (ACTIVE.containsKey(player.getUUID())) return false;
        // Unless forced, this needs patient scene three and no dialog-four-complete marker.
        if (!force && (!StageThreeProgress.has(player, "PATIENT_SCENE_03") || StageThreeProgress.has(player, "DIALOG_04_COMPLETE"))) return false;
        player.playNotifySound(StoryContent.DIALOG_FOUR.get(), SoundSource.VOICE, 1f, 1f);
        StageThreeProgress.mark(player, "DIALOG_04_STARTED");
        ACTIVE.put(player.getUUID(), new Scene(player));
        StoryStatePersistence.save(player);
        return true;
    }

    public static boolean skip(ServerPlayer player) {
        // Skipping stops the sound but still calls finish, so the dialog counts as completed.
        Scene scene = ACTIVE.remove(player.getUUID()); if (scene == null) return false;
        stopAudio(player);
        finish(player); return true;
    }
    public static void reset(ServerPlayer player) {
        if (ACTIVE.remove(player.getUUID()) != null) stopAudio(player);
        StageThreeProgress.clear(player, "DIALOG_04_STARTED");
        StageThreeProgress.clear(player, "DIALOG_04_COMPLETE");
        StageThreeProgress.clear(player, "DIALOG_04_TEAM_COMPLETE");
        StageThreeProgress.clear(player, "LECTERN_OBJECTIVE");
        player.connection.send(new DialogSubtitlePayload("", 0));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Scene> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            Scene scene = iterator.next();
            // A removed player's scene is dropped without finish, so no completion is marked.
            if (scene.player.isRemoved()) { iterator.remove(); continue; }
            // Elapsed wall-clock time in 50 ms units, so subtitles follow the audio even when the
            // server lags. For example, 2.4 s gives tick 48, which selects line index 1.
            int tick = (int)((System.nanoTime() - scene.startedAtNanos) / 50_000_000L);
            int current = -1;
            // Ends as the last index whose start is at or before tick, or -1 before the first.
            for (int index = 0; index < SUBTITLE_TICKS.length && tick >= SUBTITLE_TICKS[index]; index++) current = index;
            // If several starts passed in one step, only the latest line is shown and the lines
            // between are skipped.
            if (current >= scene.nextSubtitle) { showSubtitle(scene.player, current); scene.nextSubtitle = current + 1; }
            // Removal goes through the iterator because the map is being walked.
            if (tick >= AUDIO_LENGTH_TICKS) { finish(scene.player); iterator.remove(); }
        }
    }

    private static void showSubtitle(ServerPlayer player, int index) {
        // The line lasts until the next start, or the audio end for the last line. For index 0,
        // end 48 gives stay max(30, 42) = 42, and 48 is sent.
        int end = index + 1 < SUBTITLE_TICKS.length ? SUBTITLE_TICKS[index + 1] : AUDIO_LENGTH_TICKS;
        int stay = Math.max(30, end - SUBTITLE_TICKS[index] - 6);
        player.connection.send(new DialogSubtitlePayload("subtitle.welmevo_story.dialog4.line." + (index + 1), stay + 6));
    }

    private static void finish(ServerPlayer player) {
        player.connection.send(new DialogSubtitlePayload("", 0));
        StageThreeProgress.mark(player, "DIALOG_04_COMPLETE");
        StageThreeProgress.mark(player, "DIALOG_04_TEAM_COMPLETE");
        StageThreeProgress.mark(player, "LECTERN_OBJECTIVE");
        // Title fade-in 10, stay 90 and fade-out 20 ticks, set before the title texts.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 90, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("title.welmevo_story.lectern_objective")));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("title.welmevo_story.new_objective").withStyle(ChatFormatting.GOLD)));
        StoryStatePersistence.save(player);
    }

    private static void stopAudio(ServerPlayer player) {
        player.connection.send(new DialogSubtitlePayload("", 0));
        player.connection.send(new ClientboundClearTitlesPacket(true));
        player.connection.send(new ClientboundStopSoundPacket(ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog4"), SoundSource.VOICE));
    }

    private static final class Scene {
        private final ServerPlayer player;
        private final long startedAtNanos = System.nanoTime();
        private int nextSubtitle;
        private Scene(ServerPlayer player) { this.player = player; }
    }

    private DialogFourManager() {}
}
