// Stand-in for Create's (Flywheel) RotatingInstance: a rotating part's render instance, keeping its speed.
package com.simibubi.create.content.kinetics.base;

public class RotatingInstance {
    private float rotationalSpeed;

    public RotatingInstance setRotationalSpeed(float rotationalSpeed) {
        this.rotationalSpeed = rotationalSpeed;
        return this;
    }

    public float getRotationalSpeed() { return rotationalSpeed; }
}
