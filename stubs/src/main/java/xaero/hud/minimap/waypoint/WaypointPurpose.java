// Stand-in for Xaero's Minimap WaypointPurpose: what a waypoint is for.
package xaero.hud.minimap.waypoint;

public enum WaypointPurpose {
    NORMAL
}
