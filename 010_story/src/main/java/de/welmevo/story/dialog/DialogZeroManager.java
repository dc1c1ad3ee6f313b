/*
 * Runs the Dialog 0 intro cutscene. Players are queued in PENDING on login and held in place
 * during a shared ready countdown. Each then gets a Scene in ACTIVE, in which an invisible
 * armor-stand camera flies between two stored camera points while voice audio and timed subtitles
 * play. onServerTick drives it all: it keeps the bound old-man NPC parked out of view except while
 * a scene uses it, advances the countdown through PartyStartCountdown, launches the waiting team
 * and steps every active scene until it ends or its player is removed. Before a player is switched
 * to spectator, their mode and pose are written to persistent data, so recoverInterrupted can undo
 * a scene that was cut off, while restore and finish undo one that ends in play.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryDatabase;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.DialogSubtitlePayload;
import de.welmevo.story.network.DialogZeroStartMenuPayload;
import de.welmevo.story.party.StoryPartyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DialogZeroManager {
    /**
     * Entity tag marking the Dialog 0 old-man NPC. bindOldMan strips it from every other entity,
     * and the tick loop re-binds the first tagged entity it finds when none is bound.
     */
    public static final String OLD_MAN_TAG = "welmevo_dialog0_old_man";
    /**
     * Player tag meaning Dialog 0 is done. It is set by finish and for late joiners, cleared by
     * reset, and checked together with StoryPlayerData.isComplete.
     */
    public static final String COMPLETE_TAG = "welmevo_dialog0_complete";
    /**
     * Scene length in ticks. The elapsed tick is capped at this value and the scene finishes once
     * it is reached, so the last cue at 2356 runs for 55 ticks.
     */
    private static final int AUDIO_LENGTH_TICKS = 2411;
    /**
     * The camera reaches the end point at this tick and holds there for the remaining 311 ticks of
     * the scene.
     */
    private static final int CAMERA_TRAVEL_TICKS = 2100;
    /**
     * Keys in the NPC's own persistent data: whether a home was recorded, its coordinates, and
     * whether the NPC is currently hidden.
     */
    private static final String OLD_MAN_HOME_SET = "haverfieldDialog0OldManHomeSet";
    private static final String OLD_MAN_HOME_X = "haverfieldDialog0OldManHomeX";
    private static final String OLD_MAN_HOME_Y = "haverfieldDialog0OldManHomeY";
    private static final String OLD_MAN_HOME_Z = "haverfieldDialog0OldManHomeZ";
    private static final String OLD_MAN_HIDDEN = "haverfieldDialog0OldManHidden";
    /**
     * Keys in the player's persistent data holding the pre-scene game mode and pose. They are
     * written before the switch to spectator so an interrupted scene can be undone.
     */
    private static final String RECOVERY_ACTIVE = "haverfieldDialog0RecoveryActive";
    private static final String RECOVERY_GAME_MODE = "haverfieldDialog0RecoveryGameMode";
    private static final String RECOVERY_X = "haverfieldDialog0RecoveryX";
    private static final String RECOVERY_Y = "haverfieldDialog0RecoveryY";
    private static final String RECOVERY_Z = "haverfieldDialog0RecoveryZ";
    private static final String RECOVERY_YAW = "haverfieldDialog0RecoveryYaw";
    private static final String RECOVERY_PITCH = "haverfieldDialog0RecoveryPitch";

    // Subtitle cue start ticks and their line keys, in playback order.
    private static final int[] CUE_TICKS = {11, 108, 197, 266, 345, 419, 481, 610, 760, 863, 935, 1017, 1094, 1167, 1212, 1294, 1362, 1436, 1542, 1629, 1768, 1854, 1924, 2006, 2075, 2159, 2270, 2356};
    /**
     * Parallel to CUE_TICKS: index i pairs a start tick with a translation key suffix. Both arrays
     * must keep the same length because showSubtitle indexes them together.
     */
    private static final String[] CUE_KEYS = {"1", "2", "2b", "3", "4", "4b", "5", "6", "7", "8", "8b", "9", "10", "10b", "11", "11b", "12", "13", "14", "15", "16", "17", "18", "18b", "19", "20", "21", "21b"};

    /**
     * Players waiting for the shared start, keyed by UUID, with the pose they are frozen to during
     * the countdown. Insertion order is the order in which launchWaitingTeam starts them.
     */
    private static final Map<UUID, PendingStart> PENDING = new LinkedHashMap<>();
    /**
     * Countdown length in ticks, which the start menu shows as 3 seconds.
     */
    private static final int READY_COUNTDOWN_TICKS = 60;
    /**
     * Server tick at which the waiting team launches. Long.MAX_VALUE means no countdown is
     * running.
     */
    private static long startDeadlineTick = Long.MAX_VALUE;
    /**
     * Running cutscenes keyed by player UUID. A player has at most one, because start refuses a
     * player already present.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();

    /**
     * Pose a waiting player is teleported back to on each tick while the countdown runs.
     */
    private record PendingStart(Vec3 origin, float yaw, float pitch, int attempts) { }

    private DialogZeroManager() { }

    /**
     * Queues the player for the shared Dialog 0 start, or marks a late joiner complete when the
     * party's first player already started or finished it.
     */
    public static void onLogin(ServerPlayer player) {
        // Players already done are never queued again.
        if (player.getTags().contains(COMPLETE_TAG) || StoryPlayerData.isComplete(player)) return;
        // A repeated login while queued or watching changes nothing.
        if (PENDING.containsKey(player.getUUID()) || ACTIVE.containsKey(player.getUUID())) return;
        // The party's first player is the reference. Without a party the joining player is its own
        // reference, which skips the late-joiner branch.
        ServerPlayer station = StoryPartyManager.first(player.getServer()).orElse(player);
        if (station != player && (ACTIVE.containsKey(station.getUUID())
                || station.getTags().contains(COMPLETE_TAG)
                || StoryPlayerData.isComplete(station))) {
            player.addTag(COMPLETE_TAG);
            player.sendSystemMessage(Component.translatable("title.welmevo_story.station_objective").withStyle(ChatFormatting.GOLD));
            return;
        }
        // Queue with the current pose. captureCountdownOrigins overwrites it once the countdown
        // actually starts.
        PENDING.put(player.getUUID(), new PendingStart(
                player.position(),
                player.getYRot(),
                player.getXRot(),
                0));
        // The countdown starts here only when none is running and every expected party member is
        // queued, so the last arrival starts it within this call.
        if (startDeadlineTick == Long.MAX_VALUE
                && StoryPartyManager.allExpectedReady(player.getServer(), PENDING.keySet())) {
            captureCountdownOrigins(player.getServer());
            startDeadlineTick = player.getServer().getTickCount() + READY_COUNTDOWN_TICKS;
        }
        updateStartMenus(player.getServer());
    }

    /**
     * Manual run: drops the player from the queue and starts at once, bypassing the completion
     * check and reporting missing camera points in chat.
     */
    public static boolean test(ServerPlayer player) {
        PENDING.remove(player.getUUID());
        return start(player, true);
    }

    public static boolean startWaitingTeam(ServerPlayer player) {
        return false;
    }

    public static boolean hasWaitingOrActiveRun() {
        return !PENDING.isEmpty() || !ACTIVE.isEmpty();
    }

    /**
     * Ends the player's running scene early. The skipped flag stops the voice sound, and the
     * player is still marked complete. Returns false when no scene runs.
     */
    public static boolean skip(ServerPlayer player) {
        Scene scene = ACTIVE.remove(player.getUUID());
        if (scene == null) return false;
        finish(scene, true);
        return true;
    }

    /** Clears the player's Dialog 0 state so the dialog can run again. */
    public static void reset(ServerPlayer player) {
        // The scene is removed first, so isActiveOldMan below sees only other players' scenes and
        // an NPC shared with them stays out.
        Scene scene = ACTIVE.remove(player.getUUID());
        if (scene != null) {
            restore(scene, true);
            if (scene.oldMan != null && !isActiveOldMan(scene.oldMan)) hideOldMan(scene.oldMan);
        }
        // The menu, the tag and the queue entry are cleared even when no scene was running, so
        // reset also clears a player who is only queued.
        closeStartMenu(player);
        player.removeTag(COMPLETE_TAG);
        PENDING.remove(player.getUUID());
    }

    /** Rebuilds the shared Dialog 0 gate from the given waiting party. */
    public static void rebuildWaitingTeam(List<ServerPlayer> party) {
        if (party.isEmpty()) return;
        MinecraftServer server = party.getFirst().getServer();
        if (server == null) return;
        // The whole queue and countdown are dropped first so onLogin re-adds each member from
        // scratch. Otherwise its containsKey guard would skip them.
        closeStartMenus(server);
        PENDING.clear();
        startDeadlineTick = Long.MAX_VALUE;
        for (ServerPlayer player : party) onLogin(player);
    }

    /**
     * Shared by manual tests and team launch. It returns false without side effects when the
     * player is already watching, already complete (unless manualTest), or when either camera
     * point is missing or belongs to another dimension.
     */
    private static boolean start(ServerPlayer player, boolean manualTest) {
        if (ACTIVE.containsKey(player.getUUID())) return false;
        if (!manualTest && (player.getTags().contains(COMPLETE_TAG) || StoryPlayerData.isComplete(player))) return false;

        DialogOneCameraData data = DialogOneCameraData.get(player.serverLevel());
        DialogOneCameraData.CameraPoint start = valid(player, data.get("dialog0_start").orElse(null));
        DialogOneCameraData.CameraPoint end = valid(player, data.get("dialog0_ende").orElse(null));
        if (start == null || end == null) {
            if (manualTest) player.sendSystemMessage(Component.literal("Für Dialog 0 fehlen Kamera start und/oder ende.").withStyle(ChatFormatting.RED));
            return false;
        }

        Vec3 origin = player.position();
        float originYaw = player.getYRot();
        float originPitch = player.getXRot();
        // Mode and pose are captured before anything changes so that restore can put them back.
        GameType mode = player.gameMode.getGameModeForPlayer();
        Entity oldMan = findOldMan(player);
        // showOldMan brings the NPC out of its parked state for the scene.
        if (oldMan != null) showOldMan(oldMan);
        // The spawn y is offset by 1.62. move, a few lines down, re-places the stand using its own
        // eye height, and that decides the final position.
        ArmorStand camera = new ArmorStand(player.serverLevel(), start.position().x, start.position().y - 1.62, start.position().z);
        // Invisible, invulnerable, gravity-free and silent, so the stand serves only as a
        // viewpoint and cannot fall or be damaged during the flight.
        camera.setInvisible(true);
        camera.setInvulnerable(true);
        camera.setNoGravity(true);
        camera.setSilent(true);
        move(camera, start.position(), start.yaw(), start.pitch());
        // When an NPC is present, the first view turns toward a point at 90% of its eye height,
        // overriding the start point's yaw and pitch.
        if (oldMan != null) faceCamera(camera, oldMan.position().add(0.0, oldMan.getEyeHeight() * 0.9, 0.0));
        player.serverLevel().addFreshEntity(camera);
        // Recovery data is written before the switch to spectator, so a scene interrupted after
        // this point can still be undone by recoverInterrupted.
        rememberRecovery(player, mode, origin, originYaw, originPitch);
        player.setGameMode(GameType.SPECTATOR);
        player.setCamera(camera);
        // onServerTick calls follow again on every step of the scene.
        CutsceneCameraSync.follow(player, camera);
        player.playNotifySound(StoryContent.DIALOG_ZERO_INTRO.get(), SoundSource.VOICE, 1.0F, 1.0F);
        // Scene records startedAtNanos on construction, which is the zero point for all cue and
        // camera timing.
        ACTIVE.put(player.getUUID(), new Scene(player, camera, origin, originYaw, originPitch, mode, start, end, oldMan));
        StoryStatePersistence.save(player);
        return true;
    }

    /**
     * Runs each server tick in a fixed order: NPC binding upkeep, periodic parking of stray
     * old-man NPCs, freezing queued players, countdown advance and launch, then stepping every
     * active scene.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        DialogNpcData npcData = DialogNpcData.get(event.getServer());
        Entity boundOldMan = npcData.findDialogZeroOldMan(event.getServer());
        // An entity carrying the Elias tag is never a valid Dialog 0 NPC. Its tag, home and hidden
        // state are stripped and the binding is dropped.
        if (boundOldMan != null && boundOldMan.getTags().contains("welmevo_dialog1_elias")) {
            boundOldMan.removeTag(OLD_MAN_TAG);
            clearForeignOldManState(boundOldMan);
            npcData.clearDialogZeroOldMan();
            boundOldMan = null;
        }
        // Re-binding scans every level, so it runs only every 20 ticks and takes the first tagged
        // entity found.
        if (boundOldMan == null && event.getServer().getTickCount() % 20 == 0) {
            boundOldMan = findTaggedOldMan(event.getServer());
            if (boundOldMan != null) npcData.bindDialogZeroOldMan(boundOldMan);
        }
        Entity oldManToHide = boundOldMan;
        // The bound NPC is left alone while any scene uses it. Otherwise it is re-tagged and
        // parked, but only when needsParking reports a difference, so an already parked NPC is not
        // parked again each tick.
        if (oldManToHide != null && ACTIVE.values().stream().noneMatch(scene -> scene.oldMan != null
                && scene.oldMan.getUUID().equals(oldManToHide.getUUID()))) {
            if (needsParking(oldManToHide)) {
                oldManToHide.addTag(OLD_MAN_TAG);
                hideOldMan(oldManToHide);
            }
        }
        // Every 20 ticks all levels are swept. Elias-tagged entities lose any Dialog 0 state.
        // Every other entity with a recorded home or the old-man name is parked at its own home,
        // except the bound one and those in active scenes.
        if (event.getServer().getTickCount() % 20 == 0) {
            UUID boundId = oldManToHide == null ? null : oldManToHide.getUUID();
            for (ServerLevel level : event.getServer().getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    if (entity.getTags().contains("welmevo_dialog1_elias")) {
                        entity.removeTag(OLD_MAN_TAG);
                        clearForeignOldManState(entity);
                        continue;
                    }
                    if ((boundId != null && boundId.equals(entity.getUUID()))
                            || isActiveOldMan(entity)) continue;
                    CompoundTag data = entity.getPersistentData();
                    if (data.getBoolean(OLD_MAN_HOME_SET) || isNamedOldMan(entity)) {
                        parkAtOwnHome(entity);
                    }
                }
            }
        }
        // Queued players who went offline or finished are dropped. While a countdown runs, the
        // rest are pinned to their captured pose with motion and fall distance cleared.
        var pendingIterator = PENDING.entrySet().iterator();
        while (pendingIterator.hasNext()) {
            var itemPending = pendingIterator.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(itemPending.getKey());
            if (player != null
                    && !player.getTags().contains(COMPLETE_TAG)
                    && !StoryPlayerData.isComplete(player)) {
                PendingStart pending = itemPending.getValue();
                if (startDeadlineTick != Long.MAX_VALUE) {
                    player.setDeltaMovement(Vec3.ZERO);
                    player.fallDistance = 0;
                    player.connection.teleport(pending.origin.x, pending.origin.y, pending.origin.z, pending.yaw, pending.pitch);
                }
            } else {
                pendingIterator.remove();
            }
        }

        // An empty queue closes every menu and cancels any countdown.
        if (PENDING.isEmpty()) {
            closeStartMenus(event.getServer());
            clearStartLobby();
        } else {
            // advance returns the next deadline and flags for cancel, start and launch. Menus are
            // refreshed on cancel and on start, and at start the origins are recaptured so players
            // are frozen where they stood when the countdown began.
            boolean ready = StoryPartyManager.allExpectedReady(event.getServer(), PENDING.keySet());
            PartyStartCountdown.Transition transition = PartyStartCountdown.advance(
                    startDeadlineTick, ready, event.getServer().getTickCount(), READY_COUNTDOWN_TICKS);
            startDeadlineTick = transition.deadline();
            if (transition.cancelled()) {
                updateStartMenus(event.getServer());
            } else if (transition.started()) {
                captureCountdownOrigins(event.getServer());
                updateStartMenus(event.getServer());
            }
            if (transition.launch()) launchWaitingTeam(event.getServer());
        }
        // A scene whose player was removed has the player restored and is dropped without being
        // marked complete.
        Iterator<Scene> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            Scene scene = iterator.next();
            if (scene.player.isRemoved()) {
                restore(scene, true);
                if (scene.oldMan != null && !isUsedByOtherScene(scene.oldMan, scene)) hideOldMan(scene.oldMan);
                iterator.remove();
                continue;
            }
            // Elapsed ticks come from System.nanoTime at 50 ms per tick rather than the server
            // tick count, so server lag does not stretch the scene. The value is capped at
            // AUDIO_LENGTH_TICKS.
            int tick = (int) Math.min(AUDIO_LENGTH_TICKS, (System.nanoTime() - scene.startedAtNanos) / 50_000_000L);
            // Clamped, so the camera holds at the end point from tick 2100 until the scene ends.
            double progress = Mth.clamp(tick / (double) CAMERA_TRAVEL_TICKS, 0.0, 1.0);
            // Smoothstep easing: at tick 525 the raw 0.25 becomes 0.25*0.25*(3-0.5)=0.15625, while
            // at tick 1050 the raw 0.5 stays 0.5.
            progress = progress * progress * (3.0 - 2.0 * progress);
            Vec3 position = scene.start.position().lerp(scene.end.position(), progress);
            // rotLerp wraps yaw so it turns the shorter way around, while pitch is interpolated
            // linearly.
            float yaw = Mth.rotLerp((float) progress, scene.start.yaw(), scene.end.yaw());
            float pitch = Mth.lerp((float) progress, scene.start.pitch(), scene.end.pitch());
            move(scene.camera, position, yaw, pitch);
            // With an NPC present, the camera's view is turned toward it, overriding the
            // interpolated yaw and pitch, and the NPC turns to face the camera's eye point.
            if (scene.oldMan != null) {
                faceCamera(scene.camera, scene.oldMan.position().add(0.0, scene.oldMan.getEyeHeight() * 0.9, 0.0));
                faceNpc(scene.oldMan, position);
            }
            CutsceneCameraSync.follow(scene.player, scene.camera);

            // cueIndex is the last cue whose start tick has passed, or -1 before tick 11. At tick
            // 200 it is 2, covering ticks 11, 108 and 197.
            int cueIndex = -1;
            for (int i = 0; i < CUE_TICKS.length && tick >= CUE_TICKS[i]; i++) cueIndex = i;
            // Only the newest due cue is sent, so if a step jumps past several cues the skipped
            // ones are never shown. nextCue stops the same cue from being sent twice.
            if (cueIndex >= scene.nextCue) {
                showSubtitle(scene.player, cueIndex);
                scene.nextCue = cueIndex + 1;
            }
            // At the capped end tick the scene completes normally, without stopping the sound.
            if (tick >= AUDIO_LENGTH_TICKS) {
                finish(scene, false);
                iterator.remove();
            }
        }
    }

    /**
     * Shows a subtitle until the next cue starts, or until the audio ends for the last cue. The
     * duration is the gap minus 7 with a floor of 25, and 7 is added back when sent: cue 0 gives
     * 108-11-7=90, sent as 97, and the last cue gives 2411-2356-7=48, sent as 55.
     */
    private static void showSubtitle(ServerPlayer player, int index) {
        int end = index + 1 < CUE_TICKS.length ? CUE_TICKS[index + 1] : AUDIO_LENGTH_TICKS;
        int duration = Math.max(25, end - CUE_TICKS[index] - 7);
        player.connection.send(new DialogSubtitlePayload("subtitle.welmevo_story.dialog0.line." + CUE_KEYS[index], duration + 7));
    }

    /**
     * Called when the countdown reaches its launch point. If the party is no longer complete, it
     * stops the countdown and leaves the players waiting.
     */
    private static void launchWaitingTeam(MinecraftServer server) {
        if (!StoryPartyManager.allExpectedReady(server, PENDING.keySet())) {
            startDeadlineTick = Long.MAX_VALUE;
            updateStartMenus(server);
            return;
        }
        // Final admission check: every pending player must be online and able to start,
        // otherwise the countdown restarts.
        List<ServerPlayer> players = PENDING.keySet().stream().map(uuid -> server.getPlayerList().getPlayer(uuid))
                .filter(Objects::nonNull).toList();
        // An offline pending player makes the filtered list shorter than the queue, which also
        // counts as not ready.
        if (players.size() != PENDING.size()
                || players.stream().anyMatch(player -> !canStart(player))) {
            startDeadlineTick = server.getTickCount() + READY_COUNTDOWN_TICKS;
            updateStartMenus(server);
            return;
        }
        // Menus close and the countdown ends before any scene begins. When a party run exists, it
        // is recorded as started in the database.
        closeStartMenus(server);
        startDeadlineTick = Long.MAX_VALUE;
        StoryPartyManager.arrivalRun(server).ifPresent(runId -> StoryDatabase.get().markPartyStarted(runId));
        // Every entry is removed even when start fails for that player, so the queue is empty
        // afterwards.
        var iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            var item = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(item.getKey());
            if (player != null) start(player, false);
            iterator.remove();
        }
    }

    /**
     * Side-effect-free copy of start's checks for an automatic run, used for the final admission
     * check.
     */
    private static boolean canStart(ServerPlayer player) {
        if (ACTIVE.containsKey(player.getUUID())
                || player.getTags().contains(COMPLETE_TAG)
                || StoryPlayerData.isComplete(player)) return false;
        DialogOneCameraData data = DialogOneCameraData.get(player.serverLevel());
        return valid(player, data.get("dialog0_start").orElse(null)) != null
                && valid(player, data.get("dialog0_ende").orElse(null)) != null;
    }

    /**
     * Replaces each queued pose with the player's current one. Offline players keep their old
     * entry, and attempts carries over unchanged.
     */
    private static void captureCountdownOrigins(MinecraftServer server) {
        PENDING.replaceAll((uuid, pending) -> {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            return player == null ? pending
                    : new PendingStart(player.position(), player.getYRot(), player.getXRot(), pending.attempts());
        });
    }

    /**
     * Sends the open menu, with countdown seconds and expected party size, to queued players and a
     * close message to everyone else. Remaining seconds round up: 60 ticks left gives
     * (60+19)/20=3, 40 gives 2, 1 gives 1 and a passed deadline gives 0.
     */
    private static void updateStartMenus(MinecraftServer server) {
        int online = (int) PENDING.keySet().stream()
                .filter(uuid -> server.getPlayerList().getPlayer(uuid) != null)
                .count();
        // Without a running countdown the menu gets a waiting signal instead of remaining seconds.
        int seconds = startDeadlineTick == Long.MAX_VALUE
                ? PartyStartCountdown.waitingSignal(online)
                : (int) Math.max(0L, (startDeadlineTick - server.getTickCount() + 19L) / 20L);
        int expected = StoryPartyManager.expectedCount(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!PENDING.containsKey(player.getUUID())) {
                closeStartMenu(player);
                continue;
            }
            player.connection.send(new DialogZeroStartMenuPayload(true, seconds, expected));
        }
    }

    private static void closeStartMenus(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) closeStartMenu(player);
    }

    private static void closeStartMenu(ServerPlayer player) {
        player.connection.send(new DialogZeroStartMenuPayload(false, 0, 0));
    }

    private static void clearStartLobby() {
        startDeadlineTick = Long.MAX_VALUE;
    }

    /**
     * Restores the player, hides the NPC unless another scene still uses it, marks the player
     * complete and shows the new objective as a title and a chat line. Title timing is 10 ticks
     * fade-in, 100 stay and 20 fade-out.
     */
    private static void finish(Scene scene, boolean skipped) {
        restore(scene, skipped);
        if (scene.oldMan != null && !isUsedByOtherScene(scene.oldMan, scene)) hideOldMan(scene.oldMan);
        scene.player.addTag(COMPLETE_TAG);
        scene.player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 100, 20));
        scene.player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("title.welmevo_story.station_objective")));
        scene.player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("title.welmevo_story.new_objective").withStyle(ChatFormatting.GOLD)));
        scene.player.sendSystemMessage(Component.translatable("title.welmevo_story.station_objective").withStyle(ChatFormatting.GOLD));
        StoryStatePersistence.save(scene.player);
    }

    /**
     * Undoes start step by step: clears the subtitle, returns the view, restores mode and pose,
     * clears titles, stops the voice only when skipped is set, removes the camera stand and
     * deletes the recovery data. It does not save state itself.
     */
    private static void restore(Scene scene, boolean skipped) {
        scene.player.connection.send(new DialogSubtitlePayload("", 0));
        scene.player.setCamera(scene.player);
        CutsceneCameraSync.release(scene.player);
        scene.player.setGameMode(scene.mode);
        scene.player.connection.teleport(scene.origin.x, scene.origin.y, scene.origin.z, scene.originYaw, scene.originPitch);
        scene.player.connection.send(new ClientboundClearTitlesPacket(true));
        if (skipped) scene.player.connection.send(new ClientboundStopSoundPacket(ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog0_intro"), SoundSource.VOICE));
        scene.camera.discard();
        clearRecovery(scene.player);
    }

    /**
     * Treats eyePosition as where the view should be and puts the stand's feet below it by its eye
     * height. Head and body yaw are set to the same value.
     */
    private static void move(ArmorStand camera, Vec3 eyePosition, float yaw, float pitch) {
        camera.moveTo(eyePosition.x, eyePosition.y - camera.getEyeHeight(), eyePosition.z, yaw, pitch);
        camera.setYHeadRot(yaw);
        camera.setYBodyRot(yaw);
    }

    /** Points the camera entity's view at the given scene target. */
    private static void faceCamera(net.minecraft.world.entity.Entity camera, Vec3 target) {
        Vec3 eyes = camera.position().add(0.0, camera.getEyeHeight(), 0.0);
        Vec3 direction = target.subtract(eyes);
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Yaw follows the game's convention that 0 faces +Z: a target straight along +Z gives
        // atan2(1,0)=90 degrees, minus 90, which is 0. Pitch is negative when the target is above
        // the eyes.
        float yaw = (float) (Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(direction.y, horizontal) * Mth.RAD_TO_DEG);
        camera.setYRot(yaw);
        camera.setXRot(pitch);
        if (camera instanceof LivingEntity living) {
            living.setYHeadRot(yaw);
            living.setYBodyRot(yaw);
        }
    }

    /**
     * Undoes a cutscene from persisted data when no in-memory Scene is used, and returns false
     * when no recovery flag is set. Unlike restore, it always stops the voice sound and saves
     * afterwards.
     */
    public static boolean recoverInterrupted(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(RECOVERY_ACTIVE)) return false;
        player.setCamera(player);
        CutsceneCameraSync.release(player);
        player.setGameMode(GameType.byId(data.getInt(RECOVERY_GAME_MODE)));
        player.connection.teleport(data.getDouble(RECOVERY_X), data.getDouble(RECOVERY_Y),
                data.getDouble(RECOVERY_Z), data.getFloat(RECOVERY_YAW), data.getFloat(RECOVERY_PITCH));
        player.connection.send(new DialogSubtitlePayload("", 0));
        player.connection.send(new ClientboundClearTitlesPacket(true));
        player.connection.send(new ClientboundStopSoundPacket(ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog0_intro"), SoundSource.VOICE));
        clearRecovery(player);
        StoryStatePersistence.save(player);
        return true;
    }

    /**
     * Paired with clearRecovery, which removes exactly these keys once the scene ends.
     */
    private static void rememberRecovery(ServerPlayer player, GameType mode, Vec3 origin, float yaw, float pitch) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(RECOVERY_ACTIVE, true);
        data.putInt(RECOVERY_GAME_MODE, mode.getId());
        data.putDouble(RECOVERY_X, origin.x);
        data.putDouble(RECOVERY_Y, origin.y);
        data.putDouble(RECOVERY_Z, origin.z);
        data.putFloat(RECOVERY_YAW, yaw);
        data.putFloat(RECOVERY_PITCH, pitch);
    }

    private static void clearRecovery(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove(RECOVERY_ACTIVE);
        data.remove(RECOVERY_GAME_MODE);
        data.remove(RECOVERY_X);
        data.remove(RECOVERY_Y);
        data.remove(RECOVERY_Z);
        data.remove(RECOVERY_YAW);
        data.remove(RECOVERY_PITCH);
    }

    /**
     * Turns the NPC toward the camera eye point. Within about 0.03 blocks horizontally the
     * direction is undefined, so nothing changes.
     */
    private static void faceNpc(Entity npc, Vec3 eyeTarget) {
        Vec3 eyes = npc.position().add(0.0, npc.getEyeHeight(), 0.0);
        Vec3 delta = eyeTarget.subtract(eyes);
        if (delta.horizontalDistanceSqr() <= 0.001) return;
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(delta.y, delta.horizontalDistance()) * Mth.RAD_TO_DEG);
        npc.setYRot(yaw);
        npc.setXRot(pitch);
        npc.setYBodyRot(yaw);
        if (npc instanceof LivingEntity living) living.setYHeadRot(yaw);
    }

    /**
     * A camera point counts only if it is stored for the player's current dimension. Otherwise
     * null is returned, which start and canStart treat as missing.
     */
    private static DialogOneCameraData.CameraPoint valid(ServerPlayer player, DialogOneCameraData.CameraPoint point) {
        return point != null && point.dimension().equals(player.level().dimension().location().toString()) ? point : null;
    }

    /**
     * Makes the entity the only Dialog 0 old man, remembers its home and parks it hidden.
     * Elias can never be bound.
     */
    public static boolean bindOldMan(Entity entity) {
        // Returns false for Elias without touching anything.
        if (entity.getTags().contains("welmevo_dialog1_elias")) return false;
        // Every other tagged entity in any level is parked first and then untagged.
        if (entity.getServer() != null) entity.getServer().getAllLevels().forEach(level ->
                level.getAllEntities().forEach(other -> {
                    if (other != entity && other.getTags().contains(OLD_MAN_TAG)) {
                        hideOldMan(other);
                        other.removeTag(OLD_MAN_TAG);
                    }
                }));
        entity.addTag(OLD_MAN_TAG);
        CompoundTag data = entity.getPersistentData();
        if (data.getBoolean(OLD_MAN_HOME_SET)) {
            // Return to the remembered home before binding.
            entity.teleportTo(data.getDouble(OLD_MAN_HOME_X),
                    data.getDouble(OLD_MAN_HOME_Y),
                    data.getDouble(OLD_MAN_HOME_Z));
        }
        if (entity.getServer() != null) DialogNpcData.get(entity.getServer()).bindDialogZeroOldMan(entity);
        // rememberOldManHome does nothing when a home already exists, so after the teleport above
        // the remembered home stays. A first bind records the current position instead.
        rememberOldManHome(entity);
        // Binding always ends with the NPC parked, hidden until a scene shows it.
        hideOldMan(entity);
        return true;
    }

    /**
     * Compared by UUID, so a different instance of the same entity still matches.
     */
    private static boolean isActiveOldMan(Entity entity) {
        return ACTIVE.values().stream().anyMatch(scene -> scene.oldMan != null
                && scene.oldMan.getUUID().equals(entity.getUUID()));
    }

    /**
     * Same UUID match as isActiveOldMan, but ignoring the given scene, so a finishing scene does
     * not count itself.
     */
    private static boolean isUsedByOtherScene(Entity entity, Scene excluded) {
        return ACTIVE.values().stream().anyMatch(scene -> scene != excluded
                && scene.oldMan != null && scene.oldMan.getUUID().equals(entity.getUUID()));
    }

    /**
     * Picks the NPC for a player's scene: tagged or old-man-named entities in the player's level,
     * excluding Elias, nearest by home position. A nearest candidate that differs from the
     * persisted binding replaces it.
     */
    private static Entity findOldMan(ServerPlayer player) {
        Entity persisted = DialogNpcData.get(player.getServer()).findDialogZeroOldMan(player.getServer());
        if (persisted != null && persisted.getTags().contains("welmevo_dialog1_elias")) {
            // A binding to Elias is never valid for Dialog 0.
            DialogNpcData.get(player.getServer()).clearDialogZeroOldMan();
            persisted = null;
        }
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity.getTags().contains("welmevo_dialog1_elias")) continue;
            if (!entity.getTags().contains(OLD_MAN_TAG) && !isNamedOldMan(entity)) continue;
            // Measure from the remembered home when one is set, otherwise from the current position.
            CompoundTag data = entity.getPersistentData();
            double x = data.getBoolean(OLD_MAN_HOME_SET) ? data.getDouble(OLD_MAN_HOME_X) : entity.getX();
            double y = data.getBoolean(OLD_MAN_HOME_SET) ? data.getDouble(OLD_MAN_HOME_Y) : entity.getY();
            double z = data.getBoolean(OLD_MAN_HOME_SET) ? data.getDouble(OLD_MAN_HOME_Z) : entity.getZ();
            double distance = player.position().distanceToSqr(x, y, z);
            if (distance < nearestDistance) {
                nearest = entity;
                nearestDistance = distance;
            }
        }
        // bindOldMan parks the new NPC, and start's showOldMan call right after brings it back.
        if (nearest != null && (persisted == null || !nearest.getUUID().equals(persisted.getUUID()))) bindOldMan(nearest);
        // The persisted binding is only a fallback when it is in the player's level.
        if (nearest != null) return nearest;
        if (persisted != null && persisted.level() == player.level()) return persisted;
        return nearest;
    }

    /**
     * String.equals makes the match exact and case-sensitive, so an NPC with any other name text
     * is not a candidate.
     */
    private static boolean isNamedOldMan(Entity entity) {
        return entity.getCustomName() != null && entity.getCustomName().getString().equals("Der alte Mann");
    }

    /**
     * Returns the first tagged entity in level iteration order, or null.
     */
    private static Entity findTaggedOldMan(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.getTags().contains(OLD_MAN_TAG)) return entity;
            }
        }
        return null;
    }

    /**
     * Records the home only once. Later calls keep the first position, so binding and showing can
     * move the NPC without losing its home.
     */
    private static void rememberOldManHome(Entity oldMan) {
        CompoundTag data = oldMan.getPersistentData();
        if (data.getBoolean(OLD_MAN_HOME_SET)) return;
        data.putBoolean(OLD_MAN_HOME_SET, true);
        data.putDouble(OLD_MAN_HOME_X, oldMan.getX());
        data.putDouble(OLD_MAN_HOME_Y, oldMan.getY());
        data.putDouble(OLD_MAN_HOME_Z, oldMan.getZ());
    }

    /** Removes Dialog 0 home and hidden state from an entity that must not be the Dialog 0 NPC. */
    private static void clearForeignOldManState(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        data.remove(OLD_MAN_HOME_SET);
        data.remove(OLD_MAN_HOME_X);
        data.remove(OLD_MAN_HOME_Y);
        data.remove(OLD_MAN_HOME_Z);
        data.remove(OLD_MAN_HIDDEN);
    }

    /**
     * The position comes from the server-wide binding when one exists, otherwise from the NPC's
     * own home. Parking is undone before the teleport, and the hidden flag is cleared.
     */
    private static void showOldMan(Entity oldMan) {
        rememberOldManHome(oldMan);
        CompoundTag data = oldMan.getPersistentData();
        DialogNpcData.OldManBinding binding = oldMan.getServer() == null ? null
                : DialogNpcData.get(oldMan.getServer()).dialogZeroOldMan();
        double x = binding == null ? data.getDouble(OLD_MAN_HOME_X) : binding.x();
        double y = binding == null ? data.getDouble(OLD_MAN_HOME_Y) : binding.y();
        double z = binding == null ? data.getDouble(OLD_MAN_HOME_Z) : binding.z();
        StoryNpcParking.restore(oldMan);
        oldMan.teleportTo(x, y, z);
        oldMan.setInvisible(false);
        data.putBoolean(OLD_MAN_HIDDEN, false);
    }

    /**
     * Parks at the binding position when one exists, otherwise at the NPC's home. The hidden flag
     * is set before parking.
     */
    private static void hideOldMan(Entity oldMan) {
        rememberOldManHome(oldMan);
        CompoundTag data = oldMan.getPersistentData();
        data.putBoolean(OLD_MAN_HIDDEN, true);
        DialogNpcData.OldManBinding binding = oldMan.getServer() == null ? null
                : DialogNpcData.get(oldMan.getServer()).dialogZeroOldMan();
        double x = binding == null ? data.getDouble(OLD_MAN_HOME_X) : binding.x();
        double y = binding == null ? data.getDouble(OLD_MAN_HOME_Y) : binding.y();
        double z = binding == null ? data.getDouble(OLD_MAN_HOME_Z) : binding.z();
        StoryNpcParking.park(oldMan, x, y, z);
    }

    /** True when the NPC is not fully hidden, parked, invisible and without gravity. */
    private static boolean needsParking(Entity oldMan) {
        CompoundTag data = oldMan.getPersistentData();
        return !data.getBoolean(OLD_MAN_HIDDEN) || !StoryNpcParking.isParked(oldMan)
                || !oldMan.isInvisible() || !oldMan.isNoGravity();
    }

    /**
     * Unlike hideOldMan, this ignores the server binding and uses the entity's own home, so
     * unbound candidates are parked where their home was first recorded.
     */
    private static void parkAtOwnHome(Entity oldMan) {
        rememberOldManHome(oldMan);
        CompoundTag data = oldMan.getPersistentData();
        data.putBoolean(OLD_MAN_HIDDEN, true);
        double homeY = data.getDouble(OLD_MAN_HOME_Y);
        StoryNpcParking.park(oldMan, data.getDouble(OLD_MAN_HOME_X), homeY, data.getDouble(OLD_MAN_HOME_Z));
    }

    /**
     * Per-player state of one running cutscene. Only nextCue changes after construction.
     */
    private static final class Scene {
        private final ServerPlayer player;
        private final ArmorStand camera;
        private final Vec3 origin;
        private final float originYaw;
        private final float originPitch;
        private final GameType mode;
        private final DialogOneCameraData.CameraPoint start;
        private final DialogOneCameraData.CameraPoint end;
        private final Entity oldMan;
        /**
         * Wall-clock start from which onServerTick derives the scene tick.
         */
        private final long startedAtNanos = System.nanoTime();
        /**
         * Index of the next cue that may be shown. It starts at 0 and is set one past each cue
         * sent.
         */
        private int nextCue;

        private Scene(ServerPlayer player, ArmorStand camera, Vec3 origin, float originYaw, float originPitch, GameType mode,
                      DialogOneCameraData.CameraPoint start, DialogOneCameraData.CameraPoint end, Entity oldMan) {
            this.player = player;
            this.camera = camera;
            this.origin = origin;
            this.originYaw = originYaw;
            this.originPitch = originPitch;
            this.mode = mode;
            this.start = start;
            this.end = end;
            this.oldMan = oldMan;
        }
    }
}
