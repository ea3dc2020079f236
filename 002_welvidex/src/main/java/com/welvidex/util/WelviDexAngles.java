package com.welvidex.util;

/**
 * Angle helpers for the mixins. All angles are in degrees.
 */
public final class WelviDexAngles {
    /**
     * The same angle in [0, 360). Java's % keeps the sign of the dividend, so -90 becomes 270 here.
     */
    public static float normalize(float degrees) {
        float angle = degrees % 360.0F;
        if (angle < 0.0F) {
            angle += 360.0F;
        }
        // A tiny negative angle plus 360 rounds to 360 in float.
        return angle >= 360.0F ? angle - 360.0F : angle;
    }

    /**
     * The signed smallest turn from {@code from} to {@code to}, in [-180, 180). From 350 to 10 is
     * +20; a half turn counts as -180.
     */
    public static float shortestDelta(float from, float to) {
        float delta = normalize(to - from);
        return delta >= 180.0F ? delta - 360.0F : delta;
    }

    private WelviDexAngles() {
    }
}
