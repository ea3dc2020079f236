/*
 * Mutable pair holding the last real angle seen and the accumulated angle displayed.
 */
package com.welvidex.util;

public final class VisualAngleState {
    public float lastRealAngle;
    public float visualAngle;

    public VisualAngleState(float lastRealAngle, float visualAngle) {
        this.lastRealAngle = lastRealAngle;
        this.visualAngle = visualAngle;
    }
}
