// Stand-in for Minecraft's Mth (host, not rebuilt): the math helpers the parts call.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0D);
    public static final float RAD_TO_DEG = 180.0F / (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2.0D);

    /**
     * The game's sin and cos read a precomputed table, so the stub's exact Math values can differ
     * slightly from the game's.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    private Mth() {
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /** Turns from start toward end by delta of the shorter way round (degrees). */
    public static float rotLerp(float delta, float start, float end) {
        float difference = (end - start) % 360.0F;
        if (difference >= 180.0F) {
            difference -= 360.0F;
        } else if (difference < -180.0F) {
            difference += 360.0F;
        }
        return start + delta * difference;
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
