/*
 * Pure functions that choose an effective client option value: while active, music volume is
 * forced to zero and gamma to 0.5; otherwise the configured value is returned unchanged.
 */
package de.welmevo.story.client;

public final class ClientOptionOverridePolicy {
    public static final double NORMAL_GAMMA = 0.5;

    public static float musicVolume(boolean active, float configuredVolume) {
        return active ? 0.0F : configuredVolume;
    }

    public static double gamma(boolean active, double configuredGamma) {
        return active ? NORMAL_GAMMA : configuredGamma;
    }

    private ClientOptionOverridePolicy() {
    }
}
