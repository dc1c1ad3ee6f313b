// Stand-in for Minecraft's LivingEntity (host, not rebuilt): an entity with health, default attributes, head and body yaw.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private float yHeadRot;
    private float yBodyRot;
    private final java.util.Map<Holder<net.minecraft.world.effect.MobEffect>, net.minecraft.world.effect.MobEffectInstance> activeEffects = new java.util.LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
            .add(Attributes.ARMOR);
    }

    /** The value the type's default attributes give (the host fills them from EntityAttributeCreationEvent). */
    @SuppressWarnings("unchecked")
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeSupplier supplier = DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) getType());
        if (supplier == null) {
            throw new IllegalStateException("No attributes for " + getType());
        }
        return supplier.getValue(attribute);
    }

    /** Puts the effect on (replacing the same effect); it wears off as the entity ticks. */
    public boolean addEffect(net.minecraft.world.effect.MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    /** Pushes the other entity away when they collide. */
    protected void doPush(Entity entity) {
    }

    /**
     * Damage as the host deals it: refused while invulnerable or dead; NeoForge's LivingIncomingDamageEvent may cancel it;
     * otherwise health drops by the amount.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || isRemoved() || isDeadOrDying()) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount)).isCanceled()) {
            return false;
        }
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Death as the host handles it: NeoForge's LivingDeathEvent goes out on the game bus (cancelled: the entity lives on). */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) {
            setHealth(1.0F);
            return;
        }
        dropAllDeathLoot(source);
    }

    /** What falls from the dead entity goes out with NeoForge's LivingDropsEvent first; cancelled, nothing falls. */
    protected void dropAllDeathLoot(DamageSource source) {
        if (level().isClientSide) {
            return;
        }
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        dropEquipment(drops);
        if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(this, source, drops, false)).isCanceled()) {
            drops.forEach(level()::addFreshEntity);
        }
    }

    /** Adds what the entity carries to the drops (the stand-in has no loot tables). */
    protected void dropEquipment(java.util.List<net.minecraft.world.entity.item.ItemEntity> drops) {
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    /** MAX_HEALTH of the type's default attributes, 20 for a type that has none. */
    @SuppressWarnings("unchecked")
    public float getMaxHealth() {
        AttributeSupplier supplier = DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) getType());
        return supplier != null && supplier.hasAttribute(Attributes.MAX_HEALTH) ? (float) supplier.getValue(Attributes.MAX_HEALTH) : 20.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }
}
