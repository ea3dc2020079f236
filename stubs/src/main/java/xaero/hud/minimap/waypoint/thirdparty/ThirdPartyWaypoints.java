// Stand-in for Xaero's Minimap ThirdPartyWaypoints: one mod's waypoint set.
package xaero.hud.minimap.waypoint.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

import xaero.common.minimap.waypoints.Waypoint;

public class ThirdPartyWaypoints {
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();

    public void add(String key, Waypoint waypoint) { waypoints.put(key, waypoint); }

    public void clear() { waypoints.clear(); }

    public Map<String, Waypoint> getWaypoints() { return waypoints; }
}
