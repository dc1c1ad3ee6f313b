/*
 * Shows one tagged NPC as an apparition that walks from its remembered home spot to the stored
 * camera point "apparition_ziel" over 180 ticks, then hides it again. The trigger methods pick the
 * tagged entity whose home is nearest the trigger position, make it visible and put one Appearance
 * per watching player into a static map keyed by player UUID. onServerTick advances each entry: it
 * moves the entity, may hold the player still, plays the scream and marks story progress at the
 * end. An entity stays active while any entry points at it, so it is only hidden once its last
 * entry is gone.
 */
package de.welmevo.story.dialog;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.party.StoryPartyManager;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import de.markusbordihn.easynpc.entity.easynpc.data.ModelData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ApparitionManager {
  /**
   * Entity tag that marks the apparition; bind strips it from every other entity, so only the
   * bound one keeps it.
   */
  public static final String TAG = "welmevo_apparition_he";
  /**
   * Persistent-data keys for the home position; once HOME_SET is true, rememberHome no longer
   * overwrites the stored coordinates.
   */
  private static final String HOME_SET = "welmevoApparitionHomeSet";
  private static final String HOME_X = "welmevoApparitionHomeX";
  private static final String HOME_Y = "welmevoApparitionHomeY";
  private static final String HOME_Z = "welmevoApparitionHomeZ";
  /**
   * Compound holding the NPC's model data, saved by hide before every part is blanked, then read
   * back and removed by show.
   */
  private static final String ORIGINAL_MODEL = "welmevoApparitionOriginalModel";
  private static final String TARGET = "apparition_ziel";
  /**
   * Length of the walk: 180 server ticks, nine seconds at 20 ticks per second.
   */
  private static final int DURATION_TICKS = 180;
  private static final int SCREAM_TICK = 1;
  /**
   * One running appearance per player UUID; a team trigger makes several entries that share the
   * same entity.
   */
  private static final Map<UUID, Appearance> ACTIVE = new HashMap<>();

  private ApparitionManager() {}

  public static boolean trigger(ServerPlayer player, Vec3 triggerPosition) {
    return triggerOnlineTeam(player, triggerPosition, false);
  }

  public static boolean triggerWithScream(ServerPlayer player, Vec3 triggerPosition) {
    return triggerOnlineTeam(player, triggerPosition, true);
  }

  /**
   * Drops this player's running entry first, then starts a preview that skips the progress checks,
   * does not hold the player in place and records no progress.
   */
  public static boolean triggerTest(ServerPlayer player, Vec3 triggerPosition) {
    Appearance appearance = ACTIVE.remove(player.getUUID());
    // Hidden only if no other player's entry still uses the entity.
    if (appearance != null && !isActive(appearance.entity))
      hide(appearance.entity);
    return triggerSingle(player, triggerPosition, false, true);
  }

  /**
   * Fails when no tagged entity exists, it is already walking, the target point is missing or in
   * another dimension, or no party member in this level qualifies.
   */
  private static boolean triggerOnlineTeam(ServerPlayer source, Vec3 triggerPosition, boolean withScream) {
    Entity entity = find(source, triggerPosition);
    if (entity == null || isActive(entity))
      return false;
    DialogOneCameraData.CameraPoint target = DialogOneCameraData.get(source.serverLevel()).get(TARGET).filter(
        point -> point.dimension().equals(source.level().dimension().location().toString())).orElse(null);
    if (target == null)
      return false;
    List<ServerPlayer> players = StoryPartyManager.members(source).stream()
      .filter(player -> player.level() == source.level())
      .filter(player -> eligible(player, withScream, false))
      .toList();
    if (players.isEmpty())
      return false;
    show(entity);
    Vec3 start = home(entity);
    // Every member gets an entry with the same start, target and tick count, so all entries move
    // the entity to the same spot each tick, and each member is marked separately when their own
    // entry ends.
    players.forEach(player -> ACTIVE.put(player.getUUID(), new Appearance(
        player,
        entity,
        start,
        target.position(),
        withScream,
        true
    )));
    return true;
  }

  /**
   * The preview flag lifts the progress requirements in eligible and turns off progress recording
   * for the entry.
   */
  private static boolean triggerSingle(ServerPlayer player, Vec3 triggerPosition, boolean withScream, boolean preview) {
    if (!eligible(player, withScream, preview))
      return false;
    Entity entity = find(player, triggerPosition);
    if (entity == null || isActive(entity))
      return false;
    DialogOneCameraData.CameraPoint target = DialogOneCameraData.get(player.serverLevel()).get(TARGET).filter(
        point -> point.dimension().equals(player.level().dimension().location().toString())).orElse(null);
    if (target == null)
      return false;
    show(entity);
    Vec3 start = home(entity);
    ACTIVE.put(player.getUUID(), new Appearance(player, entity, start, target.position(), withScream, !preview));
    return true;
  }

  private static boolean eligible(ServerPlayer player, boolean withScream, boolean preview) {
    // With a scream the player needs ENTRANCE_HALL_ARRIVED, otherwise PATIENT_SCENE_03; a preview
    // skips both this and the APPARITION_SEEN check, but a player who already has an entry is
    // always refused.
    boolean required = withScream
        ? StageThreeProgress.has(player, "ENTRANCE_HALL_ARRIVED")
        : StageThreeProgress.has(player, "PATIENT_SCENE_03");
    return (required || preview)
        && (preview || !StageThreeProgress.has(player, "APPARITION_SEEN"))
        && !ACTIVE.containsKey(player.getUUID());
  }

  public static void bind(Entity entity) {
    // Hides and untags every other tagged entity in every level, then this entity keeps its first
    // known position as home and is hidden there.
    if (entity.getServer() != null)
      entity.getServer().getAllLevels().forEach(level -> level.getAllEntities().forEach(other -> {
        if (other != entity && other.getTags().contains(TAG)) {
          hide(other);
          other.removeTag(TAG);
        }
      }));
    entity.addTag(TAG);
    rememberHome(entity);
    hide(entity);
  }

  /**
   * Overwrites the home of the tagged entity nearest the player with the player's current position
   * and parks it there; refused while this player has a running entry.
   */
  public static boolean relocate(ServerPlayer player) {
    if (ACTIVE.containsKey(player.getUUID()))
      return false;
    Entity entity = find(player, player.position());
    if (entity == null)
      return false;
    CompoundTag data = entity.getPersistentData();
    data.putBoolean(HOME_SET, true);
    data.putDouble(HOME_X, player.getX());
    data.putDouble(HOME_Y, player.getY());
    data.putDouble(HOME_Z, player.getZ());
    hide(entity);
    return true;
  }

  public static void reset(ServerPlayer player) {
    Appearance appearance = ACTIVE.remove(player.getUUID());
    if (appearance != null && !isActive(appearance.entity))
      hide(appearance.entity);
    // The two tags are removed directly, which lets the apparition be triggered again for this
    // player.
    player.removeTag("welmevo_stage3_APPARITION_SEEN");
    player.removeTag("welmevo_stage3_HORROR_ESCALATED");
  }

  /**
   * Sends the sound only to this player's client, placed at 0.8 of the entity's height; fails
   * while the entity is invisible or the player has no entry.
   */
  public static boolean scream(ServerPlayer player) {
    Appearance appearance = ACTIVE.get(player.getUUID());
    if (appearance == null || appearance.entity.isInvisible())
      return false;
    Entity entity = appearance.entity;
    player.connection.send(new ClientboundSoundPacket(
        StoryContent.ENTRANCE_HALL_SCREAM,
        SoundSource.AMBIENT,
        entity.getX(),
        entity.getY() + entity.getBbHeight() * 0.8D,
        entity.getZ(),
        1.25F,
        1.0F,
        player.getRandom().nextLong()
    ));
    return true;
  }

  public static void onServerTick(ServerTickEvent.Post event) {
    if (event.getServer().getTickCount() % 20 == 0) {
      event.getServer().getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> {
        // Once every 20 ticks, any tagged entity, or any untagged one that still carries a home
        // marker, is hidden again when no entry uses it.
        if (entity.getTags().contains(TAG) && !isActive(entity))
          hide(entity);
        else if (!entity.getTags().contains(TAG)
            && entity.getPersistentData().getBoolean("welmevoApparitionHomeSet")
            && !isActive(entity))
          hide(entity);
      }));
    }
    Iterator<Appearance> iterator = ACTIVE.values().iterator();
    while (iterator.hasNext()) {
      Appearance appearance = iterator.next();
      // Entries of players who have left are dropped without marking progress.
      if (appearance.player.isRemoved()) {
        iterator.remove();
        if (!isActive(appearance.entity))
          hide(appearance.entity);
        continue;
      }
      appearance.tick++;
      // Removes horizontal motion and teleports the player back to the anchor x and z with the
      // captured yaw and a level pitch; y is taken from the player, so falling still works.
      if (appearance.lockPlayer) {
        Vec3 lockedMotion = appearance.player.getDeltaMovement();
        appearance.player.setDeltaMovement(0.0D, lockedMotion.y, 0.0D);
        appearance.player.connection.teleport(
            appearance.playerAnchor.x,
            appearance.player.getY(),
            appearance.playerAnchor.z,
            appearance.playerYaw,
            appearance.playerPitch
        );
      }
      // Linear progress: at tick 90 it is 0.5, so the entity stands halfway between start and
      // target; the clamp keeps it at the target from tick 180 on.
      double progress = Mth.clamp(appearance.tick / (double) DURATION_TICKS, 0.0D, 1.0D);
      Vec3 position = appearance.start.lerp(appearance.target, progress);
      Vec3 direction = appearance.target.subtract(appearance.start);
      // Facing is set only when start and target differ horizontally. The minus 90 turns the atan2
      // angle into yaw: a walk toward +z gives atan2 of 90 degrees, so yaw 0.
      if (direction.horizontalDistanceSqr() > 0.001D) {
        appearance.entity.setYRot((float) (Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG) - 90.0F);
        appearance.entity.setYBodyRot(appearance.entity.getYRot());
      }
      appearance.entity.teleportTo(position.x, position.y, position.z);
      // If the scream fails, screamed stays false and it is tried again on the next tick.
      if (appearance.screamDuringWalk && !appearance.screamed && appearance.tick >= SCREAM_TICK) {
        appearance.screamed = scream(appearance.player);
        if (appearance.screamed)
          StageThreeProgress.mark(appearance.player, "ENTRANCE_SCREAM_PLAYED");
      }
      // Progress is marked only for entries that record it; the entity is hidden only when no
      // other entry still walks it.
      if (appearance.tick >= DURATION_TICKS) {
        if (appearance.recordProgress) {
          StageThreeProgress.mark(appearance.player, "APPARITION_SEEN");
          StageThreeProgress.mark(appearance.player, "HORROR_ESCALATED");
        }
        iterator.remove();
        if (!isActive(appearance.entity))
          hide(appearance.entity);
      }
    }
  }

  private static boolean isActive(Entity entity) {
    // Compares by identity across all entries, so the cost grows with the number of running
    // entries.
    return ACTIVE.values().stream().anyMatch(appearance -> appearance.entity == entity);
  }

  /**
   * Picks the tagged entity in the player's level whose home is nearest the reference point by
   * squared distance, or null if none is tagged; calling home also records a home for any tagged
   * entity that had none.
   */
  private static Entity find(ServerPlayer player, Vec3 reference) {
    Entity best = null;
    double bestDistance = Double.MAX_VALUE;
    for (Entity entity : player.serverLevel().getAllEntities()) {
      if (!entity.getTags().contains(TAG))
        continue;
      double distance = reference.distanceToSqr(home(entity));
      if (distance < bestDistance) {
        best = entity;
        bestDistance = distance;
      }
    }
    return best;
  }

  private static void rememberHome(Entity entity) {
    CompoundTag data = entity.getPersistentData();
    if (data.getBoolean(HOME_SET))
      return;
    data.putBoolean(HOME_SET, true);
    data.putDouble(HOME_X, entity.getX());
    data.putDouble(HOME_Y, entity.getY());
    data.putDouble(HOME_Z, entity.getZ());
  }

  private static Vec3 home(Entity entity) {
    rememberHome(entity);
    CompoundTag data = entity.getPersistentData();
    return new Vec3(data.getDouble(HOME_X), data.getDouble(HOME_Y), data.getDouble(HOME_Z));
  }

  private static void show(Entity entity) {
    // Unparks the entity and restores saved model data, deleting the copy so the next hide saves
    // afresh, then places it at home with a translated name that is not shown above its head.
    Vec3 home = home(entity);
    StoryNpcParking.restore(entity);
    CompoundTag data = entity.getPersistentData();
    if (entity instanceof EasyNPC<?> easyNPC && data.contains(ORIGINAL_MODEL, Tag.TAG_COMPOUND)) {
      ModelData<?> model = easyNPC.getEasyNPCModelData();
      model.readAdditionalModelData(data.getCompound(ORIGINAL_MODEL));
      data.remove(ORIGINAL_MODEL);
    }
    entity.setCustomName(Component.translatable("entity.welmevo_story.apparition_name"));
    entity.setCustomNameVisible(false);
    entity.teleportTo(home.x, home.y, home.z);
    entity.setInvisible(false);
  }

  private static void hide(Entity entity) {
    Vec3 home = home(entity);
    // The model is saved only if no copy exists, so a second hide without a show cannot save the
    // blanked parts as the original.
    StoryNpcParking.park(entity, home.x, home.y, home.z);
    if (entity instanceof EasyNPC<?> easyNPC) {
      CompoundTag data = entity.getPersistentData();
      ModelData<?> model = easyNPC.getEasyNPCModelData();
      if (!data.contains(ORIGINAL_MODEL, Tag.TAG_COMPOUND)) {
        CompoundTag original = new CompoundTag();
        model.addAdditionalModelData(original);
        data.put(ORIGINAL_MODEL, original);
      }
      model.setModelHeadVisible(false);
      model.setModelBodyVisible(false);
      model.setModelArmsVisible(false);
      model.setModelLeftArmVisible(false);
      model.setModelRightArmVisible(false);
      model.setModelLeftLegVisible(false);
      model.setModelRightLegVisible(false);
      model.setModelHelmetVisible(false);
      model.setModelChestplateVisible(false);
      model.setModelLeggingsVisible(false);
      model.setModelBootsVisible(false);
    }
    entity.setCustomName(Component.empty());
    entity.setCustomNameVisible(false);
  }

  /**
   * State of one player's walk: fixed route and flags from creation, plus a tick counter and a
   * flag for a scream that has already played.
   */
  private static final class Appearance {
    private final ServerPlayer player;
    private final Entity entity;
    private final Vec3 start;
    private final Vec3 target;
    private final boolean screamDuringWalk;
    private final boolean recordProgress;
    private final boolean lockPlayer;
    private final Vec3 playerAnchor;
    private final float playerYaw;
    private final float playerPitch;
    private int tick;
    private boolean screamed;

    private Appearance(
        ServerPlayer player,
        Entity entity,
        Vec3 start,
        Vec3 target,
        boolean screamDuringWalk,
        boolean recordProgress
    ) {
      this.player = player;
      this.entity = entity;
      this.start = start;
      this.target = target;
      this.screamDuringWalk = screamDuringWalk;
      this.recordProgress = recordProgress;
      // Only scream walks hold the player in place; the anchor and yaw are taken at creation and
      // the pitch is fixed at 0.
      this.lockPlayer = screamDuringWalk;
      this.playerAnchor = player.position();
      this.playerYaw = player.getYRot();
      this.playerPitch = 0.0F;
    }
  }
}
