// Stand-in for Xaero's Minimap MinimapWorld: the current world and its container.
package xaero.hud.minimap.world;

import xaero.hud.minimap.world.container.MinimapWorldContainer;

public class MinimapWorld {
    private final MinimapWorldContainer container = new MinimapWorldContainer();

    public MinimapWorldContainer getContainer() { return container; }
}
