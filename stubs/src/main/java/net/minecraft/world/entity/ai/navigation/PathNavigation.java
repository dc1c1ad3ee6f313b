// Stand-in for Minecraft's PathNavigation (host, not rebuilt): moves its mob towards a goal each tick. The stand-in
// finds no paths around blocks: it walks straight at the mob's movement speed times the given factor.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double ARRIVED_DISTANCE = 0.5D;
    protected final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        this.targetEntity = entity;
        this.targetPos = null;
        this.speedModifier = speedModifier;
        return entity != null;
    }

    public void stop() {
        targetEntity = null;
        targetPos = null;
    }

    /** One step towards the goal; the mob faces where it walks. */
    public void tick() {
        if (targetEntity != null && targetEntity.isRemoved()) {
            stop();
        }
        Vec3 goal = targetEntity != null ? targetEntity.position() : targetPos;
        if (goal == null) {
            return;
        }
        Vec3 offset = goal.subtract(mob.position());
        double distance = offset.length();
        if (distance <= ARRIVED_DISTANCE) {
            stop();
            return;
        }
        double step = Math.min(distance, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        Vec3 next = mob.position().add(offset.scale(step / distance));
        mob.setPos(next.x, next.y, next.z);
        mob.setYRot((float) (Math.atan2(offset.z, offset.x) * (180.0D / Math.PI)) - 90.0F);
    }
}
