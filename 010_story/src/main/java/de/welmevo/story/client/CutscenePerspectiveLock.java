/*
 * Forces the client camera into first person while a lock is set and restores the earlier camera
 * type when it is released. `setLocked` saves the current type only on the change from unlocked to
 * locked, so locking twice does not overwrite the saved value. The tick and key handlers reapply
 * first person each time they run while locked. The tick handler also releases the lock once the
 * connection or the player is gone, which restores the saved camera type.
 */
package de.welmevo.story.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

public final class CutscenePerspectiveLock {
    private static boolean locked;
    private static CameraType previous;

    public static void setLocked(boolean value) {
        Minecraft minecraft = Minecraft.getInstance();
        if (value && !locked) {
            previous = minecraft.options.getCameraType();
        }
        locked = value;

        if (locked) {
            minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        } else if (previous != null) {
            minecraft.options.setCameraType(previous);
            previous = null;
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!locked) return;
        if (minecraft.getConnection() == null || minecraft.player == null) {
            setLocked(false);
            return;
        }
        if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON) {
            minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }

    public static void onKeyInput(InputEvent.Key event) {
        if (!locked) return;
        Minecraft minecraft = Minecraft.getInstance();
        while (minecraft.options.keyTogglePerspective.consumeClick()) {
            // Discard pending perspective toggles while the lock is active.
        }
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
    }

    private CutscenePerspectiveLock() {
    }
}
