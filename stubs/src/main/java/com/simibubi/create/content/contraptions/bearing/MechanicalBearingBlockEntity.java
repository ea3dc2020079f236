// Stand-in for Create's MechanicalBearingBlockEntity: a bearing's angle and speed, interpolated per frame.
package com.simibubi.create.content.contraptions.bearing;

public class MechanicalBearingBlockEntity {
    private float angle;
    private float prevAngle;

    /** Stand-in setter: the new angle of this tick, the old one kept for interpolation. */
    public void setAngle(float angle) {
        this.prevAngle = this.angle;
        this.angle = angle;
    }

    public float getInterpolatedAngle(float partialTicks) {
        return prevAngle + (angle - prevAngle) * partialTicks;
    }
}
