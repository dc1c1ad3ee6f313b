// Stand-in for Minecraft's SoundInstance (host, not rebuilt).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** The id of the sound event played. */
    net.minecraft.resources.ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    double getZ();

    float getVolume();

    /** Whether the sound starts though its volume is zero; other silent sounds are skipped. */
    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
