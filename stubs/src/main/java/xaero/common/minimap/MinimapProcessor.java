// Stand-in for Xaero's Minimap MinimapProcessor: minimap zoom and state.
package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

public class MinimapProcessor {
    private final MinimapWriter minimapWriter = new MinimapWriter();
    private double minimapZoom = 1.0D;

    public MinimapWriter getMinimapWriter() { return minimapWriter; }
    public double getMinimapZoom() { return minimapZoom; }
}
