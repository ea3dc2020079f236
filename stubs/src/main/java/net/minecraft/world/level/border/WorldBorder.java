// Stand-in for Minecraft's WorldBorder: size, centre and a size lerp advanced by ticks.
package net.minecraft.world.level.border;

public class WorldBorder {
    public static final double MAX_SIZE = 5.9999968E7;
    private static final double ABSOLUTE_MAX = 29999984;
    /**
     * This stub has no setCenter, so the centre stays at 0, 0, but Minecraft's WorldBorder can
     * move it.
     */
    private double centerX;
    private double centerZ;
    private double lerpFrom = MAX_SIZE;
    private double lerpTo = MAX_SIZE;
    private long lerpDuration;
    private long lerpElapsed;

    public double getSize() {
        if (lerpElapsed >= lerpDuration) return lerpTo;
        return lerpFrom + (lerpTo - lerpFrom) * lerpElapsed / lerpDuration;
    }

    public void setSize(double size) {
        // No border change listeners are told here, but Minecraft's setSize notifies them.
        lerpFrom = lerpTo = size;
        lerpDuration = lerpElapsed = 0;
    }

    /** Moves the size from one value to another over the given milliseconds of game time. */
    public void lerpSizeBetween(double from, double to, long millis) {
        if (from == to || millis <= 0) {
            setSize(to);
            return;
        }
        lerpFrom = from;
        lerpTo = to;
        lerpDuration = millis;
        lerpElapsed = 0;
    }

    public double getLerpTarget() { return lerpTo; }
    public long getLerpRemainingTime() { return Math.max(0, lerpDuration - lerpElapsed); }

    public BorderStatus getStatus() {
        if (getLerpRemainingTime() == 0 || lerpFrom == lerpTo) return BorderStatus.STATIONARY;
        return lerpTo > lerpFrom ? BorderStatus.GROWING : BorderStatus.SHRINKING;
    }

    /** One game tick: 50 ms of the lerp. */
    public void tick() {
        if (lerpElapsed < lerpDuration) {
            lerpElapsed += 50;
            if (lerpElapsed >= lerpDuration) setSize(lerpTo);
        }
    }

    public double getMinX() { return Math.max(centerX - getSize() / 2.0, -ABSOLUTE_MAX); }
    public double getMinZ() { return Math.max(centerZ - getSize() / 2.0, -ABSOLUTE_MAX); }
    public double getMaxX() { return Math.min(centerX + getSize() / 2.0, ABSOLUTE_MAX); }
    public double getMaxZ() { return Math.min(centerZ + getSize() / 2.0, ABSOLUTE_MAX); }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    /** Distance to the nearest border edge; negative outside. */
    public double getDistanceToBorder(double x, double z) {
        return Math.min(Math.min(x - getMinX(), getMaxX() - x), Math.min(z - getMinZ(), getMaxZ() - z));
    }
}
