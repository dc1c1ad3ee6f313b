/*
 * Runs a timed story cutscene for a player. The player is put in spectator mode behind an
 * invisible armor-stand camera, one voice track plays, and a tagged NPC walks from his stored home
 * to a named destination while timed subtitle lines are sent; then the screen fades, the player is
 * moved to the entrance hall and story progress is marked. Named camera points come from
 * DialogOneCameraData and are used only when their dimension matches the player's. Each running
 * scene lives in ACTIVE and is advanced by onServerTick; skip, reset, a removed NPC or a removed
 * player end it early. The player's prior game mode and position are written to persistent data at
 * start so recoverInterrupted can restore them later.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.block.StoryDoorData;
import de.welmevo.story.content.StoryContent;
import de.welmevo.story.database.StoryStatePersistence;
import de.welmevo.story.network.DialogSubtitlePayload;
import de.welmevo.story.network.ScreenFadePayload;
import de.welmevo.story.party.StoryPartyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DialogThreeManager {
    /**
     * Entity tag marking the NPC this scene uses; bindElias keeps it on one entity by removing it
     * from every other tagged entity it finds.
     */
    public static final String ELIAS_TAG = "welmevo_dialog3_elias";

    /**
     * Keys in the NPC's persistent data holding his home position; findElias measures distance
     * from this home instead of his current position, and hideElias and showElias park and place
     * him there.
     */
    private static final String HOME_SET = "haverfieldDialog3HomeSet";
    private static final String HOME_X = "haverfieldDialog3HomeX";
    private static final String HOME_Y = "haverfieldDialog3HomeY";
    private static final String HOME_Z = "haverfieldDialog3HomeZ";

    /**
     * Scene timeline in scene ticks of 50 ms: the NPC appears at 48, starts walking at 76 and
     * arrives at 236, the 160-tick span that moveElias divides by.
     */
    private static final int ELIAS_APPEAR_TICK = 48;
    private static final int ELIAS_WALK_TICK = 76;
    private static final int ELIAS_ARRIVAL_TICK = 236;
    private static final String ELIAS_DESTINATION = "dialog3_elias_ziel";
    /**
     * Voice track length in scene ticks; subtitles and the second camera leg end here and the fade
     * starts here, the teleport follows 20 ticks later at 3745 and the scene closes at 3767.
     */
    private static final int AUDIO_LENGTH_TICKS = 3725;
    private static final int TELEPORT_TICK = 3745;
    private static final int SCENE_END_TICK = 3767;

    /**
     * Names of camera points looked up per scene; any that is missing or stored for another
     * dimension becomes null and the fallbacks in moveCamera and teleportToEntrance apply.
     */
    private static final String CAMERA_START = "dialog3_kamera_start";
    private static final String CAMERA_MIDDLE = "dialog3_kamera_mitte";
    private static final String CAMERA_WALL = "dialog3_kamera_wand";
    private static final String ENTRANCE_HALL = "dialog3_eingangshalle";
    /**
     * Delay handed to the sanatorium door schedule after the entrance-hall teleport; at 20 ticks a
     * second this is five minutes.
     */
    private static final long SANATORIUM_DOOR_CLOSE_DELAY_TICKS = 6_000L;

    /**
     * Keys in the player's persistent data, kept apart from the in-memory Scene so
     * recoverInterrupted can undo a scene after ACTIVE no longer holds it.
     */
    private static final String RECOVERY_ACTIVE = "haverfieldDialog3RecoveryActive";
    private static final String RECOVERY_GAME_MODE = "haverfieldDialog3RecoveryGameMode";
    private static final String RECOVERY_X = "haverfieldDialog3RecoveryX";
    private static final String RECOVERY_Y = "haverfieldDialog3RecoveryY";
    private static final String RECOVERY_Z = "haverfieldDialog3RecoveryZ";
    private static final String RECOVERY_YAW = "haverfieldDialog3RecoveryYaw";
    private static final String RECOVERY_PITCH = "haverfieldDialog3RecoveryPitch";

    /**
     * Start tick of each subtitle line, ascending; entry i shows translation key line.(i+1), so
     * the 41 entries map to line.1 through line.41, and each line lasts until the next entry
     * starts.
     */
    private static final int[] SUBTITLE_TICKS = {
            0, 58, 172, 360, 486, 556, 656, 774, 894, 957, 1055, 1122, 1190,
            1268, 1381, 1462, 1554, 1621, 1695, 1766, 1833, 1932, 1998, 2121,
            2204, 2331, 2407, 2502, 2561, 2695, 2746, 2856, 2907, 3001, 3101,
            3204, 3313, 3380, 3452, 3550, 3665
    };

    /**
     * Running scenes keyed by player UUID, so a player has at most one; several scenes may share
     * the same NPC entity, which is why cleanup checks isUsedByOtherScene.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();

    /**
     * Single-player start that is refused once the player has the PATIENT_SCENE_03 progress mark.
     */
    public static boolean trigger(ServerPlayer player, Vec3 triggerPosition) {
        return start(player, false, triggerPosition);
    }

    /**
     * Starts the scene for every party member in the source's level at once, each placed in a slot
     * beside the others at the trigger point. Returns false when the source holds a captive, when
     * no member is in the level, or when any member already has a scene running; otherwise returns
     * true if at least one start succeeded.
     */
    public static boolean triggerOnlineTeam(ServerPlayer source, Vec3 triggerPosition) {
        if (SanatoriumCaptureData.hasCaptive(source)) {
            return false;
        }

        List<ServerPlayer> participants = StoryPartyManager.members(source).stream()
                .filter(player -> player.serverLevel() == source.serverLevel())
                .toList();
        if (participants.isEmpty()) {
            return false;
        }
        if (participants.stream().anyMatch(player -> ACTIVE.containsKey(player.getUUID()))) {
            return false;
        }
        // noneMatch on the negation means every participant already has the mark; the team is
        // refused only then, and otherwise all members start with force, so finished members
        // replay alongside the others.
        if (participants.stream().noneMatch(player -> !StageThreeProgress.has(player, "PATIENT_SCENE_03"))) {
            return false;
        }

        boolean started = false;
        Vec3 sourcePosition = source.position();
        // Index and team size pick each member's sideways slot, see teamStart.
        for (int index = 0; index < participants.size(); index++) {
            ServerPlayer participant = participants.get(index);
            started |= start(
                    participant,
                    true,
                    triggerPosition,
                    teamStart(participant, triggerPosition, sourcePosition, index, participants.size())
            );
        }
        return started;
    }

    /**
     * Public start at the player's own position; force skips the completed-scene check.
     */
    public static boolean start(ServerPlayer player, boolean force) {
        return start(player, force, player.position());
    }

    /**
     * Test entry that clears the entrance-hall scream and apparition state before forcing a fresh
     * run.
     */
    public static boolean test(ServerPlayer player) {
        EntranceHallScreamManager.reset(player);
        ApparitionManager.reset(player);
        return start(player, true, player.position());
    }

    private static boolean start(ServerPlayer player, boolean force, Vec3 triggerPosition) {
        return start(player, force, triggerPosition, null);
    }

    /**
     * Builds and registers one scene. Order matters: the NPC is parked first so his home keys are
     * set before Scene reads them as eliasStart, the team placement happens before origin is
     * captured so a stop returns the player to the team slot, and recovery data is written before
     * the switch to spectator.
     */
    private static boolean start(
            ServerPlayer player,
            boolean force,
            Vec3 triggerPosition,
            StartPoint teamStart
    ) {
        if (ACTIVE.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("message.welmevo_story.dialog3_running"));
            return false;
        }
        // Without force, a player who already has the progress mark is refused without a message.
        if (!force && StageThreeProgress.has(player, "PATIENT_SCENE_03")) return false;

        // Nearest tagged NPC to the trigger point, measured from his stored home.
        Entity elias = findElias(player, triggerPosition);
        if (elias == null) {
            player.sendSystemMessage(Component.translatable("message.welmevo_story.dialog3_elias_missing"));
            return false;
        }
        hideElias(elias);
        if (teamStart != null) {
            player.connection.teleport(
                    teamStart.position.x,
                    teamStart.position.y,
                    teamStart.position.z,
                    teamStart.yaw,
                    teamStart.pitch
            );
        }
        // The voice track is started once here; the timeline afterwards follows elapsed real time,
        // not the sound itself.
        player.playNotifySound(StoryContent.DIALOG_THREE.get(), SoundSource.VOICE, 1.0F, 1.0F);

        DialogOneCameraData.CameraPoint destination = DialogOneCameraData.get(player.serverLevel())
                .get(ELIAS_DESTINATION)
                .filter(value -> value.dimension()
                        .equals(player.level().dimension().location().toString()))
                .orElse(null);
        DialogOneCameraData data = DialogOneCameraData.get(player.serverLevel());
        DialogOneCameraData.CameraPoint cameraStart = point(player, data, CAMERA_START);
        DialogOneCameraData.CameraPoint cameraMiddle = point(player, data, CAMERA_MIDDLE);
        DialogOneCameraData.CameraPoint cameraWall = point(player, data, CAMERA_WALL);
        DialogOneCameraData.CameraPoint entranceHall = point(player, data, ENTRANCE_HALL);
        Vec3 origin = player.position();
        float originYaw = player.getYRot();
        float originPitch = player.getXRot();
        GameType originalGameMode = player.gameMode.getGameModeForPlayer();
        rememberRecovery(player, originalGameMode, origin, originYaw, originPitch);

        player.setGameMode(GameType.SPECTATOR);
        // Moves the player's body so its eye sits at the starting camera point; without that point
        // the player stays where they are.
        if (cameraStart != null) {
            Vec3 eye = cameraStart.position();
            player.connection.teleport(
                    eye.x,
                    eye.y - player.getEyeHeight(),
                    eye.z,
                    cameraStart.yaw(),
                    cameraStart.pitch()
            );
        }
        ArmorStand camera = createCamera(player, cameraStart);
        player.serverLevel().addFreshEntity(camera);
        player.setCamera(camera);
        CutsceneCameraSync.follow(player, camera);

        // Scene's constructor reads the NPC's home and his NoAi flag at this moment.
        ACTIVE.put(player.getUUID(), new Scene(
                player,
                elias,
                destination,
                camera,
                origin,
                originYaw,
                originPitch,
                originalGameMode,
                cameraStart,
                cameraMiddle,
                cameraWall,
                entranceHall
        ));
        // Saves right away so the recovery data written above is persisted with the player's
        // state.
        StoryStatePersistence.save(player);
        return true;
    }

    /**
     * Ends the scene at once with the same completion as a natural end, including progress marks,
     * but also stops the voice track; returns false if no scene was running.
     */
    public static boolean skip(ServerPlayer player) {
        Scene scene = ACTIVE.remove(player.getUUID());
        if (scene == null) return false;
        finish(scene, true);
        return true;
    }

    /**
     * Aborts any running scene through stop, which returns the player to where it began, then
     * clears the progress marks this scene sets so it can run again.
     */
    public static void reset(ServerPlayer player) {
        Scene scene = ACTIVE.remove(player.getUUID());
        if (scene != null) {
            stop(scene);
        }
        player.removeTag("welmevo_stage3_PATIENT_SCENE_03");
        StageThreeProgress.clear(player, "DIALOG_03_TEAM_COMPLETE");
        StageThreeProgress.clear(player, "CHURCH_OBJECTIVE");
        EntranceHallScreamManager.reset(player);
    }

    /**
     * Makes the given entity the only tagged NPC: every other tagged entity in all levels is
     * parked and untagged, then this one is tagged, gets a home from its current position unless
     * one is already stored, and is parked.
     */
    public static void bindElias(Entity elias) {
        if (elias.getServer() != null) {
            elias.getServer().getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> {
                if (entity != elias && entity.getTags().contains(ELIAS_TAG)) {
                    hideElias(entity);
                    entity.removeTag(ELIAS_TAG);
                }
            }));
        }
        elias.addTag(ELIAS_TAG);
        rememberHome(elias);
        hideElias(elias);
    }

    /**
     * Stores the player's position as the nearest NPC's new home and parks him there; returns
     * false when no NPC is found or he may not be moved now.
     */
    public static boolean relocateElias(ServerPlayer player) {
        // Refused while this player's scene or any scene using this Elias runs, because that
        // scene shows Elias at his stored home.
        if (ACTIVE.containsKey(player.getUUID())) return false;
        Entity elias = findElias(player, player.position());
        if (elias == null || isActiveElias(elias)) return false;
        CompoundTag data = elias.getPersistentData();
        data.putBoolean(HOME_SET, true);
        data.putDouble(HOME_X, player.getX());
        data.putDouble(HOME_Y, player.getY());
        data.putDouble(HOME_Z, player.getZ());
        hideElias(elias);
        return true;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Once every 20 server ticks, each tagged NPC not in a running scene is parked again at
        // his home, so an NPC that was pushed or wandered off is put back.
        if (event.getServer().getTickCount() % 20 == 0) {
            event.getServer().getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> {
                if (entity.getTags().contains(ELIAS_TAG) && !isActiveElias(entity)) {
                    rememberHome(entity);
                    hideElias(entity);
                }
            }));
        }

        Iterator<Scene> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            Scene scene = iterator.next();
            // A removed player object means the player is gone; camera, game mode and recovery
            // data are restored without teleporting, the scene is dropped, and the NPC stays
            // visible if another scene still uses him.
            if (scene.player.isRemoved()) {
                scene.player.setCamera(scene.player);
                CutsceneCameraSync.release(scene.player);
                scene.player.setGameMode(scene.originalGameMode);
                scene.camera.discard();
                if (!isUsedByOtherScene(scene.elias, scene)) {
                    hideElias(scene.elias);
                }
                clearRecovery(scene.player);
                iterator.remove();
                continue;
            }
            // If the NPC entity is gone the scene cannot continue, so it is aborted through stop
            // and the player is told.
            if (scene.elias.isRemoved()) {
                stop(scene);
                scene.player.sendSystemMessage(Component.translatable("message.welmevo_story.dialog3_elias_missing"));
                iterator.remove();
                continue;
            }

            // Scene time comes from elapsed real time at 50 ms per tick, so server lag does not
            // let the cutscene drift from the audio; after 10 s, 10,000,000,000 ns / 50,000,000
            // gives tick 200.
            scene.tick = (int) ((System.nanoTime() - scene.startedAtNanos) / 50_000_000L);
            // Zeroed each tick to keep the spectator body still.
            scene.player.setDeltaMovement(Vec3.ZERO);
            moveCamera(scene);
            if (!scene.teleported) {
                CutsceneCameraSync.follow(scene.player, scene.camera);
            }
            if (!scene.eliasShown && scene.tick >= ELIAS_APPEAR_TICK) {
                showElias(scene.elias);
                scene.eliasShown = true;
            }
            moveElias(scene);

            int currentSubtitle = -1;
            // Finds the last subtitle whose start tick has passed; at tick 400 entries 0 to 3
            // qualify (360 ≤ 400 < 486), so index 3 is chosen.
            for (int index = 0; index < SUBTITLE_TICKS.length && scene.tick >= SUBTITLE_TICKS[index]; index++) {
                currentSubtitle = index;
            }
            // nextSubtitle makes each line send once; if lag skips past several start ticks, only
            // the latest of them is sent.
            if (currentSubtitle >= scene.nextSubtitle) {
                showSubtitle(scene.player, currentSubtitle);
                scene.nextSubtitle = currentSubtitle + 1;
            }

            // At audio end the subtitle is cleared and a 20-tick fade payload is sent; the
            // teleport below waits until 3745, exactly those 20 ticks later, and then sends the
            // second fade payload.
            if (!scene.fading && scene.tick >= AUDIO_LENGTH_TICKS) {
                scene.fading = true;
                scene.player.connection.send(new DialogSubtitlePayload("", 0));
                scene.player.connection.send(new ScreenFadePayload(1, 20));
            }
            if (!scene.teleported && scene.tick >= TELEPORT_TICK) {
                teleportToEntrance(scene);
                scene.teleported = true;
                scene.player.connection.send(new ScreenFadePayload(2, 20));
            }
            // Ends 22 ticks after the teleport; finish then sees teleported already set and only
            // restores camera, game mode and recovery data.
            if (scene.tick >= SCENE_END_TICK) {
                finish(scene, false);
                iterator.remove();
            }
        }
    }

    /**
     * Sends one subtitle with a display time reaching the next line's start. For index 0 the end
     * is 58, stay is max(30, 58-0-8)=50 and the payload time is 58; the last line ends at
     * AUDIO_LENGTH_TICKS, so 3725-3665-8=52 gives 60. The 30 floor applies only to lines less than
     * 38 ticks apart.
     */
    private static void showSubtitle(ServerPlayer player, int index) {
        int end = index + 1 < SUBTITLE_TICKS.length
                ? SUBTITLE_TICKS[index + 1]
                : AUDIO_LENGTH_TICKS;
        int stay = Math.max(30, end - SUBTITLE_TICKS[index] - 8);
        player.connection.send(new DialogSubtitlePayload(
                "subtitle.welmevo_story.dialog3.line." + (index + 1),
                stay + 8
        ));
    }

    /**
     * Completes the scene: clears text, optionally stops audio, sets the three progress marks,
     * shows the new-objective title (10 ticks in, 100 stay, 20 out), then releases the NPC and the
     * player. isUsedByOtherScene excludes only this scene, so it works whether or not the caller
     * has already taken it out of ACTIVE.
     */
    private static void finish(Scene scene, boolean stopAudio) {
        scene.player.connection.send(new DialogSubtitlePayload("", 0));
        scene.player.connection.send(new ClientboundClearTitlesPacket(true));
        if (stopAudio) {
            scene.player.connection.send(new ClientboundStopSoundPacket(
                    ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog3"),
                    SoundSource.VOICE
            ));
        }
        StageThreeProgress.mark(scene.player, "PATIENT_SCENE_03");
        StageThreeProgress.mark(scene.player, "DIALOG_03_TEAM_COMPLETE");
        StageThreeProgress.mark(scene.player, "CHURCH_OBJECTIVE");
        scene.player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 100, 20));
        scene.player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("title.welmevo_story.church_objective")
        ));
        scene.player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.welmevo_story.new_objective").withStyle(ChatFormatting.GOLD)
        ));
        restoreEliasAi(scene);
        if (!isUsedByOtherScene(scene.elias, scene)) {
            hideElias(scene.elias);
        }

        // Without an earlier teleport, the entrance move does the restoring; after one, camera,
        // game mode and recovery data are restored here directly.
        if (!scene.teleported) {
            teleportToEntrance(scene);
            scene.teleported = true;
        } else {
            scene.player.setCamera(scene.player);
            CutsceneCameraSync.release(scene.player);
            scene.player.setGameMode(scene.originalGameMode);
            clearRecovery(scene.player);
        }
        scene.camera.discard();
        StoryStatePersistence.save(scene.player);
    }

    /**
     * Aborts without marking progress: clears text and audio, releases the NPC unless another
     * scene uses him, restores camera and game mode and puts the player back at the scene's
     * origin.
     */
    private static void stop(Scene scene) {
        scene.player.connection.send(new DialogSubtitlePayload("", 0));
        scene.player.connection.send(new ClientboundClearTitlesPacket(true));
        scene.player.connection.send(new ClientboundStopSoundPacket(
                ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog3"),
                SoundSource.VOICE
        ));
        restoreEliasAi(scene);
        if (!isUsedByOtherScene(scene.elias, scene)) {
            hideElias(scene.elias);
        }
        scene.player.setCamera(scene.player);
        CutsceneCameraSync.release(scene.player);
        scene.player.setGameMode(scene.originalGameMode);
        scene.player.connection.teleport(
                scene.origin.x,
                scene.origin.y,
                scene.origin.z,
                scene.originYaw,
                scene.originPitch
        );
        scene.camera.discard();
        clearRecovery(scene.player);
    }

    /**
     * Picks the tagged entity in the player's level whose home, or current position if no home is
     * stored, is closest to reference by squared distance; on a tie the first found is kept, and
     * null means none exists in this level.
     */
    private static Entity findElias(ServerPlayer player, Vec3 reference) {
        Entity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (!entity.getTags().contains(ELIAS_TAG)) continue;
            CompoundTag data = entity.getPersistentData();
            double x = data.getBoolean(HOME_SET) ? data.getDouble(HOME_X) : entity.getX();
            double y = data.getBoolean(HOME_SET) ? data.getDouble(HOME_Y) : entity.getY();
            double z = data.getBoolean(HOME_SET) ? data.getDouble(HOME_Z) : entity.getZ();
            double distance = reference.distanceToSqr(x, y, z);
            if (distance < closestDistance) {
                closest = entity;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * True if any running scene uses this entity; the check compares object identity, not UUID.
     */
    private static boolean isActiveElias(Entity entity) {
        return ACTIVE.values().stream().anyMatch(scene -> scene.elias == entity);
    }

    private static boolean isUsedByOtherScene(Entity entity, Scene excluded) {
        return ACTIVE.values().stream().anyMatch(scene -> scene != excluded && scene.elias == entity);
    }

    /**
     * Fills the home keys from the entity's current position the first time and reuses the stored
     * values later. A home within 32 blocks of the build limit is replaced by ground found below;
     * with a limit of 320, any y from 288 up is moved.
     */
    private static void rememberHome(Entity elias) {
        CompoundTag data = elias.getPersistentData();
        double x = data.getBoolean(HOME_SET) ? data.getDouble(HOME_X) : elias.getX();
        double y = data.getBoolean(HOME_SET) ? data.getDouble(HOME_Y) : elias.getY();
        double z = data.getBoolean(HOME_SET) ? data.getDouble(HOME_Z) : elias.getZ();
        if (y >= elias.level().getMaxBuildHeight() - 32.0D) {
            y = findSafeGroundY(elias, x, z);
        }
        data.putBoolean(HOME_SET, true);
        data.putDouble(HOME_X, x);
        data.putDouble(HOME_Y, y);
        data.putDouble(HOME_Z, z);
    }

    /**
     * Scans the single column at the floored x and z downward from sea level, capped at three
     * below the build limit, and returns the first y with free feet and head cells over a solid
     * cell; if none is found, sea level is returned.
     */
    private static double findSafeGroundY(Entity entity, double x, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int blockX = Mth.floor(x);
        int blockZ = Mth.floor(z);
        int startY = Math.min(entity.level().getSeaLevel(), entity.level().getMaxBuildHeight() - 3);

        for (int y = startY; y > entity.level().getMinBuildHeight(); y--) {
            pos.set(blockX, y, blockZ);
            boolean feetFree = entity.level().getBlockState(pos)
                    .getCollisionShape(entity.level(), pos)
                    .isEmpty();

            pos.setY(y + 1);
            boolean headFree = entity.level().getBlockState(pos)
                    .getCollisionShape(entity.level(), pos)
                    .isEmpty();

            pos.setY(y - 1);
            boolean floor = !entity.level().getBlockState(pos)
                    .getCollisionShape(entity.level(), pos)
                    .isEmpty();
            if (feetFree && headFree && floor) return y;
        }
        return entity.level().getSeaLevel();
    }

    /**
     * Brings the NPC back from parking, places him at his home and makes him visible; the home is
     * refreshed first so the keys are set.
     */
    private static void showElias(Entity elias) {
        rememberHome(elias);
        CompoundTag data = elias.getPersistentData();
        StoryNpcParking.restore(elias);
        elias.teleportTo(
                data.getDouble(HOME_X),
                data.getDouble(HOME_Y),
                data.getDouble(HOME_Z)
        );
        elias.setInvisible(false);
    }

    /**
     * Parks the NPC at his home. When he is already parked within 0.1 blocks of it (squared
     * distance 0.01), only invisibility and no-gravity are reapplied, so the once-a-second call in
     * onServerTick does not park him again.
     */
    private static void hideElias(Entity elias) {
        rememberHome(elias);
        CompoundTag data = elias.getPersistentData();
        double homeY = data.getDouble(HOME_Y);
        if (StoryNpcParking.isParked(elias)
                && elias.distanceToSqr(
                data.getDouble(HOME_X),
                homeY,
                data.getDouble(HOME_Z)
        ) <= 0.01D) {
            elias.setInvisible(true);
            elias.setNoGravity(true);
            return;
        }

        StoryNpcParking.park(
                elias,
                data.getDouble(HOME_X),
                homeY,
                data.getDouble(HOME_Z)
        );
    }

    /**
     * Moves the NPC from eliasStart to the destination over ticks 76 to 236 with smoothstep
     * easing. At tick 116 progress is 40/160=0.25, eased to 0.25²×(3−0.5)=0.15625; at 156 it is
     * 0.5 both raw and eased. Without a destination he stays at home.
     */
    private static void moveElias(Scene scene) {
        if (!scene.eliasShown || scene.destination == null || scene.tick < ELIAS_WALK_TICK) return;
        double progress = Mth.clamp((scene.tick - ELIAS_WALK_TICK) / 160.0D, 0.0D, 1.0D);
        progress = progress * progress * (3.0D - 2.0D * progress);
        Vec3 position = scene.eliasStart.lerp(scene.destination.position(), progress);
        scene.elias.teleportTo(position.x, position.y, position.z);
        // While walking he faces along the path with level pitch; after arrival he turns to the
        // player's eyes.
        if (scene.tick < ELIAS_ARRIVAL_TICK) {
            faceElias(scene.elias, scene.destination.position().subtract(scene.eliasStart), false);
        } else {
            Vec3 eyes = scene.elias.position().add(0.0D, scene.elias.getEyeHeight(), 0.0D);
            faceElias(scene.elias, scene.player.getEyePosition().subtract(eyes), true);
        }
    }

    /**
     * Yaw follows Minecraft's convention where 0 faces +z: a direction of (0,0,1) gives
     * atan2(1,0)=90, minus 90, so 0. Near-vertical directions are skipped because yaw is undefined
     * there.
     */
    private static void faceElias(Entity elias, Vec3 direction, boolean includePitch) {
        if (direction.horizontalDistanceSqr() <= 0.001D) return;
        float yaw = (float) (Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = includePitch
                ? (float) -(Mth.atan2(direction.y, direction.horizontalDistance()) * Mth.RAD_TO_DEG)
                : 0.0F;
        elias.setYRot(yaw);
        elias.setXRot(pitch);
        elias.setYBodyRot(yaw);
        if (elias instanceof LivingEntity living) living.setYHeadRot(yaw);
    }

    /**
     * Puts the NoAi flag back to what it was when the scene was created.
     */
    private static void restoreEliasAi(Scene scene) {
        if (scene.elias instanceof Mob mob) {
            mob.setNoAi(scene.eliasOriginallyNoAi);
        }
    }

    /**
     * Returns the named camera point only if it is stored for the player's current dimension,
     * otherwise null.
     */
    private static DialogOneCameraData.CameraPoint point(
            ServerPlayer player,
            DialogOneCameraData data,
            String name
    ) {
        return data.get(name)
                .filter(value -> value.dimension()
                        .equals(player.level().dimension().location().toString()))
                .orElse(null);
    }

    /**
     * Places a team member 1.8 blocks out from the trigger point on the source's side, at the
     * source's height, spread sideways by 0.85 blocks per slot around the center. For three
     * members the offsets are −0.85, 0 and 0.85; for two, −0.425 and 0.425. The member faces the
     * trigger point with level pitch.
     */
    private static StartPoint teamStart(
            ServerPlayer player,
            Vec3 barricade,
            Vec3 source,
            int index,
            int teamSize
    ) {
        // Horizontal direction from trigger to source; if the source stands on the trigger point,
        // the reverse of the player's look is used, then +z as a last fallback, so normalize never
        // gets a zero vector.
        Vec3 outward = source.subtract(barricade).multiply(1.0D, 0.0D, 1.0D);
        if (outward.lengthSqr() < 0.01D) {
            outward = player.getLookAngle().multiply(-1.0D, 0.0D, -1.0D);
        }
        if (outward.lengthSqr() < 0.01D) {
            outward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        outward = outward.normalize();
        Vec3 center = new Vec3(barricade.x + outward.x * 1.8D, source.y, barricade.z + outward.z * 1.8D);
        Vec3 side = new Vec3(-outward.z, 0.0D, outward.x);
        double lateralOffset = (index - (teamSize - 1) / 2.0D) * 0.85D;
        Vec3 preferred = center.add(side.scale(lateralOffset));
        Vec3 position = safeTeamPosition(player, preferred, center, source);
        Vec3 facing = barricade.subtract(position);
        float yaw = (float) (Mth.atan2(facing.z, facing.x) * Mth.RAD_TO_DEG) - 90.0F;
        return new StartPoint(position, yaw, 0.0F);
    }

    /**
     * Returns the first candidate where the player's bounding box, shifted there, collides with
     * nothing; if none fits, the player keeps the current position.
     */
    private static Vec3 safeTeamPosition(ServerPlayer player, Vec3... candidates) {
        for (Vec3 candidate : candidates) {
            Vec3 movement = candidate.subtract(player.position());
            if (player.serverLevel().noCollision(player, player.getBoundingBox().move(movement))) {
                return candidate;
            }
        }
        return player.position();
    }

    /**
     * The armor stand is lowered by its own eye height so that its eye, which the player views
     * through, sits on the camera point; without a start point it copies the player's eye position
     * and rotation.
     */
    private static ArmorStand createCamera(ServerPlayer player, DialogOneCameraData.CameraPoint cameraStart) {
        Vec3 eye = cameraStart != null ? cameraStart.position() : player.getEyePosition();
        float yaw = cameraStart != null ? cameraStart.yaw() : player.getYRot();
        float pitch = cameraStart != null ? cameraStart.pitch() : player.getXRot();
        ArmorStand camera = new ArmorStand(player.serverLevel(), eye.x, eye.y, eye.z);
        camera.moveTo(eye.x, eye.y - camera.getEyeHeight(), eye.z, yaw, pitch);
        camera.setInvisible(true);
        camera.setInvulnerable(true);
        camera.setNoGravity(true);
        camera.setSilent(true);
        camera.addTag("welmevo_cutscene_camera");
        camera.setYHeadRot(yaw);
        camera.setYBodyRot(yaw);
        return camera;
    }

    /**
     * The camera moves from start to middle over ticks 0 to 300, then from middle to wall over 300
     * to 3725, with smoothstep easing; at tick 150 progress is 0.5. It stops moving once the
     * player has been teleported.
     */
    private static void moveCamera(Scene scene) {
        if (scene.teleported) return;

        DialogOneCameraData.CameraPoint from;
        DialogOneCameraData.CameraPoint to;
        double progress;
        if (scene.tick < 300) {
            from = scene.cameraStart;
            to = scene.cameraMiddle;
            progress = scene.tick / 300.0D;
        } else {
            from = scene.cameraMiddle;
            to = scene.cameraWall;
            progress = (scene.tick - 300)
                    / (double) (AUDIO_LENGTH_TICKS - 300);
        }
        // A missing point on either end is replaced by the other, holding the camera still; with
        // both missing it sits at the player's origin position.
        if (from == null) from = to;
        if (to == null) to = from;
        if (from == null) {
            scene.camera.moveTo(
                    scene.origin.x,
                    scene.origin.y,
                    scene.origin.z,
                    scene.originYaw,
                    scene.originPitch
            );
            scene.camera.setYHeadRot(scene.originYaw);
            scene.camera.setYBodyRot(scene.originYaw);
            return;
        }

        progress = Mth.clamp(progress, 0.0D, 1.0D);
        progress = progress * progress * (3.0D - 2.0D * progress);
        Vec3 eye = from.position().lerp(to.position(), progress);
        float yaw = Mth.rotLerp((float) progress, from.yaw(), to.yaw());
        float pitch = Mth.lerp((float) progress, from.pitch(), to.pitch());
        scene.camera.moveTo(eye.x, eye.y - scene.camera.getEyeHeight(), eye.z, yaw, pitch);
        scene.camera.setYHeadRot(yaw);
        scene.camera.setYBodyRot(yaw);
        // Once the NPC is visible, the rotation from the camera points is overridden to look at
        // 90% of his eye height, so the stored yaw and pitch steer only the first 48 ticks.
        if (scene.eliasShown) {
            faceCamera(scene.camera, scene.elias.position().add(
                    0.0D,
                    scene.elias.getEyeHeight() * 0.9D,
                    0.0D
            ));
        }
    }

    /**
     * Hands the view back and restores the game mode, then moves the player to the entrance hall
     * with its story effects, or back to the scene's origin if no hall point exists; the camera
     * entity is left for the caller to discard.
     */
    private static void teleportToEntrance(Scene scene) {
        scene.player.setCamera(scene.player);
        scene.player.setGameMode(scene.originalGameMode);
        if (scene.entranceHall != null) {
            Vec3 eye = scene.entranceHall.position();
            scene.player.connection.teleport(
                    eye.x,
                    eye.y - scene.player.getEyeHeight(),
                    eye.z,
                    scene.entranceHall.yaw(),
                    scene.entranceHall.pitch()
            );
            StageThreeProgress.mark(scene.player, "ENTRANCE_HALL_ARRIVED");
            StoryDoorData.get(scene.player.serverLevel())
                    .scheduleSanatoriumClose(
                            scene.player.getServer(),
                            SANATORIUM_DOOR_CLOSE_DELAY_TICKS
                    );
            EntranceHallScreamManager.arm(scene.player);
        } else {
            scene.player.connection.teleport(
                    scene.origin.x,
                    scene.origin.y,
                    scene.origin.z,
                    scene.originYaw,
                    scene.originPitch
            );
        }
        CutsceneCameraSync.release(scene.player);
        clearRecovery(scene.player);
    }

    /**
     * Restores a player from the recovery keys written at scene start, returning false when none
     * are stored; resets view, game mode and position, clears text and audio, removes the keys and
     * saves.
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
                data.getFloat(RECOVERY_PITCH)
        );
        player.connection.send(new DialogSubtitlePayload("", 0));
        player.connection.send(new ClientboundClearTitlesPacket(true));
        player.connection.send(new ClientboundStopSoundPacket(
                ResourceLocation.fromNamespaceAndPath("welmevo_story", "dialog3"),
                SoundSource.VOICE
        ));
        clearRecovery(player);
        StoryStatePersistence.save(player);
        return true;
    }

    /**
     * Written at scene start; each path that ends a scene removes these keys again through
     * clearRecovery.
     */
    private static void rememberRecovery(
            ServerPlayer player,
            GameType gameMode,
            Vec3 position,
            float yaw,
            float pitch
    ) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(RECOVERY_ACTIVE, true);
        data.putInt(RECOVERY_GAME_MODE, gameMode.getId());
        data.putDouble(RECOVERY_X, position.x);
        data.putDouble(RECOVERY_Y, position.y);
        data.putDouble(RECOVERY_Z, position.z);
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
     * Aims the camera's eye at target; pitch is the negated elevation angle, so a target above
     * gives a negative pitch, which looks up in Minecraft.
     */
    private static void faceCamera(Entity camera, Vec3 target) {
        Vec3 delta = target.subtract(camera.position().add(0.0D, camera.getEyeHeight(), 0.0D));
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        camera.setYRot(yaw);
        camera.setXRot((float) -(Mth.atan2(delta.y, horizontal) * Mth.RAD_TO_DEG));
        if (camera instanceof LivingEntity living) {
            living.setYHeadRot(yaw);
            living.setYBodyRot(yaw);
        }
    }

    /**
     * Per-player scene state. tick is recomputed from startedAtNanos on each server tick,
     * nextSubtitle is the index of the next line to send, and eliasShown, fading and teleported
     * make their one-time steps run once.
     */
    private static final class Scene {
        private final ServerPlayer player;
        private final Entity elias;
        private final DialogOneCameraData.CameraPoint destination;
        /**
         * Read from the NPC's home keys at construction, which is why start parks him first so the
         * keys are set.
         */
        private final Vec3 eliasStart;
        private final boolean eliasOriginallyNoAi;
        private final ArmorStand camera;
        private final Vec3 origin;
        private final float originYaw;
        private final float originPitch;
        private final GameType originalGameMode;
        private final DialogOneCameraData.CameraPoint cameraStart;
        private final DialogOneCameraData.CameraPoint cameraMiddle;
        private final DialogOneCameraData.CameraPoint cameraWall;
        private final DialogOneCameraData.CameraPoint entranceHall;
        /**
         * Real-time start, taken when the Scene is created.
         */
        private final long startedAtNanos = System.nanoTime();
        private int tick;
        private int nextSubtitle;
        private boolean eliasShown;
        private boolean fading;
        private boolean teleported;

        private Scene(
                ServerPlayer player,
                Entity elias,
                DialogOneCameraData.CameraPoint destination,
                ArmorStand camera,
                Vec3 origin,
                float originYaw,
                float originPitch,
                GameType originalGameMode,
                DialogOneCameraData.CameraPoint cameraStart,
                DialogOneCameraData.CameraPoint cameraMiddle,
                DialogOneCameraData.CameraPoint cameraWall,
                DialogOneCameraData.CameraPoint entranceHall
        ) {
            this.player = player;
            this.elias = elias;
            this.destination = destination;
            CompoundTag data = elias.getPersistentData();
            this.eliasStart = new Vec3(
                    data.getDouble(HOME_X),
                    data.getDouble(HOME_Y),
                    data.getDouble(HOME_Z)
            );
            this.eliasOriginallyNoAi = elias instanceof Mob mob && mob.isNoAi();
            this.camera = camera;
            this.origin = origin;
            this.originYaw = originYaw;
            this.originPitch = originPitch;
            this.originalGameMode = originalGameMode;
            this.cameraStart = cameraStart;
            this.cameraMiddle = cameraMiddle;
            this.cameraWall = cameraWall;
            this.entranceHall = entranceHall;
        }
    }

    /**
     * Team placement: position and facing for one member.
     */
    private record StartPoint(Vec3 position, float yaw, float pitch) {}

    private DialogThreeManager() {}
}
