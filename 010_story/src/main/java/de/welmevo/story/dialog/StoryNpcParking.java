/*
 * Hides an entity in place by making it invisible, weightless and still, and by teleporting it to
 * a target position. It keeps the entity's earlier no-gravity value, plus any no-AI value or
 * EasyNPC display set, in the entity's persistent data. A PARKED flag in the same data marks a
 * parked entity. restore reads these keys back and then deletes them, so a park should be paired
 * with a later restore.
 */
package de.welmevo.story.dialog;

import de.markusbordihn.easynpc.data.display.DisplayAttributeSet;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

final class StoryNpcParking {
    private static final String PARKED = "welmevoStoryNpcParked";
    private static final String ORIGINAL_NO_GRAVITY = "welmevoStoryNpcOriginalNoGravity";
    private static final String ORIGINAL_EASY_NPC_DISPLAY = "welmevoStoryNpcOriginalDisplay";
    private static final String ORIGINAL_NO_AI = "welmevoStoryNpcOriginalNoAi";

    /**
     * Returns visibleHomeY unchanged; the entity argument does not affect the result.
     */
    static double y(Entity entity, double visibleHomeY) {
        return visibleHomeY;
    }

    static void park(Entity entity, double x, double visibleHomeY, double z) {
        // Any EasyNPC display set and no-AI value stored earlier are put back first, because
        // parkAt below is called with freezeAi false.
        restoreEasyNpcVisibility(entity);
        CompoundTag data = entity.getPersistentData();
        if (entity instanceof Mob mob && data.contains(ORIGINAL_NO_AI)) {
            mob.setNoAi(data.getBoolean(ORIGINAL_NO_AI));
            data.remove(ORIGINAL_NO_AI);
        }
        parkAt(entity, x, y(entity, visibleHomeY), z, false);
    }

    private static void parkAt(Entity entity, double x, double targetY, double z, boolean freezeAi) {
        CompoundTag data = entity.getPersistentData();
        // Remember the original gravity only on the first park
        if (!data.getBoolean(PARKED)) {
            data.putBoolean(ORIGINAL_NO_GRAVITY, entity.isNoGravity());
            data.putBoolean(PARKED, true);
        }
        if (freezeAi && entity instanceof Mob mob && !data.contains(ORIGINAL_NO_AI)) {
            data.putBoolean(ORIGINAL_NO_AI, mob.isNoAi());
        }
        entity.setInvisible(true);
        entity.setNoGravity(true);
        if (freezeAi && entity instanceof Mob mob) mob.setNoAi(true);
        // Clearing velocity and fall distance stops the entity from drifting or taking fall damage
        // while hidden.
        entity.setDeltaMovement(0.0, 0.0, 0.0);
        entity.fallDistance = 0.0F;
        // Teleports only when the entity is more than 0.1 blocks away (squared 0.01). Example: an
        // offset of 0.05 gives 0.0025, and the teleport is skipped.
        if (entity.distanceToSqr(x, targetY, z) > 1.0E-2D) {
            entity.teleportTo(x, targetY, z);
        }
    }

    private static void restoreEasyNpcVisibility(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        if (entity instanceof EasyNPC<?> easyNPC
                && data.contains(ORIGINAL_EASY_NPC_DISPLAY, Tag.TAG_COMPOUND)) {
            easyNPC.getEasyNPCDisplayAttributeData()
                    .setDisplayAttributeSet(new DisplayAttributeSet(data.getCompound(ORIGINAL_EASY_NPC_DISPLAY)));
            data.remove(ORIGINAL_EASY_NPC_DISPLAY);
        }
    }

    static boolean isParked(Entity entity) {
        return entity.getPersistentData().getBoolean(PARKED);
    }

    static void restore(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // Does nothing for an entity that was never parked, so calling it twice is harmless.
        if (!data.getBoolean(PARKED)) return;
        entity.setNoGravity(data.getBoolean(ORIGINAL_NO_GRAVITY));
        if (entity instanceof Mob mob && data.contains(ORIGINAL_NO_AI)) {
            mob.setNoAi(data.getBoolean(ORIGINAL_NO_AI));
        }
        entity.setDeltaMovement(0.0, 0.0, 0.0);
        entity.fallDistance = 0.0F;
        restoreEasyNpcVisibility(entity);
        // All four keys are removed so that a later park records fresh originals.
        data.remove(PARKED);
        data.remove(ORIGINAL_NO_GRAVITY);
        data.remove(ORIGINAL_EASY_NPC_DISPLAY);
        data.remove(ORIGINAL_NO_AI);
    }

    private StoryNpcParking() {
    }
}
