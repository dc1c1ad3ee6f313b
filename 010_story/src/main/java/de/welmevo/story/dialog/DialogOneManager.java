/*
 * Runs a scripted, per-player cutscene around a tagged NPC. Starting a scene puts the player in
 * spectator mode, looks through an invisible armor stand that follows stored camera points (or
 * circles the NPC), and shows subtitles in step with a voice sound. When the scene ends or is
 * skipped, the player is put back in a formation spot facing the NPC and the story milestones are
 * marked. A short countdown entry then parks the NPC away. The static maps ACTIVE and KNOCKS are
 * advanced by onServerTick. Recovery data in the player's persistent data lets an interrupted
 * scene be undone when no Scene object exists.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.block.DialogOneTriggerBlock;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.DialogSubtitlePayload;
import de.welmevo.story.party.StoryPartyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * All runtime state lives in static maps keyed by player UUID, so it only lasts as long as the
 * loaded class; anything that must outlast it is written to entity persistent data.
 */
public final class DialogOneManager {

    /**
     * Marks the NPC entity; bindElias strips it from every other loaded entity, so normally at
     * most one loaded entity carries it.
     */
    public static final String ELIAS_TAG = "welmevo_dialog1_elias";
    /**
     * Added by completeMilestones; it blocks start unless ignoreCompletedState is set, and reset
     * removes it so the scene can run again.
     */
    public static final String COMPLETE_TAG = "welmevo_dialog1_complete";
    /**
     * The scene tick is capped at this value; reaching it finishes the scene, ends the last
     * subtitle and ends the third camera shot.
     */
    private static final int AUDIO_LENGTH_TICKS = 3575;

    /**
     * Shot boundaries: ticks 0..973 use the first stored path, 974..2945 the second, 2946 and
     * later the third; at QUARRY_SHOT_START the NPC is also parked.
     */
    private static final int STATION_SHOT_END = 974;
    private static final int QUARRY_SHOT_START = 2946;
    /**
     * Ticks to wait after a shot change before the new armor stand is bound as the player's camera
     * again.
     */
    private static final int CAMERA_REBIND_DELAY_TICKS = 20;
    /**
     * Keys in the NPC's persistent data; the home position is recorded once and is where the NPC
     * is shown, parked and searched for.
     */
    private static final String ELIAS_HOME_SET = "welmevoEliasHomeSet";
    private static final String ELIAS_HOME_X = "welmevoEliasHomeX";
    private static final String ELIAS_HOME_Y = "welmevoEliasHomeY";
    private static final String ELIAS_HOME_Z = "welmevoEliasHomeZ";
    private static final String ELIAS_HIDDEN = "welmevoEliasHidden";
    /**
     * Start tick of each subtitle, parallel to SUBTITLE_KEYS (both hold 44 entries); it must stay
     * ascending because the lookup in onServerTick stops at the first start later than the current
     * tick.
     */
    private static final int[] SUBTITLE_TICKS = {52, 148, 247, 321, 440, 525, 581, 651, 739, 806, 878, 982, 1064, 1164, 1244, 1288, 1355, 1416, 1486, 1569, 1615, 1670, 1788, 1883, 1952, 2068, 2183, 2218, 2323, 2404, 2470, 2542, 2591, 2694, 2761, 2824, 2886, 2952, 3029, 3139, 3175, 3279, 3390, 3480};
    private static final String[] SUBTITLE_KEYS = {"1", "2a", "2b", "2c", "3a", "3b", "3c", "4a", "4b", "5", "6", "7a", "7b", "8a", "8b", "9", "10a", "10b", "10c", "11", "12a", "12b", "13a", "13b", "14", "15", "16a", "16b", "17", "18", "19", "20", "21", "22", "23a", "23b", "24", "25a", "25b", "26a", "26b", "27", "28", "29"};
    /**
     * One Scene per player UUID; an entry here blocks any new start for that player and is removed
     * on finish, skip, reset or abort.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();
    /**
     * Recovery keys live in the player's persistent data from start until restore or
     * recoverInterrupted clears them, so a scene can be undone even without its ACTIVE entry.
     */
    private static final String RECOVERY_ACTIVE = "haverfieldDialog1RecoveryActive";
    private static final String RECOVERY_GAME_MODE = "haverfieldDialog1RecoveryGameMode";
    private static final String RECOVERY_X = "haverfieldDialog1RecoveryX";
    private static final String RECOVERY_Y = "haverfieldDialog1RecoveryY";
    private static final String RECOVERY_Z = "haverfieldDialog1RecoveryZ";
    private static final String RECOVERY_YAW = "haverfieldDialog1RecoveryYaw";
    private static final String RECOVERY_PITCH = "haverfieldDialog1RecoveryPitch";
    /**
     * Latch that makes triggerAtExit fire only once per visit; onServerTick clears it once the
     * player is out of any scene, has no recovery data and no longer overlaps a trigger block.
     */
    private static final String INSIDE_TRIGGER = "haverfieldDialog1InsideTrigger";
    /**
     * Post-scene countdown per player; while an entry exists the NPC counts as in use and is not
     * parked.
     */
    private static final Map<UUID, KnockSequence> KNOCKS = new HashMap<>();

    private DialogOneManager() {
    }

