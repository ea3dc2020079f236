// Stand-in for Xaero's Minimap MinimapSession: the minimap module's session and its world manager.
package xaero.hud.minimap.module;

import xaero.common.minimap.MinimapProcessor;
import xaero.hud.minimap.world.MinimapWorldManager;

public class MinimapSession {
    // Stand-in layout: a square minimap in the top-left corner of the screen.
    private static final int MARGIN = 6;
    private static final int SIZE = 120;

    private final MinimapProcessor processor = new MinimapProcessor();
    private final MinimapWorldManager worldManager = new MinimapWorldManager();

    public int getEffectiveX(int screenWidth, double guiScale) { return MARGIN; }
    public int getEffectiveY(int screenHeight, double guiScale) { return MARGIN; }
    public int getWidth(double guiScale) { return SIZE; }
    public int getHeight(double guiScale) { return SIZE; }
    public MinimapProcessor getProcessor() { return processor; }
    public MinimapWorldManager getWorldManager() { return worldManager; }
}
