/*
 * Every second server tick, checks each non-spectator player against the stored door links and
 * trigger zones and teleports the player to a linked target door. A door teleport happens when the
 * player crosses an open source door from one side to the other; a trigger teleport happens when
 * the player enters a zone. A crossing is found from the sign change of the player's signed offset
 * along the door's facing, kept per player and door in LAST_SIDE, and shouldDistortPassage decides
 * whether it is acted on. Before a teleport, applyScene can write a stored scene variant into a
 * zone; afterwards the doors are slammed shut. The static maps are shared by all players, and
 * restoreAll clears them after writing each zone's original back.
 */
package de.welmevo.story.regie;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class RegieManager {
    /**
     * Last signed offset of each player from each open source door along its facing, positive in
     * front and negative behind. The entry is removed when the player leaves the near box, so a
     * crossing needs two readings taken close to the door.
     */
    private static final Map<PlayerDoor, Double> LAST_SIDE = new HashMap<>();
    /**
     * Tick until which a player is skipped entirely; it is set 14 ticks ahead after every
     * teleport, so the arrival spot is not checked at once.
     */
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();
    /**
     * Per source door id, the tick until which its link is ignored for all players.
     */
    private static final Map<String, Long> LOCKED_UNTIL = new HashMap<>();
    /**
     * Whether each player was inside each trigger zone at the last check, so a zone fires only on
     * entering, not while the player stays inside.
     */
    private static final Map<PlayerTrigger, Boolean> TRIGGER_INSIDE = new HashMap<>();
    private static final Set<PlayerDoor> EXPERIENCED_DOORS = new HashSet<>();
    private static final Map<PlayerDoor, Long> NEXT_DOOR_EFFECT = new HashMap<>();
    private static final int REPEAT_EFFECT_CHANCE_PERCENT = 50;
    /**
     * Both cooldowns are in server ticks: 1800 ticks are 90 seconds and 300 ticks are 15 seconds
     * at 20 ticks per second.
     */
    private static final long SUCCESSFUL_EFFECT_COOLDOWN = 1_800L;
    private static final long FAILED_ROLL_COOLDOWN = 300L;

    private RegieManager() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long tick = server.getTickCount();
        // Odd ticks return early, but cooldowns and locks are compared with the raw tick count, so
        // they still measure real ticks.
        if ((tick & 1L) != 0L) {
            return;
        }
        RegieData data = RegieData.get(server.overworld());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || COOLDOWN.getOrDefault(player.getUUID(), 0L) > tick) {
                continue;
            }
            // inspectTriggers runs after inspectPlayer in the same pass, so it sees the position
            // left by any door teleport.
            inspectPlayer(server, data, player, tick);
            inspectTriggers(server, data, player, tick);
        }
        // Only even ticks reach this line, so the pruning runs once every 200 ticks.
        if (tick % 200L == 0L) {
            // Only entries strictly below the current tick are removed; an entry equal to the tick
            // survives until the next prune.
            COOLDOWN.entrySet().removeIf(entry -> entry.getValue() < tick);
            LOCKED_UNTIL.entrySet().removeIf(entry -> entry.getValue() < tick);
            Iterator<PlayerDoor> iterator = LAST_SIDE.keySet().iterator();
            while (iterator.hasNext()) {
                if (server.getPlayerList().getPlayer(iterator.next().player()) == null) iterator.remove();
            }
            TRIGGER_INSIDE.keySet().removeIf(key -> server.getPlayerList().getPlayer(key.player()) == null);
        }
    }

    private static void inspectTriggers(MinecraftServer server, RegieData data, ServerPlayer player, long tick) {
        String dimension = player.level().dimension().location().toString();
        for (Map.Entry<String, RegieData.TriggerZone> entry : data.triggers().entrySet()) {
            RegieData.TriggerZone trigger = entry.getValue();
            PlayerTrigger key = new PlayerTrigger(player.getUUID(), entry.getKey());
            // Inside requires the same dimension string and a block position that the zone
            // contains.
            boolean inside = dimension.equals(trigger.dimension()) && trigger.contains(player.blockPosition());
            // put returns the previous flag. When there was none, the result is null and not
            // Boolean.TRUE, so the first reading inside a zone counts as entering. Autoboxing
            // stores the cached Boolean constants, so the identity check matches true.
            boolean wasInside = TRIGGER_INSIDE.put(key, inside) == Boolean.TRUE;
            // Only the step from outside to inside goes on; leaving a zone only records false.
            if (!inside || wasInside) continue;
            RegieData.DoorAnchor target = data.doors().get(trigger.target());
            if (target == null) continue;
            ServerLevel targetLevel = target.level(server);
            if (targetLevel == null) continue;
            BlockPos lower = lowerDoorPos(targetLevel, target.pos());
            // getChunk loads the target chunk so that the block state read next comes from the
            // world, unlike the source side, which never loads chunks.
            targetLevel.getChunk(lower);
            BlockState targetState = lowerDoorState(targetLevel, lower);
            Direction facing = targetFacing(target, targetState);
            if (facing == null) continue;
            if (trigger.sceneZone() != null && trigger.sceneVariant() != null) applyScene(data, server, trigger.sceneZone(), trigger.sceneVariant());
            // The player lands 1.05 blocks out along the target facing and 0.05 above the floor.
            // Example: facing north (step z -1) gives z minus 1.05 from the block's bottom center.
            Vec3 destination = Vec3.atBottomCenterOf(lower).add(facing.getStepX() * 1.05D, 0.05D, facing.getStepZ() * 1.05D);
            player.teleportTo(targetLevel, destination.x, destination.y, destination.z, player.getYRot(), player.getXRot());
            COOLDOWN.put(player.getUUID(), tick + 14L);
            if (targetState.getBlock() instanceof DoorBlock) closeDoorWithSlam(targetLevel, lower);
            // Only the first entered zone acts; zones later in the map keep their old inside flag
            // until the next check.
            return;
        }
    }

    /**
     * Walks every link whose source door is near the player, narrowing from a cheap distance test
     * to an open door and a side change. It returns after the first traversal, so a player crosses
     * at most one link per check.
     */
    private static void inspectPlayer(MinecraftServer server, RegieData data, ServerPlayer player, long tick) {
        for (Map.Entry<String, RegieData.DoorLink> linkEntry : data.links().entrySet()) {
            String sourceId = linkEntry.getKey();
            // A locked source is skipped for every player, not only the one who crossed it.
            if (LOCKED_UNTIL.getOrDefault(sourceId, 0L) > tick) continue;
            RegieData.DoorAnchor source = data.doors().get(sourceId);
            RegieData.DoorAnchor target = data.doors().get(linkEntry.getValue().target());
            if (source == null || target == null || !player.level().dimension().location().toString().equals(source.dimension())) continue;
            ServerLevel sourceLevel = source.level(server);
            if (sourceLevel == null) continue;

            // Grobe Abstandsprüfung, bevor Blockzustände gelesen werden.
            Vec3 roughCenter = Vec3.atCenterOf(source.pos());
            Vec3 roughDelta = player.position().subtract(roughCenter);
            // Leaving the rough 3-block box drops the stored side, so coming back later cannot be
            // read as a crossing.
            if (Math.abs(roughDelta.y) > 3.0D || horizontalDistance(roughDelta) > 3.0D) {
                LAST_SIDE.remove(new PlayerDoor(player.getUUID(), sourceId));
                continue;
            }

            // Nur geladene Quellbereiche werden geprüft; es wird kein Chunk nachgeladen.
            if (!sourceLevel.hasChunkAt(source.pos())) continue;

            BlockState sourceState = lowerDoorState(sourceLevel, source.pos());
            // Closed doors and non-door blocks are skipped without touching LAST_SIDE.
            if (!(sourceState.getBlock() instanceof DoorBlock) || !sourceState.getValue(DoorBlock.OPEN)) continue;
            Direction facing = sourceState.getValue(DoorBlock.FACING);
            // The door center sits 0.9 above the bottom of the lower half, about the middle of a
            // two-block door.
            Vec3 center = Vec3.atBottomCenterOf(lowerDoorPos(sourceLevel, source.pos())).add(0, 0.90D, 0);
            Vec3 delta = player.position().subtract(center);
            if (Math.abs(delta.y) > 1.45D || horizontalDistance(delta) > 1.65D) {
                LAST_SIDE.remove(new PlayerDoor(player.getUUID(), sourceId));
                continue;
            }
            // Dot product of the offset with the facing step. Example: facing east (step x 1), a
            // player 0.3 east of the center gives 0.3, and 0.2 west gives -0.2.
            double side = delta.x * facing.getStepX() + delta.z * facing.getStepZ();
            PlayerDoor key = new PlayerDoor(player.getUUID(), sourceId);
            Double previous = LAST_SIDE.put(key, side);
            // The first reading only records the side. Both readings must lie at least 0.08 off
            // the door plane and on opposite sides, so standing on the plane never triggers.
            if (previous == null || Math.abs(previous) < 0.08D || Math.abs(side) < 0.08D || Math.signum(previous) == Math.signum(side)) continue;
            // When no distortion happens, LAST_SIDE already holds the new side, so the player has
            // to cross again before the next roll.
            if (!shouldDistortPassage(player, key, tick)) continue;

            traverse(server, data, player, sourceId, source, target, linkEntry.getValue(), sourceState, previous, tick);
            EXPERIENCED_DOORS.add(key);
            // A successful passage sets the long cooldown, which replaces any shorter one from a
            // failed roll.
            NEXT_DOOR_EFFECT.put(key, tick + SUCCESSFUL_EFFECT_COOLDOWN);
            return;
        }
    }

    /**
     * Prüft, ob ein Türenübertritt verzerrt wird.
     *
     * <p>Der erste Übertritt pro Spieler und Tür wird immer verzerrt. Danach wird
     * nach Ablauf der Abklingzeit mit einer Wahrscheinlichkeit von
     * <b>{@value #REPEAT_EFFECT_CHANCE_PERCENT}&nbsp;%</b> verzerrt. Schlägt der Zufall fehl,
     * gilt vor dem nächsten Versuch eine kurze Abklingzeit.</p>
     *
     * @param player Aktiver Spieler
     * @param key Kombination aus Spieler und Türen-ID
     * @param tick Aktuelle Server-Tick-Nummer
     * @return {@code true}, wenn der Übertritt verzerrt wird
     */
    private static boolean shouldDistortPassage(ServerPlayer player, PlayerDoor key, long tick) {
        if (!EXPERIENCED_DOORS.contains(key)) {
            return true;
        }
        if (NEXT_DOOR_EFFECT.getOrDefault(key, 0L) > tick) {
            return false;
        }

        // nextInt(100) yields 0 to 99, so values 0 to 49 win.
        boolean trigger = player.getRandom().nextInt(100) < REPEAT_EFFECT_CHANCE_PERCENT;
        if (!trigger) {
            NEXT_DOOR_EFFECT.put(key, tick + FAILED_ROLL_COOLDOWN);
        }
        return trigger;
    }

    /**
     * Moves the player to the target door, keeping their sideways offset, height, heading and
     * speed relative to the door.
     */
    private static void traverse(MinecraftServer server, RegieData data, ServerPlayer player, String sourceId, RegieData.DoorAnchor source, RegieData.DoorAnchor target, RegieData.DoorLink link, BlockState sourceState, double previousSide, long tick) {
        ServerLevel targetLevel = target.level(server);
        if (targetLevel == null) return;
        BlockPos targetLower = lowerDoorPos(targetLevel, target.pos());
        targetLevel.getChunk(targetLower);
        BlockState targetState = lowerDoorState(targetLevel, targetLower);
        Direction targetFacing = targetFacing(target, targetState);
        if (targetFacing == null) return;
        if (link.sceneZone() != null && link.sceneVariant() != null) applyScene(data, server, link.sceneZone(), link.sceneVariant());
        Direction sourceFacing = sourceState.getValue(DoorBlock.FACING);
        // The cast holds because inspectPlayer only calls this for players in the source
        // dimension.
        BlockPos sourceLower = lowerDoorPos((ServerLevel) player.level(), source.pos());
        Vec3 sourceCenter = Vec3.atBottomCenterOf(sourceLower).add(0, 0.05D, 0);
        Vec3 relative = player.position().subtract(sourceCenter);
        Direction sourceRight = sourceFacing.getClockWise();
        // Sideways offset along the source door's right-hand direction, clamped to 0.42 so the
        // player lands within the door width.
        double lateral = relative.x * sourceRight.getStepX() + relative.z * sourceRight.getStepZ();
        lateral = Math.max(-0.42D, Math.min(0.42D, lateral));
        // The player exits on the side they crossed to. Example: coming from the front (previous
        // side positive) gives -1, which places them 0.82 behind the target door.
        double exitSide = -Math.signum(previousSide);
        Direction targetRight = targetFacing.getClockWise();
        Vec3 destination = Vec3.atBottomCenterOf(targetLower)
                .add(targetRight.getStepX() * lateral, Math.max(0.02D, relative.y), targetRight.getStepZ() * lateral)
                .add(targetFacing.getStepX() * exitSide * 0.82D, 0D, targetFacing.getStepZ() * exitSide * 0.82D);
        // Direction.toYRot gives south 0, west 90, north 180 and east 270. Example: a north source
        // and an east target give 90, so the player's view turns 90 degrees.
        float yawDelta = targetFacing.toYRot() - sourceFacing.toYRot();
        float yaw = player.getYRot() + yawDelta;
        // The motion vector is turned by the same yaw difference, converted to radians and negated
        // for Vec3.yRot.
        Vec3 velocity = player.getDeltaMovement().yRot((float) Math.toRadians(-yawDelta));
        player.teleportTo(targetLevel, destination.x, destination.y, destination.z, yaw, player.getXRot());
        player.setDeltaMovement(velocity);
        // hurtMarked makes the server send the new motion to the client.
        player.hurtMarked = true;
        COOLDOWN.put(player.getUUID(), tick + 14L);
        LAST_SIDE.remove(new PlayerDoor(player.getUUID(), sourceId));
        // The source link is locked for at least 8 ticks, even when lockTicks is smaller.
        LOCKED_UNTIL.put(sourceId, tick + Math.max(8, link.lockTicks()));
        // source.level can be null here; closeDoorWithSlam returns early in that case.
        closeDoorWithSlam(source.level(server), source.pos());
        if (targetState.getBlock() instanceof DoorBlock) closeDoorWithSlam(targetLevel, targetLower);
    }

    /**
     * Writes a stored snapshot into a zone in two passes: block states first, then block entity
     * data once the new blocks exist. A case-insensitive "original" selects the zone's original
     * snapshot. Returns false when the zone, the snapshot or the level is missing.
     */
    public static boolean applyScene(RegieData data, MinecraftServer server, String zoneId, String variant) {
        RegieData.SceneZone zone = data.zones().get(zoneId);
        if (zone == null) return false;
        RegieData.SceneSnapshot snapshot = "original".equalsIgnoreCase(variant) ? zone.original : zone.variants.get(variant);
        if (snapshot == null) return false;
        // The level is looked up through a temporary DoorAnchor built from the zone's dimension
        // and minimum corner.
        ServerLevel level = new RegieData.DoorAnchor(zone.dimension, zone.min).level(server);
        if (level == null) return false;
        HolderLookup.RegistryLookup<Block> blockLookup = level.registryAccess().lookupOrThrow(Registries.BLOCK);
        for (int index = 0; index < snapshot.blocks.size(); index++) {
            CompoundTag entry = snapshot.blocks.getCompound(index);
            // X, Y and Z are offsets from the zone's minimum corner.
            BlockPos pos = zone.min.offset(entry.getInt("X"), entry.getInt("Y"), entry.getInt("Z"));
            // Protected wird auch aus dem Original abgeleitet.
            boolean originallyProtected = zone.original != null && index < zone.original.blocks.size()
                    && zone.original.blocks.getCompound(index).getBoolean("Protected");
            if (entry.getBoolean("Protected") || originallyProtected) continue;
            // Positions that already hold a block entity keep their block; only their data can
            // change in the second pass.
            if (level.getBlockEntity(pos) != null) continue;
            BlockState state = NbtUtils.readBlockState(blockLookup, entry.getCompound("State"));
            // Flags 18: Clients benachrichtigen, ohne Nachbarupdates.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // This pass runs only after all states are placed, so block entities created by the first
        // pass exist when their data is loaded.
        for (int index = 0; index < snapshot.blocks.size(); index++) {
            CompoundTag entry = snapshot.blocks.getCompound(index);
            boolean originallyProtected = zone.original != null && index < zone.original.blocks.size()
                    && zone.original.blocks.getCompound(index).getBoolean("Protected");
            if (entry.getBoolean("Protected") || originallyProtected || !entry.contains("BlockEntity")) continue;
            BlockPos pos = zone.min.offset(entry.getInt("X"), entry.getInt("Y"), entry.getInt("Z"));
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) blockEntity.loadWithComponents(entry.getCompound("BlockEntity"), level.registryAccess());
        }
        // The original is stored as an empty active variant.
        zone.activeVariant = "original".equalsIgnoreCase(variant) ? "" : variant;
        data.changed();
        return true;
    }

    /**
     * Returns how many zones with an original snapshot were restored, then clears all per-player
     * and per-door runtime state.
     */
    public static int restoreAll(MinecraftServer server) {
        RegieData data = RegieData.get(server.overworld());
        int restored = 0;
        for (Map.Entry<String, RegieData.SceneZone> entry : data.zones().entrySet()) {
            if (entry.getValue().original != null && applyScene(data, server, entry.getKey(), "original")) restored++;
        }
        LAST_SIDE.clear(); COOLDOWN.clear(); LOCKED_UNTIL.clear(); TRIGGER_INSIDE.clear(); EXPERIENCED_DOORS.clear(); NEXT_DOOR_EFFECT.clear();
        return restored;
    }

    /**
     * Does nothing for a null level, a non-door block or a door that is already closed; otherwise
     * both halves are closed and two low-pitched closing sounds play.
     */
    private static void closeDoorWithSlam(ServerLevel level, BlockPos pos) {
        if (level == null) return;
        BlockPos lower = lowerDoorPos(level, pos);
        BlockState state = level.getBlockState(lower);
        if (!(state.getBlock() instanceof DoorBlock door) || !state.getValue(DoorBlock.OPEN)) return;
        level.setBlock(lower, state.setValue(DoorBlock.OPEN, false), Block.UPDATE_ALL);
        BlockPos upper = lower.above();
        BlockState upperState = level.getBlockState(upper);
        // The upper half is closed only when it is the same door block.
        if (upperState.getBlock() == door) level.setBlock(upper, upperState.setValue(DoorBlock.OPEN, false), Block.UPDATE_ALL);
        level.playSound(null, lower, SoundEvents.WOODEN_DOOR_CLOSE, SoundSource.BLOCKS, 1.65F, 0.58F);
        level.playSound(null, lower, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.62F, 0.68F);
    }

    /**
     * For the upper half of a door this gives the block below; any other position is returned
     * unchanged.
     */
    private static BlockPos lowerDoorPos(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    private static BlockState lowerDoorState(ServerLevel level, BlockPos pos) { return level.getBlockState(lowerDoorPos(level, pos)); }

    /**
     * A door block's own facing wins; otherwise the anchor's stored facing name is used. A blank
     * or unknown name gives null, and callers then skip the teleport.
     */
    private static Direction targetFacing(RegieData.DoorAnchor target, BlockState state) {
        if (state.getBlock() instanceof DoorBlock) return state.getValue(DoorBlock.FACING);
        return target.facing() == null || target.facing().isBlank() ? null : Direction.byName(target.facing());
    }

    private static double horizontalDistance(Vec3 vec) { return Math.sqrt(vec.x * vec.x + vec.z * vec.z); }

    /**
     * Record equality lets each pair of player and id serve as a map key.
     */
    private record PlayerDoor(UUID player, String door) {}
    private record PlayerTrigger(UUID player, String trigger) {}
}
