// Stand-in for Minecraft's EntityType (host, not rebuilt): a factory for one kind of entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>((type, level) -> null, 0.6F, 1.8F);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>(net.minecraft.world.entity.item.ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = new EntityType<>(net.minecraft.world.entity.decoration.ArmorStand::new, 0.5F, 1.975F);
    public static final EntityType<net.minecraft.world.entity.decoration.ItemFrame> ITEM_FRAME = new EntityType<>(net.minecraft.world.entity.decoration.ItemFrame::new, 0.5F, 0.5F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>(LightningBolt::new, 0.0F, 0.0F);
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private String descriptionKey;
    private MobCategory category = MobCategory.MISC;
    private float eyeHeight;
    private int clientTrackingRange = 5;
    private int updateInterval = 3;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Eye height given by the builder, or 85 % of the height. */
    public float getEyeHeight() {
        // Here a zero eye height falls back to 85 % of the height, while Minecraft keeps a zero
        // that was given to the builder.
        return eyeHeight > 0.0F ? eyeHeight : height * 0.85F;
    }

    /** Stand-in for the type builder: kind, size and tracking as the parts give them. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /**
         * Keeps an eye height set earlier, unlike Minecraft, where sized replaces the dimensions
         * and so resets the eye height to its default.
         */
        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String key) {
            EntityType<T> type = new EntityType<>(factory, width, height);
            type.descriptionKey = key;
            type.category = category;
            type.eyeHeight = eyeHeight;
            type.clientTrackingRange = clientTrackingRange;
            type.updateInterval = updateInterval;
            return type;
        }
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
