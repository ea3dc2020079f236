// Stand-in for Xaero's Minimap WaypointColor: the waypoint colour palette.
package xaero.hud.minimap.waypoint;

public enum WaypointColor {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, DARK_GRAY,
    GRAY, BLUE, GREEN, AQUA, RED, PURPLE, YELLOW, WHITE
}
