// Stand-in for Minecraft's SoundManager (host, not rebuilt): plays nothing aloud; it keeps the instances it was asked to
// play, skipping silent ones that can't start silent, and ticks the tickable ones until they stop.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new CopyOnWriteArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() == 0.0F && !sound.canStartSilent()) {
            return;
        }
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops every playing sound of that source with that id (any id when null). */
    public void stop(net.minecraft.resources.ResourceLocation location, net.minecraft.sounds.SoundSource source) {
        playing.removeIf(sound -> sound.getSource() == source && (location == null || location.equals(sound.getLocation())));
    }

    public List<SoundInstance> playing() {
        return playing;
    }

    public void tick() {
        for (SoundInstance sound : playing) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    playing.remove(sound);
                }
            }
        }
    }
}
