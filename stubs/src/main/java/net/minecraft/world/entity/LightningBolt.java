// Stand-in for Minecraft's LightningBolt (host, not rebuilt): a strike that lasts a few ticks; a visual-only one sets no
// fire and hurts nobody (the stand-in's strikes do neither).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private static final int LIFETIME_TICKS = 8;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= LIFETIME_TICKS) {
            discard();
        }
    }
}
