// Stand-in for Xaero's Minimap Waypoint: a named, coloured point.
package xaero.common.minimap.waypoints;

import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.WaypointPurpose;

/**
 * All fields are final and purpose, temporary and yIncluded have no getters in this stub, unlike
 * Xaero's Waypoint, which has setters and exposes them.
 */
public class Waypoint {
    private final int x, y, z;
    private final String name;
    private final String initials;
    private final WaypointColor color;
    private final WaypointPurpose purpose;
    private final boolean temporary;
    private final boolean yIncluded;

    public Waypoint(int x, int y, int z, String name, String initials, WaypointColor color,
            WaypointPurpose purpose, boolean temporary, boolean yIncluded) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.initials = initials;
        this.color = color;
        this.purpose = purpose;
        this.temporary = temporary;
        this.yIncluded = yIncluded;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getName() { return name; }
    public String getInitials() { return initials; }
    public WaypointColor getWaypointColor() { return color; }
}
