// Stand-in for Xaero's Minimap MinimapWriter: holds the chunk highlighter registry and its refresh handler.
package xaero.common.minimap.write;

import xaero.common.minimap.highlight.DimensionHighlighterHandler;
import xaero.common.minimap.highlight.HighlighterRegistry;

public class MinimapWriter {
    // Read by name through reflection by the mods.
    private final HighlighterRegistry highlighterRegistry = new HighlighterRegistry();
    private final DimensionHighlighterHandler dimensionHighlightHandler = new DimensionHighlighterHandler();

    public HighlighterRegistry getHighlighterRegistry() { return highlighterRegistry; }
    public DimensionHighlighterHandler getDimensionHighlightHandler() { return dimensionHighlightHandler; }
}
