/*
 * Plays a single looping ambient sound that is not tied to a position. A static handle lets
 * setActive start it only when no live instance exists and stop it later. tick does nothing, so
 * volume and pitch keep their constructor values until the sound is stopped.
 */
package de.welmevo.story.client;

import de.welmevo.story.content.StoryContent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class ChurchHorrorAmbience extends AbstractTickableSoundInstance {
    private static ChurchHorrorAmbience current;

    private ChurchHorrorAmbience() {
        super(StoryContent.CHURCH_HORROR_AMBIENCE.get(), SoundSource.AMBIENT, RandomSource.create());
        this.looping = true;
        // Because the sound is relative and has no attenuation, it plays at a constant 0.32 volume
        // wherever the listener stands.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.volume = 0.32F;
    }

    public static void setActive(boolean active) {
        Minecraft client = Minecraft.getInstance();
        if (active) {
            // A stopped instance is replaced with a fresh one, so repeated setActive(true) calls
            // do not stack copies but do recover after an outside stop.
            if (current == null || current.isStopped()) {
                current = new ChurchHorrorAmbience();
                client.getSoundManager().play(current);
            }
        } else if (current != null) {
            current.stop();
            current = null;
        }
    }

    @Override
    public void tick() {
    }
}
