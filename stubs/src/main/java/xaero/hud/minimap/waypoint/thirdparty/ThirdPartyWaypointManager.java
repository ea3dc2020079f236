// Stand-in for Xaero's Minimap ThirdPartyWaypointManager: waypoint sets that other mods own, by id.
package xaero.hud.minimap.waypoint.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ThirdPartyWaypointManager {
    private final Map<ResourceLocation, ThirdPartyWaypoints> sets = new LinkedHashMap<>();

    /** The set of that owner, made empty on first use. */
    public ThirdPartyWaypoints get(ResourceLocation id) {
        return sets.computeIfAbsent(id, k -> new ThirdPartyWaypoints());
    }
}
