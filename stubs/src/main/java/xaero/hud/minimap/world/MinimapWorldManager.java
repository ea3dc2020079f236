// Stand-in for Xaero's Minimap MinimapWorldManager: the current minimap world.
package xaero.hud.minimap.world;

public class MinimapWorldManager {
    private final MinimapWorld currentWorld = new MinimapWorld();

    public MinimapWorld getCurrentWorld() { return currentWorld; }
}
