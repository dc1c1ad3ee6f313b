/*
 * A stationary, undamageable golem-based mob that turns to look at nearby players. It warns each
 * player once as they step into the cone in front of it. A right-click sends the player a payload
 * with its entity id and whether the player has an obolus. About once a second on the server it
 * refreshes the saved anchor, so the anchor data can respawn it if it goes missing. Operators can
 * sneak-click it to turn it toward their own facing.
 */
package de.welmevo.ferryman.entity;

import de.welmevo.ferryman.FerrymanContent;
import de.welmevo.ferryman.network.OpenFerrymanPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FerrymanEntity extends AbstractGolem {
    /**
     * Holds the UUIDs of players already warned while standing in front. A player is dropped on
     * leaving, so stepping back in warns them again.
     */
    private final Set<UUID> warnedPlayers = new HashSet<>();

    public FerrymanEntity(EntityType<? extends FerrymanEntity> type, Level level) {
        super(type, level);
        // Persistence keeps it from despawning. Invulnerability, the hurt override and the damage
        // event handler each block damage separately.
        setPersistenceRequired();
        setInvulnerable(true);
        setNoAi(false);
        setCustomName(Component.literal("Der Fährmann"));
        setCustomNameVisible(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 1024.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.FOLLOW_RANGE, 14.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 10.0F, 1.0F));
    }

    @Override
    public void tick() {
        super.tick();
        // Horizontal velocity is cleared every tick so nothing can slide it, while vertical motion
        // is kept.
        setDeltaMovement(0.0, getDeltaMovement().y, 0.0);

        // The anchor refresh runs on ticks 1, 21, 41 and so on, and the warnings on ticks 10, 20,
        // 30 and so on, so the two never share a tick.
        if (!level().isClientSide && tickCount % 20 == 1) {
            FerrymanAnchorData.get(level().getServer()).remember(this);
        }

        if (level().isClientSide || tickCount % 10 != 0) {
            return;
        }

        updateWarnings();
    }

    // Warns each player once when they step in front of the ferryman
    private void updateWarnings() {
        Set<UUID> stillNear = new HashSet<>();
        // The box reaches 6.5 blocks sideways and 2.5 blocks vertically past the hitbox.
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(6.5, 2.5, 6.5))) {
            if (player.isSpectator() || !isStandingInFront(player)) {
                continue;
            }

            stillNear.add(player.getUUID());
            if (warnedPlayers.add(player.getUUID())) {
                player.playNotifySound(FerrymanContent.WARNING.get(), SoundSource.VOICE, 1.4F, 0.92F);
                player.displayClientMessage(Component.literal("§4Entrichte deinen Obolus … oder geh zurück!"), true);
            }
        }
        // Players who left the box or the cone are forgotten here.
        warnedPlayers.retainAll(stillNear);
    }

    // Horizontal check whether the player is within the ferryman's forward cone
    private boolean isStandingInFront(Player player) {
        // Flattening y removes pitch, so only the head's yaw sets the facing.
        Vec3 forward = Vec3.directionFromRotation(getXRot(), getYHeadRot()).multiply(1.0, 0.0, 1.0).normalize();
        Vec3 towardPlayer = player.position().subtract(position()).multiply(1.0, 0.0, 1.0);
        // A player within 0.1 blocks horizontally counts as in front, because a near-zero vector
        // has no usable direction.
        if (towardPlayer.lengthSqr() < 0.01) {
            return true;
        }
        // 0.38 is the cosine of about 68 degrees, so the cone spans roughly 136 degrees.
        return forward.dot(towardPlayer.normalize()) > 0.38;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // Sneaking operators re-aim it instead of opening the screen, and the anchor picks up
            // the new yaw on its next refresh.
            if (serverPlayer.isShiftKeyDown() && serverPlayer.hasPermissions(2)) {
                setYRot(serverPlayer.getYRot());
                setYHeadRot(serverPlayer.getYRot());
                setYBodyRot(serverPlayer.getYRot());
                serverPlayer.displayClientMessage(Component.literal("§6Der Fährmann wurde ausgerichtet."), true);
                return InteractionResult.SUCCESS;
            }
            // The obolus check runs on the server and its result travels in the payload.
            PacketDistributor.sendToPlayer(serverPlayer, new OpenFerrymanPayload(getId(), FerrymanPayment.hasObolus(serverPlayer)));
        }
        // This gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /**
     * The incoming-damage event is cancelled as one more guard besides invulnerability and the
     * hurt override.
     */
    public static void preventDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof FerrymanEntity) {
            event.setCanceled(true);
        }
    }
}
