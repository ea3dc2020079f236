// Stand-in for Create's ControlledContraptionEntity: a contraption turned by a bearing, keeping its angle.
package com.simibubi.create.content.contraptions;

public class ControlledContraptionEntity {
    private float angle;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() { return angle; }
}
