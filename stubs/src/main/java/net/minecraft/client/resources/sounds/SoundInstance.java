// Stand-in for Minecraft's SoundInstance (host, not rebuilt).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** The id of the sound event played. */
    net.minecraft.resources.ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    double getZ();

    enum Attenuation {
        NONE, LINEAR
    }
}
