/*
 * Spawns one pursuer mob on an anchor block near a player and keeps per-player cooldowns, in game
 * ticks, in a static map keyed by player UUID. Both spawn paths do the same checks in order:
 * eligibility, cooldown, no pursuer already within 48 blocks, free space above the anchor. They
 * then create the entity, point it at the player, play one of four sounds and write the next
 * cooldown. afterCatch pushes a cooldown back after a capture. reset wipes every cooldown and
 * removes pursuers from all loaded levels.
 */
package de.welmevo.story.entity;

import de.welmevo.story.content.StoryContent;
import de.welmevo.story.dialog.SanatoriumCaptureData;
import de.welmevo.story.dialog.StageThreeProgress;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public final class SanatoriumPursuerManager {

    /**
     * Holds the game time before which a player may not be chosen again; a missing entry reads as
     * 0, so that player has no cooldown.
     */
    private static final Map<UUID, Long> NEXT_APPEARANCE = new HashMap<>();

    public static boolean trySpawn(ServerLevel level, BlockPos anchor, boolean forced) {
        // Picks the nearest qualifying player within 32 blocks of the anchor. Unless forced, the
        // player must have the SANATORIUM_ENTERED progress and stand at least 6 blocks away (36 is
        // 6 squared), so the pursuer never appears right beside them.
        ServerPlayer target = level.getEntitiesOfClass(ServerPlayer.class, new AABB(anchor).inflate(32.0D),
                        player -> forced ? basicEligible(player) : eligible(player))
                .stream()
                .filter(player -> forced || player.distanceToSqr(anchor.getCenter()) >= 36.0D)
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(anchor.getCenter())))
                .orElse(null);
        if (target == null) {
            return false;
        }
        long now = level.getGameTime();
        // A forced call skips both the cooldown and the random roll below.
        if (!forced && now < NEXT_APPEARANCE.getOrDefault(target.getUUID(), 0L)) {
            return false;
        }
        // Lets only one in four unforced attempts through.
        if (!forced && level.random.nextInt(4) != 0) {
            return false;
        }
        // Allows only one pursuer within 48 blocks of the anchor, even for forced calls.
        if (!level.getEntitiesOfClass(SanatoriumPursuerEntity.class, new AABB(anchor).inflate(48.0D)).isEmpty()) {
            return false;
        }
        if (!level.getBlockState(anchor.above()).isAir()) {
            return false;
        }
        SanatoriumPursuerEntity pursuer = StoryContent.SANATORIUM_PURSUER.get().create(level);
        if (pursuer == null) {
            return false;
        }
        // Centres the mob on the anchor block and gives it a random facing.
        pursuer.moveTo(anchor.getX() + 0.5D, anchor.getY(), anchor.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        pursuer.setAnchor(anchor);
        // If the mob will not take the target, it is never added to the world and the call reports
        // failure.
        if (!assignClosestPlayerTarget(pursuer, target)) {
            return false;
        }
        if (!level.addFreshEntity(pursuer)) {
            return false;
        }
        SoundEvent[] sounds = new SoundEvent[]{
                StoryContent.ROAD_GHOST_MOAN.get(),
                StoryContent.ROAD_HEAVY_BREATHING.get(),
                StoryContent.ROAD_MONSTER_GROWL.get(),
                StoryContent.DIRECTOR_FLESH_GROWING.get()
        };
        level.playSound(null, anchor, sounds[level.random.nextInt(sounds.length)], SoundSource.HOSTILE, 1.15F, 0.72F + level.random.nextFloat() * 0.25F);
        // Forced spawns wait 100 ticks, others 400 to 799. For example, now = 1000 with a roll of
        // 150 gives a next appearance at 1550.
        NEXT_APPEARANCE.put(target.getUUID(), now + (forced ? 100L : 400L + level.random.nextInt(400)));
        return true;
    }

    /**
     * Unlike trySpawn, this needs only basicEligible, so a player without the SANATORIUM_ENTERED
     * progress can still be chased from here.
     */
    public static boolean triggerFromPassage(ServerLevel level, net.minecraft.core.BlockPos passage, ServerPlayer player) {
        if (!basicEligible(player)) {
            return false;
        }
        long now = level.getGameTime();
        if (now < NEXT_APPEARANCE.getOrDefault(player.getUUID(), 0L)) {
            return false;
        }
        if (!level.getEntitiesOfClass(SanatoriumPursuerEntity.class, new AABB(player.blockPosition()).inflate(48.0D)).isEmpty()) {
            return false;
        }
        BlockPos spawn = null;
        double bestDistance = 0.0D;
        BlockPos center = player.blockPosition();
        // Scans a 37 by 7 by 37 box around the player's block for anchor blocks.
        for (BlockPos candidate : BlockPos.betweenClosed(center.offset(-18, -3, -18), center.offset(18, 3, 18))) {
            double distance = candidate.distSqr(center);
            // Keeps anchors between 7 and 18 blocks away (49 and 324 are the squares). The corners
            // of the scan box lie farther out and are skipped.
            if (distance < 49.0D || distance > 324.0D) {
                continue;
            }
            if (!level.getBlockState(candidate).is(StoryContent.SANATORIUM_PURSUER_ANCHOR.get())) {
                continue;
            }
            if (!level.getBlockState(candidate.above()).isAir()) {
                continue;
            }
            // Keeps the farthest valid anchor. A strict comparison means that on a tie the first
            // one found in scan order wins.
            if (distance > bestDistance) {
                bestDistance = distance;
                // The scan reuses one mutable position, so the winning position has to be copied
                // out.
                spawn = candidate.immutable();
            }
        }
        if (spawn == null) {
            return false;
        }
        SanatoriumPursuerEntity pursuer = StoryContent.SANATORIUM_PURSUER.get().create(level);
        if (pursuer == null) {
            return false;
        }
        pursuer.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        pursuer.setAnchor(spawn);
        if (!assignClosestPlayerTarget(pursuer, player)) {
            return false;
        }
        if (!level.addFreshEntity(pursuer)) {
            return false;
        }
        SoundEvent[] sounds = new SoundEvent[]{
                StoryContent.ROAD_GHOST_MOAN.get(),
                StoryContent.ROAD_HEAVY_BREATHING.get(),
                StoryContent.ROAD_MONSTER_GROWL.get(),
                StoryContent.DIRECTOR_FLESH_GROWING.get()
        };
        level.playSound(null, spawn, sounds[level.random.nextInt(sounds.length)], SoundSource.HOSTILE, 1.15F, 0.72F + level.random.nextFloat() * 0.25F);
        // Passage spawns wait 400 to 599 ticks before the next one.
        NEXT_APPEARANCE.put(player.getUUID(), now + 400L + level.random.nextInt(200));
        return true;
    }

    public static void afterCatch(UUID player, long gameTime) {
        // Replaces any existing cooldown, even a later one, with 500 ticks after the catch time.
        NEXT_APPEARANCE.put(player, gameTime + 500L);
    }

    public static void reset(MinecraftServer server) {
        NEXT_APPEARANCE.clear();
        for (ServerLevel level : server.getAllLevels()) {
            // Pursuers are gathered first and discarded afterwards, so the entity iteration is not
            // changed while it is running.
            List<SanatoriumPursuerEntity> pursuers = new ArrayList<>();
            level.getAllEntities().forEach(entity -> {
                if (entity instanceof SanatoriumPursuerEntity pursuer) {
                    pursuers.add(pursuer);
                }
            });
            pursuers.forEach(SanatoriumPursuerEntity::discard);
        }
    }

    private static boolean eligible(ServerPlayer player) {
        return basicEligible(player) && StageThreeProgress.has(player, "SANATORIUM_ENTERED");
    }

    private static boolean basicEligible(ServerPlayer player) {
        return !player.isSpectator() && player.isAlive() && !SanatoriumCaptureData.isCaptured(player);
    }

    /**
     * Uses the reflected three-argument setTarget when both it and its CLOSEST_PLAYER constant
     * were found. A non-Boolean return counts as accepted. If the reflective call throws, it falls
     * back to the plain setTarget and checks success by reading the target back.
     */
    private static boolean assignClosestPlayerTarget(Mob mob, LivingEntity target) {
        if (MagmaTargetSetter.METHOD != null && MagmaTargetSetter.CLOSEST_PLAYER != null) {
            try {
                Object result = MagmaTargetSetter.METHOD.invoke(mob, target, MagmaTargetSetter.CLOSEST_PLAYER, true);
                return !(result instanceof Boolean accepted) || accepted;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        mob.setTarget(target);
        return mob.getTarget() == target;
    }

    // Some server platforms add a setTarget overload taking a target reason enum; use it when available.
    private static final class MagmaTargetSetter {
        /**
         * CLOSEST_PLAYER is worked out from METHOD, so this field has to stay declared before it.
         */
        private static final Method METHOD = findMethod();
        private static final Object CLOSEST_PLAYER = findClosestPlayerReason(METHOD);

        private static Method findMethod() {
            // Scans the public methods, inherited ones included, and returns the first match.
            for (Method method : Mob.class.getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if (method.getName().equals("setTarget")
                        && parameters.length == 3
                        && LivingEntity.class.isAssignableFrom(parameters[0])
                        && parameters[1].isEnum()
                        && parameters[2] == boolean.class) {
                    return method;
                }
            }
            return null;
        }

        private static Object findClosestPlayerReason(Method method) {
            if (method == null) {
                return null;
            }
            try {
                // Throws IllegalArgumentException when the enum has no constant with this name.
                // That gives null, and the plain setTarget path is used.
                return Enum.valueOf(method.getParameterTypes()[1].asSubclass(Enum.class), "CLOSEST_PLAYER");
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }

    private SanatoriumPursuerManager() {
    }
}
