// Stand-in for Xaero's World Map MapProcessor: the highlighter registry and the map world.
package xaero.map;

import xaero.map.highlight.HighlighterRegistry;
import xaero.map.world.MapWorld;

public class MapProcessor {
    private final HighlighterRegistry highlighterRegistry = new HighlighterRegistry();
    private final MapWorld mapWorld = new MapWorld();

    public HighlighterRegistry getHighlighterRegistry() { return highlighterRegistry; }
    public MapWorld getMapWorld() { return mapWorld; }
}