    /**
     * Clicking the tagged NPC on the server starts the scene for the clicking player's party;
     * cancelling with SUCCESS ends further handling of the click.
     */
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!event.getLevel().isClientSide()
                && event.getEntity() instanceof ServerPlayer player
                && event.getTarget().getTags().contains(ELIAS_TAG)) {
            startOnlineTeam(player, event.getTarget(), false);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Uses the player's own position as the formation anchor with index 0 of 1, so the end spot
     * lies on the center line in front of the NPC.
     */
    public static boolean start(ServerPlayer player, Entity elias, boolean ignoreCompletedState) {
        return start(player, elias, ignoreCompletedState, formationEnd(player, elias, player.position(), 0, 1));
    }

    /**
     * Sets up one player's scene; returns false with a chat message if a scene is already running
     * or the scene was completed and completion is not ignored.
     */
    private static boolean start(
            ServerPlayer player,
            Entity elias,
            boolean ignoreCompletedState,
            EndPoint formationEnd) {
        if (ACTIVE.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("message.welmevo_story.dialog1_running"));
            return false;
        }
        if (!ignoreCompletedState && player.getTags().contains(COMPLETE_TAG)) {
            player.sendSystemMessage(Component.translatable("message.welmevo_story.dialog1_complete"));
            return false;
        }
        // Showing the NPC first teleports it to its home, so the positions read below are taken at
        // the home spot.
        showElias(elias);

        Vec3 origin = player.position();
        float originYaw = player.getYRot();
        float originPitch = player.getXRot();
        GameType originalGameMode = player.gameMode.getGameModeForPlayer();
        Vec3 target = player.getEyePosition();
        // Focus point at 0.72 of the NPC's bounding height above its feet; the fallback camera and
        // the orbit in moveCamera aim here.
        Vec3 npcTarget = elias.position().add(0.0, elias.getBbHeight() * 0.72, 0.0);
        // Horizontal direction from the NPC to the player's eyes; when it is shorter than 0.1
        // blocks (player almost straight above), +Z is used so normalize never gets a near-zero
        // vector.
        Vec3 away = target.subtract(npcTarget).multiply(1.0, 0.0, 1.0);
        if (away.lengthSqr() < 0.01) {
            away = new Vec3(0.0, 0.0, 1.0);
        }
        away = away.normalize();

        // Fallback camera start 4.2 blocks out along that direction and 0.6 up; it is only kept if
        // no stored station point exists.
        Vec3 cameraStart = npcTarget.add(away.scale(4.2)).add(0.0, 0.6, 0.0);
        ArmorStand camera = new ArmorStand(player.serverLevel(), cameraStart.x, cameraStart.y, cameraStart.z);
        camera.setInvisible(true);
        camera.setInvulnerable(true);
        camera.setNoGravity(true);
        camera.setSilent(true);
        face(camera, npcTarget);

        // point() yields null for a missing point or one stored for another dimension, so each of
        // the six may be null.
        var cameraData = DialogOneCameraData.get(player.serverLevel());
        var stationStart = point(player, cameraData, "bahnhof_start");
        var stationEnd = point(player, cameraData, "bahnhof_ende");
        var officeStart = point(player, cameraData, "amt_start");
        var officeEnd = point(player, cameraData, "amt_ende");
        var quarryStart = point(player, cameraData, "steinbruch_start");
        var quarryEnd = point(player, cameraData, "steinbruch_ende");
        // The station start is preferred and the station end is the fallback; with neither, the
        // armor stand stays at the orbit start.
        var initialPoint = stationStart != null ? stationStart : stationEnd;
        if (initialPoint != null) {
            setFixedCamera(camera, initialPoint);
        }
        player.serverLevel().addFreshEntity(camera);

        // Recovery data is written before the game mode is switched, so the stored mode is the
        // player's real one and not spectator.
        rememberRecovery(player, originalGameMode, origin, originYaw, originPitch);
        player.setGameMode(GameType.SPECTATOR);
        player.setCamera(camera);
        CutsceneCameraSync.follow(player, camera);
        player.playNotifySound(StoryContent.DIALOG_ONE_LOGIC.get(), SoundSource.VOICE, 1.0F, 1.0F);

        // startedAtNanos is captured while the Scene is built here, so scene time counts from this
        // moment, just after the sound was sent.
        ACTIVE.put(player.getUUID(), new Scene(
                player, elias, camera, origin, originYaw, originPitch, originalGameMode, npcTarget, away,
                stationStart,
                stationEnd,
                officeStart,
                officeEnd,
                quarryStart,
                quarryEnd,
                formationEnd));
        StoryStatePersistence.save(player);
        return true;
    }

    /**
     * Every party member in the same level is eligible.
     */
    private static boolean startOnlineTeam(ServerPlayer source, Entity elias, boolean ignoreCompletedState) {
        return startOnlineTeam(source, elias, ignoreCompletedState, player -> true);
    }

    private static boolean startOnlineTeam(
            ServerPlayer source,
            Entity elias,
            boolean ignoreCompletedState,
            Predicate<ServerPlayer> eligible) {
        // Only party members in the source player's level take part; the list order gives each
        // member its formation index.
        List<ServerPlayer> players = StoryPartyManager.members(source).stream()
                .filter(player -> player.serverLevel() == source.serverLevel())
                .filter(eligible)
                .toList();
        boolean started = false;
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            // Every member uses the source player's position as anchor, so all end spots lie on
            // one line; e.g. with 3 players the indexes 0, 1, 2 get lateral offsets -0.95, 0 and
            // +0.95.
            EndPoint end = formationEnd(player, elias, source.position(), i, players.size());
            // The result is true if at least one member started; members who fail get their own
            // chat message from start.
            started |= start(player, elias, ignoreCompletedState, end);
        }
        return started;
    }

    /**
     * A running scene is finished and its sound is cut off; otherwise leftover recovery data is
     * undone and the milestones are still marked. Returns false only when the player has neither.
     */
    public static boolean skip(ServerPlayer player) {
        Scene scene = ACTIVE.remove(player.getUUID());
        if (scene != null) {
            finish(scene, true);
            return true;
        }
        if (recoverInterrupted(player)) {
            completeMilestones(player);
            return true;
        }
        return false;
    }

    /**
     * Starts for the nearest tagged NPC in the player's level, ignoring the completed state.
     */
    public static boolean test(ServerPlayer player) {
        Entity elias = findElias(player);
        if (elias != null) {
            return start(player, elias, true);
        }
        player.sendSystemMessage(Component.translatable("message.welmevo_story.dialog1_elias_missing"));
        return false;
    }

    /**
     * Undoes the scene without marking completion and parks the NPC only if no other scene or
     * countdown still uses it.
     */
    public static void reset(ServerPlayer player) {
        Scene scene = ACTIVE.remove(player.getUUID());
        if (scene != null) {
            restore(scene, true);
            if (!isActiveElias(scene.elias)) {
                hideElias(scene.elias);
            }
        } else {
            recoverInterrupted(player);
        }
        // A pending countdown is dropped as well; its NPC is looked up by UUID across all loaded
        // levels and parked if now unused.
        KnockSequence knocks = KNOCKS.remove(player.getUUID());
        if (knocks != null && player.getServer() != null) {
            Entity elias = findLoadedEntity(player.getServer(), knocks.eliasId);
            if (elias != null && !isActiveElias(elias)) {
                hideElias(elias);
            }
        }
        // Clearing the tag and latch lets the trigger and start work again for this player.
        player.removeTag(COMPLETE_TAG);
        player.getPersistentData().remove(INSIDE_TRIGGER);
    }

    /**
     * Runs once per server tick: clears trigger latches, re-parks hidden NPCs, advances
     * countdowns, then advances each scene.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (!ACTIVE.containsKey(player.getUUID())
                    && !player.getPersistentData().getBoolean(RECOVERY_ACTIVE)
                    && !isInsideDialogTrigger(player)) {
                player.getPersistentData().remove(INSIDE_TRIGGER);
            }
        }

        // Every 20 ticks, tagged NPCs flagged hidden and untagged entities that still hold home
        // data are parked again unless in use; the second case covers entities whose tag bindElias
        // removed.
        if (event.getServer().getTickCount() % 20 == 0) {
            event.getServer().getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> {
                if (entity.getTags().contains(ELIAS_TAG)
                        && entity.getPersistentData().getBoolean(ELIAS_HIDDEN)
                        && !isActiveElias(entity)) {
                    hideElias(entity);
                } else if (!entity.getTags().contains(ELIAS_TAG)
                        && entity.getPersistentData().getBoolean(ELIAS_HOME_SET)
                        && !isActiveElias(entity)) {
                    hideElias(entity);
                }
            }));
        }

        Iterator<Map.Entry<UUID, KnockSequence>> knockIterator = KNOCKS.entrySet().iterator();
        while (knockIterator.hasNext()) {
            Map.Entry<UUID, KnockSequence> knock = knockIterator.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(knock.getKey());
            KnockSequence sequence = knock.getValue();
            // The delay only counts down while the player is online; a KnockSequence(12, ...) is
            // removed on the 12th tick (11, 10, ... 0), and at once if the player is gone.
            if (player != null && --sequence.delay > 0) {
                continue;
            }

            Entity elias = findLoadedEntity(event.getServer(), sequence.eliasId);
            // Removing the entry before the check lets isActiveElias stop counting this countdown,
            // so the NPC can be parked.
            knockIterator.remove();
            if (elias != null && !isActiveElias(elias)) {
                hideElias(elias);
            }
        }

        Iterator<Scene> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            Scene scene = iterator.next();
            // A removed player entity ends the scene without completion; the NPC is parked only if
            // no other scene or countdown uses it.
            if (scene.player.isRemoved()) {
                restore(scene, true);
                if (!isUsedByOtherScene(scene.elias, scene)) {
                    hideElias(scene.elias);
                }
                iterator.remove();
                continue;
            }
            // The NPC being removed for any reason other than chunk unload aborts the scene
            // without completion and clears the latch so the trigger can fire again; a chunk
            // unload keeps the scene running.
            if (scene.elias.isRemoved()
                    && scene.elias.getRemovalReason() != Entity.RemovalReason.UNLOADED_TO_CHUNK) {
                restore(scene, true);
                scene.player.getPersistentData().remove(INSIDE_TRIGGER);
                scene.player.sendSystemMessage(Component.translatable("message.welmevo_story.dialog1_elias_missing"));
                iterator.remove();
                continue;
            }

            // Scene time is taken from elapsed wall-clock time at 50 ms per tick, not counted per
            // server tick, so it follows the audio even when ticks run late; e.g. 10 s elapsed
            // gives tick 200.
            scene.tick = (int) Math.min(
                    AUDIO_LENGTH_TICKS,
                    (System.nanoTime() - scene.startedAtNanos) / 50_000_000L);
            // At the third shot the NPC is parked once, unless another scene using the same NPC
            // has not yet reached that point.
            if (!scene.eliasParked && scene.tick >= QUARRY_SHOT_START) {
                if (!scene.elias.isRemoved()
                        && ACTIVE.values().stream().noneMatch(other -> other != scene
                                && other.elias == scene.elias && !other.eliasParked)) {
                    hideElias(scene.elias);
                }
                scene.eliasParked = true;
            }
            // Zeroing velocity each tick keeps the spectator player from drifting during the
            // scene.
            scene.player.setDeltaMovement(Vec3.ZERO);
            moveCamera(scene);
            // After a shot change the player keeps their own view until the delay runs out; only
            // then is the new stand bound and followed.
            if (scene.cameraRebindDelay > 0) {
                scene.cameraRebindDelay--;
                if (scene.cameraRebindDelay == 0) {
                    scene.player.setCamera(scene.camera);
                    CutsceneCameraSync.follow(scene.player, scene.camera);
                }
            } else {
                CutsceneCameraSync.follow(scene.player, scene.camera);
            }
            if (!scene.eliasParked && !scene.elias.isRemoved()) {
                faceNpc(scene.elias, scene.player.getEyePosition());
            }

            // Finds the last subtitle whose start is at or before the tick; e.g. tick 150 gives
            // index 1, since 148 <= 150 < 247.
            int activeSubtitle = -1;
            for (int i = 0; i < SUBTITLE_TICKS.length && scene.tick >= SUBTITLE_TICKS[i]; i++) {
                activeSubtitle = i;
            }
            // Each subtitle is sent at most once; if several starts passed within one tick, only
            // the latest is sent.
            if (activeSubtitle >= scene.nextSubtitle) {
                showSubtitle(scene.player, activeSubtitle);
                scene.nextSubtitle = activeSubtitle + 1;
            }

            // The sound is not stopped here because playback has reached its end.
            if (scene.tick >= AUDIO_LENGTH_TICKS) {
                finish(scene, false);
                iterator.remove();
            }
        }
    }

    /**
     * Scenes match the NPC by object identity and countdowns by UUID.
     */
    private static boolean isActiveElias(Entity candidate) {
        return ACTIVE.values().stream().anyMatch(scene -> scene.elias == candidate)
                || KNOCKS.values().stream().anyMatch(seq -> seq.eliasId.equals(candidate.getUUID()));
    }

    /**
     * Same as isActiveElias but ignores one scene, so the scene being torn down does not count as
     * a user of its own NPC.
     */
    private static boolean isUsedByOtherScene(Entity candidate, Scene excluded) {
        return ACTIVE.values().stream().anyMatch(scene -> scene != excluded && scene.elias == candidate)
                || KNOCKS.values().stream().anyMatch(seq -> seq.eliasId.equals(candidate.getUUID()));
    }

    /**
     * Returns the first loaded entity with this UUID in any level, or null when it is not loaded.
     */
    private static Entity findLoadedEntity(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity elias = level.getEntity(id);
            if (elias != null) {
                return elias;
            }
        }
        return null;
    }

    /**
     * Called with a trigger block position; does nothing if the player is in a scene, has
     * completed it, is latched, or has not read the archive documents.
     */
    public static void triggerAtExit(ServerPlayer player, BlockPos position) {
        if (ACTIVE.containsKey(player.getUUID()) || player.getTags().contains(COMPLETE_TAG)) {
            return;
        }
        if (player.getPersistentData().getBoolean(INSIDE_TRIGGER)) {
            return;
        }
        // Carried documents are synced before the read check, so documents the player is holding
        // count as read.
        StoryProgress.syncCarriedArchiveDocuments(player);
        if (!StoryProgress.hasReadArchiveDocuments(player)) {
            return;
        }
        // The NPC nearest to the trigger block's center, by home position, is used.
        Entity elias = findElias(player, Vec3.atCenterOf(position));
        if (elias == null) {
            return;
        }
        // The latch is set only on the triggering player; other members are admitted only if they
        // have no scene, have not completed it and have read the documents.
        player.getPersistentData().putBoolean(INSIDE_TRIGGER, true);
        startOnlineTeam(player, elias, false, candidate ->
                !ACTIVE.containsKey(candidate.getUUID())
                        && !candidate.getTags().contains(COMPLETE_TAG)
                        && StoryProgress.hasReadArchiveDocuments(candidate));
    }

    /**
     * Deflating by 0.0001 keeps a box that ends exactly on a block face from counting the next
     * block; e.g. maxX 11.0 floors to 11, but 10.9999 floors to 10.
     */
    private static boolean isInsideDialogTrigger(ServerPlayer player) {
        AABB box = player.getBoundingBox().deflate(0.0001);
        int minX = Mth.floor(box.minX);
        int minY = Mth.floor(box.minY);
        int minZ = Mth.floor(box.minZ);
        int maxX = Mth.floor(box.maxX);
        int maxY = Mth.floor(box.maxY);
        int maxZ = Mth.floor(box.maxZ);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (player.level().getBlockState(new BlockPos(x, y, z)).getBlock() instanceof DialogOneTriggerBlock) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Makes this entity the only tagged NPC in the loaded levels: every other tagged entity is
     * parked and untagged, then this one is tagged, its home recorded and parked.
     */
    public static void bindElias(Entity elias) {
        if (elias.getServer() != null) {
            elias.getServer().getAllLevels().forEach(level -> level.getAllEntities().forEach(other -> {
                if (other != elias && other.getTags().contains(ELIAS_TAG)) {
                    hideElias(other);
                    other.removeTag(ELIAS_TAG);
                }
            }));
        }
        elias.addTag(ELIAS_TAG);
        rememberHome(elias);
        hideElias(elias);
    }

    private static Entity findElias(ServerPlayer player) {
        return findElias(player, player.position());
    }

    /**
     * Picks the tagged entity with the smallest squared distance, using the recorded home instead
     * of the current position, so a parked NPC is found where it belongs; returns null if no
     * tagged entity is in the player's level.
     */
    private static Entity findElias(ServerPlayer player, Vec3 reference) {
        Entity closest = null;
        double distance = Double.MAX_VALUE;
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (!entity.getTags().contains(ELIAS_TAG)) {
                continue;
            }
            CompoundTag data = entity.getPersistentData();
            double entityX = data.getBoolean(ELIAS_HOME_SET) ? data.getDouble(ELIAS_HOME_X) : entity.getX();
            double entityY = data.getBoolean(ELIAS_HOME_SET) ? data.getDouble(ELIAS_HOME_Y) : entity.getY();
            double entityZ = data.getBoolean(ELIAS_HOME_SET) ? data.getDouble(ELIAS_HOME_Z) : entity.getZ();
            double candidateDistance = reference.distanceToSqr(entityX, entityY, entityZ);
            if (candidateDistance < distance) {
                closest = entity;
                distance = candidateDistance;
            }
        }
        return closest;
    }

    /**
     * Only the first recorded position counts; later calls return early, so parking never
     * overwrites the home.
     */
    private static void rememberHome(Entity elias) {
        CompoundTag data = elias.getPersistentData();
        if (data.getBoolean(ELIAS_HOME_SET)) {
            return;
        }
        data.putBoolean(ELIAS_HOME_SET, true);
        data.putDouble(ELIAS_HOME_X, elias.getX());
        data.putDouble(ELIAS_HOME_Y, elias.getY());
        data.putDouble(ELIAS_HOME_Z, elias.getZ());
    }

    /**
     * Undoes parking, then teleports to the recorded home and clears the hidden flag.
     */
    private static void showElias(Entity elias) {
        rememberHome(elias);
        CompoundTag data = elias.getPersistentData();
        StoryNpcParking.restore(elias);
        elias.teleportTo(
                data.getDouble(ELIAS_HOME_X),
                data.getDouble(ELIAS_HOME_Y),
                data.getDouble(ELIAS_HOME_Z));
        elias.setInvisible(false);
        data.putBoolean(ELIAS_HIDDEN, false);
    }

    /**
     * The hidden flag is set before parking, and the home passed to StoryNpcParking is the
     * recorded one, not the current position.
     */
    private static void hideElias(Entity elias) {
        rememberHome(elias);
        CompoundTag data = elias.getPersistentData();
        data.putBoolean(ELIAS_HIDDEN, true);
        double homeY = data.getDouble(ELIAS_HOME_Y);
        StoryNpcParking.park(
                elias,
                data.getDouble(ELIAS_HOME_X),
                homeY,
                data.getDouble(ELIAS_HOME_Z));
    }

    /**
     * Picks the shot from the tick, rebinds the camera on a shot change, and moves the stand along
     * that shot's stored path or, lacking points, around the NPC.
     */
    private static void moveCamera(Scene scene) {
        int shot = scene.tick < STATION_SHOT_END
                ? 0
                : scene.tick >= QUARRY_SHOT_START ? 2 : 1;
        if (shot != scene.currentShot) {
            // currentShot starts at -1, so the first tick only records shot 0 without a rebind.
            if (scene.currentShot >= 0) {
                rebindCameraAtShot(scene, shot);
            }
            scene.currentShot = shot;
        }

        // Progress within a shot is the fraction of its tick range; e.g. tick 487 in the first
        // shot gives 487 / 974 = 0.5.
        if (shot == 0 && moveAlongPath(
                scene.camera,
                scene.stationStart,
                scene.stationEnd,
                scene.tick / (double) STATION_SHOT_END)) {
            return;
        }
        if (shot == 1 && moveAlongPath(
                scene.camera,
                scene.officeStart,
                scene.officeEnd,
                (scene.tick - STATION_SHOT_END) / (double) (QUARRY_SHOT_START - STATION_SHOT_END))) {
            return;
        }
        if (shot == 2 && moveAlongPath(
                scene.camera,
                scene.quarryStart,
                scene.quarryEnd,
                (scene.tick - QUARRY_SHOT_START) / (double) (AUDIO_LENGTH_TICKS - QUARRY_SHOT_START))) {
            return;
        }

        // No stored camera points for this shot: orbit slowly around Elias instead.
        double progress = Mth.clamp(scene.tick / (double) AUDIO_LENGTH_TICKS, 0.0, 1.0);
        // The orbit swings from -12 to +13 degrees around the focus while the radius shrinks from
        // 4.2 to 3.4; e.g. at half progress the angle is 0.5 degrees and the radius 3.8.
        double radians = Math.toRadians(-12.0 + 25.0 * progress);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        // Rotates the away direction about the vertical axis by the computed angle.
        Vec3 direction = new Vec3(
                scene.away.x * cos - scene.away.z * sin,
                0.0,
                scene.away.x * sin + scene.away.z * cos);
        double radius = 4.2 - 0.8 * progress;
        Vec3 position = scene.target.add(direction.scale(radius)).add(0.0, 0.6, 0.0);
        scene.camera.moveTo(position.x, position.y, position.z, scene.camera.getYRot(), scene.camera.getXRot());
        face(scene.camera, scene.target);
    }

    /**
     * On a shot change the player sees from their own entity, is teleported to the new shot's
     * first point, and a fresh stand is spawned there; the tick loop binds it after
     * CAMERA_REBIND_DELAY_TICKS.
     */
    private static void rebindCameraAtShot(Scene scene, int shot) {
        var point = switch (shot) {
            case 1 -> scene.officeStart != null ? scene.officeStart : scene.officeEnd;
            case 2 -> scene.quarryStart != null ? scene.quarryStart : scene.quarryEnd;
            default -> scene.stationStart != null ? scene.stationStart : scene.stationEnd;
        };
        // With no stored point for the new shot the old stand stays and moveCamera falls back to
        // the orbit.
        if (point == null) {
            return;
        }

        ArmorStand old = scene.camera;
        scene.player.setCamera(scene.player);
        movePlayerCamera(scene.player, point.position(), point.yaw(), point.pitch());
        ArmorStand replacement = createCamera(scene.player, point);
        scene.player.serverLevel().addFreshEntity(replacement);
        scene.camera = replacement;
        scene.cameraRebindDelay = CAMERA_REBIND_DELAY_TICKS;
        // The old stand is discarded only after the replacement is in the level and referenced by
        // the scene.
        old.discard();
    }

    /**
     * Builds an invisible, invulnerable, silent stand without gravity at a stored point, tagged as
     * a cutscene camera.
     */
    private static ArmorStand createCamera(ServerPlayer player, DialogOneCameraData.CameraPoint point) {
        ArmorStand camera = new ArmorStand(player.serverLevel(), point.position().x, point.position().y, point.position().z);
        camera.setInvisible(true);
        camera.setInvulnerable(true);
        camera.setNoGravity(true);
        camera.setSilent(true);
        camera.addTag("welmevo_cutscene_camera");
        setFixedCamera(camera, point);
        return camera;
    }

    /**
     * Returns false only when both points are missing; with one point the camera holds still at
     * it.
     */
    private static boolean moveAlongPath(
            ArmorStand camera,
            DialogOneCameraData.CameraPoint start,
            DialogOneCameraData.CameraPoint end,
            double progress) {
        if (start == null && end == null) {
            return false;
        }
        if (start == null) {
            start = end;
        }
        if (end == null) {
            end = start;
        }

        double eased = Mth.clamp(progress, 0.0, 1.0);
        // Smoothstep easing 3e² - 2e³ slows the start and end; e.g. progress 0.25 becomes 0.15625.
        eased = eased * eased * (3.0 - 2.0 * eased);
        Vec3 position = start.position().lerp(end.position(), eased);
        // rotLerp takes the shorter way around for yaw, while pitch is interpolated directly.
        float yaw = Mth.rotLerp((float) eased, start.yaw(), end.yaw());
        float pitch = Mth.lerp((float) eased, start.pitch(), end.pitch());
        moveEntityCamera(camera, position, yaw, pitch);
        return true;
    }

    private static void setFixedCamera(ArmorStand camera, DialogOneCameraData.CameraPoint point) {
        moveEntityCamera(camera, point.position(), point.yaw(), point.pitch());
    }

    /**
     * Stored points are eye positions, so the stand's eye height is subtracted to get the feet
     * position.
     */
    private static void moveEntityCamera(ArmorStand camera, Vec3 eyePosition, float yaw, float pitch) {
        camera.moveTo(
                eyePosition.x,
                eyePosition.y - camera.getEyeHeight(),
                eyePosition.z,
                yaw,
                pitch);
        camera.setYHeadRot(yaw);
        camera.setYBodyRot(yaw);
    }

    /**
     * Also takes an eye position and subtracts the player's eye height before teleporting through
     * the connection.
     */
    private static void movePlayerCamera(ServerPlayer player, Vec3 eyePosition, float yaw, float pitch) {
        double playerY = eyePosition.y - player.getEyeHeight();
        player.connection.teleport(eyePosition.x, playerY, eyePosition.z, yaw, pitch);
    }

    /**
     * A point is kept only if its stored dimension string equals the player's current dimension
     * id.
     */
    private static DialogOneCameraData.CameraPoint validPoint(
            ServerPlayer player,
            DialogOneCameraData.CameraPoint point) {
        return point != null && point.dimension().equals(player.level().dimension().location().toString())
                ? point
                : null;
    }

    private static DialogOneCameraData.CameraPoint point(
            ServerPlayer player,
            DialogOneCameraData data,
            String name) {
        return validPoint(player, data.get(name).orElse(null));
    }

    /**
     * Shows a subtitle until the next one starts, minus 10 ticks, but never shorter than 30, then
     * adds 10 back; e.g. index 0 gets 148 - 52 - 10 = 86 and sends 96.
     */
    private static void showSubtitle(ServerPlayer player, int index) {
        int end = index + 1 < SUBTITLE_TICKS.length ? SUBTITLE_TICKS[index + 1] : AUDIO_LENGTH_TICKS;
        int duration = Math.max(30, end - SUBTITLE_TICKS[index] - 10);
        player.connection.send(new DialogSubtitlePayload(
                "subtitle.welmevo_story.dialog1.line." + SUBTITLE_KEYS[index],
                duration + 10));
    }

    /**
     * restore runs first because it clears titles; the objective titles are sent after it so they
     * stay on screen.
     */
    private static void finish(Scene scene, boolean stopSound) {
        restore(scene, stopSound);
        completeMilestones(scene.player);
        scene.player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 100, 20));
        scene.player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("title.welmevo_story.quarry_objective")));
        scene.player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.welmevo_story.new_objective")
                        .withStyle(ChatFormatting.GOLD)));
        // Starts the 12-tick countdown that keeps the NPC in use before onServerTick parks it.
        KNOCKS.put(scene.player.getUUID(), new KnockSequence(12, scene.elias.getUUID()));
        StoryStatePersistence.save(scene.player);
    }

    /**
     * Shared by a finished scene and by skip after recovery, so both paths mark the same
     * milestones.
     */
    private static void completeMilestones(ServerPlayer player) {
        player.addTag(COMPLETE_TAG);
        StageThreeProgress.mark(player, "QUARRY_OBJECTIVE");
        HorrorDirectorManager.recomputeOnlineTeam(player);
    }

    /**
     * Clears the subtitle and titles, gives the view back, restores the stored game mode and
     * teleports to the formation spot, not the start position, then drops recovery data and the
     * camera.
     */
    private static void restore(Scene scene, boolean stopSound) {
        scene.player.connection.send(new DialogSubtitlePayload("", 0));
        scene.player.setCamera(scene.player);
        CutsceneCameraSync.release(scene.player);
        scene.player.setGameMode(scene.originalGameMode);
        scene.player.connection.teleport(
                scene.end.position.x,
                scene.end.position.y,
                scene.end.position.z,
                scene.end.yaw,
                scene.end.pitch);
        clearRecovery(scene.player);
        scene.player.connection.send(new ClientboundClearTitlesPacket(true));
        if (stopSound) {
            scene.player.connection.send(new ClientboundStopSoundPacket(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog1_logic"),
                    SoundSource.VOICE));
        }
        scene.camera.discard();
    }

    /**
     * Places the player between the NPC's home and the anchor, 2.6 to 4 blocks from the NPC,
     * spread sideways by index, facing the NPC.
     */
    private static EndPoint formationEnd(
            ServerPlayer player,
            Entity elias,
            Vec3 commander,
            int index,
            int playerCount) {
        CompoundTag homeData = elias.getPersistentData();
        Vec3 source = homeData.getBoolean(ELIAS_HOME_SET)
                ? new Vec3(homeData.getDouble(ELIAS_HOME_X), homeData.getDouble(ELIAS_HOME_Y), homeData.getDouble(ELIAS_HOME_Z))
                : elias.position();
        // Horizontal direction from the NPC to the anchor; if the anchor is on the NPC, the NPC's
        // look direction is used, then +Z.
        Vec3 toCommander = commander.subtract(source).multiply(1.0, 0.0, 1.0);
        double commanderDistance = toCommander.length();
        if (commanderDistance < 0.01) {
            toCommander = elias.getLookAngle().multiply(1.0, 0.0, 1.0);
            if (toCommander.lengthSqr() < 0.01) {
                toCommander = new Vec3(0.0, 0.0, 1.0);
            }
        }
        toCommander = toCommander.normalize();
        // Example: home (0, 64, 0) and anchor (10, 64, 0) give distance 10 clamped to 4 and center
        // (4, 64, 0); the side axis is (0, 0, 1), so index 0 of 3 is offset by -0.95 to (4, 64,
        // -0.95).
        double distance = Mth.clamp(commanderDistance, 2.6, 4.0);
        Vec3 center = new Vec3(
                source.x + toCommander.x * distance,
                commander.y,
                source.z + toCommander.z * distance);
        Vec3 side = new Vec3(-toCommander.z, 0.0, toCommander.x);
        double lateralOffset = (index - (playerCount - 1) / 2.0) * 0.95;
        Vec3 preferred = center.add(side.scale(lateralOffset));
        Vec3 position = safeFormationPosition(player, preferred, center, commander);
        // Yaw and pitch aim from the player's eye at the NPC's focus point above its home.
        Vec3 eye = position.add(0.0, player.getEyeHeight(), 0.0);
        Vec3 eliasEye = source.add(0.0, elias.getBbHeight() * 0.72, 0.0);
        Vec3 look = eliasEye.subtract(eye);
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        float yaw = (float) (Mth.atan2(look.z, look.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(look.y, horizontal) * Mth.RAD_TO_DEG);
        return new EndPoint(position, yaw, pitch);
    }

    /**
     * Tries the preferred spot, a point 45% toward the center, the center, then the anchor; then
     * rings around the center; if nothing is safe, the unchecked center is returned.
     */
    private static Vec3 safeFormationPosition(
            ServerPlayer player,
            Vec3 preferred,
            Vec3 center,
            Vec3 fallback) {
        List<Vec3> candidates = List.of(
                preferred,
                preferred.lerp(center, 0.45),
                center,
                fallback);
        for (Vec3 candidate : candidates) {
            if (isSafeFormationPosition(player, candidate)) {
                return candidate;
            }
        }

        // Only ring borders are tested: radius r gives 8r points spaced 0.8 blocks apart, up to
        // radius 4.
        for (int radius = 1; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    Vec3 candidate = center.add(dx * 0.80, 0.0, dz * 0.80);
                    if (isSafeFormationPosition(player, candidate)) {
                        return candidate;
                    }
                }
            }
        }

        return center;
    }

    /**
     * A spot is safe if the player's box fits there without collision, has solid ground within
     * 0.12 below, and overlaps no trigger or door block.
     */
    private static boolean isSafeFormationPosition(ServerPlayer player, Vec3 candidate) {
        Vec3 movement = candidate.subtract(player.position());
        AABB moved = player.getBoundingBox().move(movement);
        if (!player.serverLevel().noCollision(player, moved)) {
            return false;
        }
        // Require solid ground just below the candidate position.
        if (player.serverLevel().noCollision(player, moved.move(0.0, -0.12, 0.0))) {
            return false;
        }

        int minX = Mth.floor(moved.minX);
        int minY = Mth.floor(moved.minY);
        int minZ = Mth.floor(moved.minZ);
        int maxX = Mth.floor(moved.maxX);
        int maxY = Mth.floor(moved.maxY);
        int maxZ = Mth.floor(moved.maxZ);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Block block = player.level().getBlockState(new BlockPos(x, y, z)).getBlock();
                    if (block instanceof DialogOneTriggerBlock || block instanceof DoorBlock) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The game mode is stored by its numeric id and restored with GameType.byId.
     */
    private static void rememberRecovery(
            ServerPlayer player,
            GameType gameType,
            Vec3 origin,
            float yaw,
            float pitch) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(RECOVERY_ACTIVE, true);
        data.putInt(RECOVERY_GAME_MODE, gameType.getId());
        data.putDouble(RECOVERY_X, origin.x);
        data.putDouble(RECOVERY_Y, origin.y);
        data.putDouble(RECOVERY_Z, origin.z);
        data.putFloat(RECOVERY_YAW, yaw);
        data.putFloat(RECOVERY_PITCH, pitch);
    }

    /**
     * Undoes a scene from persisted data alone: view, game mode, start position, subtitle, titles
     * and sound; returns false when no recovery data exists.
     */
    public static boolean recoverInterrupted(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(RECOVERY_ACTIVE)) {
            return false;
        }

        player.setCamera(player);
        CutsceneCameraSync.release(player);
        player.setGameMode(GameType.byId(data.getInt(RECOVERY_GAME_MODE)));
        player.connection.teleport(
                data.getDouble(RECOVERY_X),
                data.getDouble(RECOVERY_Y),
                data.getDouble(RECOVERY_Z),
                data.getFloat(RECOVERY_YAW),
                data.getFloat(RECOVERY_PITCH));
        player.connection.send(new DialogSubtitlePayload("", 0));
        player.connection.send(new ClientboundClearTitlesPacket(true));
        player.connection.send(new ClientboundStopSoundPacket(
                ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog1_logic"),
                SoundSource.VOICE));
        clearRecovery(player);
        StoryStatePersistence.save(player);
        return true;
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
     * Aims from the entity's feet position; yaw is atan2 in degrees minus 90, so a target due +Z
     * gives yaw 0.
     */
    private static void face(Entity entity, Vec3 target) {
        Vec3 delta = target.subtract(entity.position());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        entity.setYRot(yaw);
        entity.setXRot((float) -(Mth.atan2(delta.y, horizontal) * Mth.RAD_TO_DEG));
        if (entity instanceof LivingEntity living) {
            living.setYHeadRot(yaw);
            living.setYBodyRot(yaw);
        }
    }

    /**
     * Aims from the eye position and skips targets almost straight above or below, where yaw would
     * be unstable.
     */
    private static void faceNpc(Entity entity, Vec3 target) {
        Vec3 from = entity.position().add(0.0, entity.getEyeHeight(), 0.0);
        Vec3 delta = target.subtract(from);
        if (delta.horizontalDistanceSqr() <= 0.001) {
            return;
        }

        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(delta.y, delta.horizontalDistance()) * Mth.RAD_TO_DEG);
        entity.setYRot(yaw);
        entity.setXRot(pitch);
        entity.setYBodyRot(yaw);
        if (entity instanceof LivingEntity living) {
            living.setYHeadRot(yaw);
        }
    }

    /**
     * Mutable per-player scene state, read and advanced only by this manager.
     */
    private static final class Scene {
        private final ServerPlayer player;
        private final Entity elias;
        /**
         * Not final because rebindCameraAtShot replaces the stand on shot changes.
         */
        private ArmorStand camera;
        private final Vec3 origin;
        private final float originYaw;
        private final float originPitch;
        private final GameType originalGameMode;
        /**
         * Focus point on the NPC and the unit horizontal direction from it toward the player at
         * start; both drive the orbit fallback.
         */
        private final Vec3 target;
        private final Vec3 away;
        private final DialogOneCameraData.CameraPoint stationStart;
        private final DialogOneCameraData.CameraPoint stationEnd;
        private final DialogOneCameraData.CameraPoint officeStart;
        private final DialogOneCameraData.CameraPoint officeEnd;
        private final DialogOneCameraData.CameraPoint quarryStart;
        private final DialogOneCameraData.CameraPoint quarryEnd;
        /**
         * Where restore puts the player, computed when the scene starts.
         */
        private final EndPoint end;
        private int tick;
        /**
         * Index of the next subtitle that has not been sent yet.
         */
        private int nextSubtitle;
        private int currentShot = -1;
        /**
         * Ticks left before the replacement stand is bound; 0 means the current stand is already
         * bound.
         */
        private int cameraRebindDelay;
        private boolean eliasParked;
        private final long startedAtNanos = System.nanoTime();

        private Scene(
                ServerPlayer player,
                Entity elias,
                ArmorStand camera,
                Vec3 origin,
                float originYaw,
                float originPitch,
                GameType originalGameMode,
                Vec3 target,
                Vec3 away,
                DialogOneCameraData.CameraPoint stationStart,
                DialogOneCameraData.CameraPoint stationEnd,
                DialogOneCameraData.CameraPoint officeStart,
                DialogOneCameraData.CameraPoint officeEnd,
                DialogOneCameraData.CameraPoint quarryStart,
                DialogOneCameraData.CameraPoint quarryEnd,
                EndPoint end) {
            this.player = player;
            this.elias = elias;
            this.camera = camera;
            this.origin = origin;
            this.originYaw = originYaw;
            this.originPitch = originPitch;
            this.originalGameMode = originalGameMode;
            this.target = target;
            this.away = away;
            this.stationStart = stationStart;
            this.stationEnd = stationEnd;
            this.officeStart = officeStart;
            this.officeEnd = officeEnd;
            this.quarryStart = quarryStart;
            this.quarryEnd = quarryEnd;
            this.end = end;
        }
    }

    /**
     * Feet position plus the yaw and pitch the player faces after the scene.
     */
    private record EndPoint(Vec3 position, float yaw, float pitch) {
    }

    /**
     * Ticks remaining before the NPC with this UUID is parked.
     */
    private static final class KnockSequence {
        private int delay;
        private final UUID eliasId;

        private KnockSequence(int delay, UUID eliasId) {
            this.delay = delay;
            this.eliasId = eliasId;
        }
    }
}
