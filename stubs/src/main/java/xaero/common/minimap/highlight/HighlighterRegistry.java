// Stand-in for Xaero's Minimap HighlighterRegistry: the chunk highlighters the minimap draws.
package xaero.common.minimap.highlight;

import java.util.ArrayList;
import java.util.List;

public class HighlighterRegistry {
    // Replaced through reflection by the mods, hence not final.
    private List<ChunkHighlighter> highlighters = new ArrayList<>();

    public List<ChunkHighlighter> getHighlighters() { return highlighters; }
}
