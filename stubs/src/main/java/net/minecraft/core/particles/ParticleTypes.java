// Stand-in for Minecraft's ParticleTypes (host, not rebuilt): the vanilla particles the parts spawn.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Plain instances that no registry holds and that are named only by path, unlike Minecraft,
     * where each particle type is registered in the particle type registry.
     */
    public static final SimpleParticleType ASH = new SimpleParticleType("ash");
    public static final SimpleParticleType WITCH = new SimpleParticleType("witch");
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("white_ash");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("reverse_portal");
    public static final SimpleParticleType CRIMSON_SPORE = new SimpleParticleType("crimson_spore");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType("small_flame");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType DRIPPING_LAVA = new SimpleParticleType("dripping_lava");
    public static final SimpleParticleType BUBBLE = new SimpleParticleType("bubble");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("campfire_cosy_smoke");
    public static final SimpleParticleType COMPOSTER = new SimpleParticleType("composter");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType FALLING_WATER = new SimpleParticleType("falling_water");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType SOUL = new SimpleParticleType("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("soul_fire_flame");
    public static final SimpleParticleType SPLASH = new SimpleParticleType("splash");
    public static final SimpleParticleType WAX_OFF = new SimpleParticleType("wax_off");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");

    private ParticleTypes() {
    }
}
