// Stand-in for Minecraft's ParticleTypes (host, not rebuilt): the vanilla particles the parts spawn.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType ASH = new SimpleParticleType("ash");
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("white_ash");
    public static final SimpleParticleType CRIMSON_SPORE = new SimpleParticleType("crimson_spore");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType("small_flame");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType DRIPPING_LAVA = new SimpleParticleType("dripping_lava");

    private ParticleTypes() {
    }
}
