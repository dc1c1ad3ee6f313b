// Stand-in for Minecraft's LookAtPlayerGoal (host, not rebuilt): with the given chance a mob picks the nearest entity of
// a class within range and turns its head towards it for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Unlike Minecraft, this ignores the mob's current attack target, claims no look flag, and sets
 * head yaw and pitch directly each tick instead of easing them through the mob's look control.
 */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected final float probability;
    protected Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= probability) {
            return false;
        }
        lookAt = mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance, 3.0D, lookDistance)).stream()
            .filter(entity -> entity != mob && entity.isAlive() && !entity.isSpectator())
            .filter(entity -> mob.distanceToSqr(entity) <= (double) (lookDistance * lookDistance))
            .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt.isAlive() && mob.distanceToSqr(lookAt) <= (double) (lookDistance * lookDistance) && lookTime > 0;
    }

    @Override
    public void start() {
        lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        if (lookAt.isAlive()) {
            double dx = lookAt.getX() - mob.getX();
            double dz = lookAt.getZ() - mob.getZ();
            double dy = lookAt.getEyeY() - mob.getEyeY();
            mob.setYHeadRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
            mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        }
        lookTime--;
    }
}
