// Stand-in for Minecraft's CameraType (host, not rebuilt): first or third person.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    /** The next one in the F5 cycle. */
    public CameraType cycle() {
        return values()[(ordinal() + 1) % values().length];
    }
}
