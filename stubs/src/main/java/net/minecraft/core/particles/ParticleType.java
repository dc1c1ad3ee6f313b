// Stand-in for Minecraft's ParticleType (host, not rebuilt): a kind of particle that takes options (e.g. a block state).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
