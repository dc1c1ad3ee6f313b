package de.welmevo.story.entity;

import de.welmevo.story.dialog.SanatoriumCaptureData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The sanatorium pursuer. SanatoriumPursuerManager spawns it on an anchor with its target already
 * set; it runs after that player and, on reaching them, hands them to SanatoriumCaptureData and
 * vanishes. It also vanishes when the target is lost, when it strays too far from its anchor or
 * when the chase lasts too long. Nothing of it is saved: one loaded from disk has no anchor and
 * no target and vanishes on its first tick.
 */
public final class SanatoriumPursuerEntity extends PathfinderMob {
    /**
     * About 1.7 blocks between the two positions counts as a catch.
     */
    private static final double CATCH_DISTANCE_SQR = 1.7D * 1.7D;
    /**
     * 48 blocks, the same radius SanatoriumPursuerManager keeps free of a second pursuer.
     */
    private static final double LEASH_DISTANCE_SQR = 48.0D * 48.0D;
    /**
     * 1200 ticks is one minute at the standard 20 ticks per second.
     */
    private static final int MAX_PURSUIT_TICKS = 1200;
    /**
     * The path is recomputed every 10 ticks so it follows a moving target.
     */
    private static final int REPATH_INTERVAL_TICKS = 10;
    private static final double CHASE_SPEED = 1.0D;

    private BlockPos anchor;

    public SanatoriumPursuerEntity(EntityType<? extends SanatoriumPursuerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Movement speed 0.3 is a little faster than a zombie's 0.23. Follow range 48 lets the
        // path reach across the whole leash.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    public void setAnchor(BlockPos anchor) {
        this.anchor = anchor.immutable();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) {
            return;
        }
        if (anchor == null
                || tickCount > MAX_PURSUIT_TICKS
                || distanceToSqr(anchor.getCenter()) > LEASH_DISTANCE_SQR
                || !(getTarget() instanceof ServerPlayer target)
                || !canPursue(target)) {
            discard();
            return;
        }
        if (distanceToSqr(target) <= CATCH_DISTANCE_SQR) {
            catchTarget(target);
            return;
        }
        if (tickCount % REPATH_INTERVAL_TICKS == 0) {
            getNavigation().moveTo(target, CHASE_SPEED);
        }
    }

    private boolean canPursue(ServerPlayer target) {
        // Matches the manager's spawn eligibility: spectators, dead and captured players are not
        // chased. A target in another level is lost.
        return target.isAlive()
                && !target.isSpectator()
                && target.level() == level()
                && !SanatoriumCaptureData.isCaptured(target);
    }

    private void catchTarget(ServerPlayer target) {
        // The capture fails when no free bed cell is registered; the pursuer vanishes anyway and
        // the cooldown still applies, so the catch is at least a scare.
        SanatoriumCaptureData.tryCapture(target);
        SanatoriumPursuerManager.afterCatch(target.getUUID(), target.serverLevel().getGameTime());
        discard();
    }
}
