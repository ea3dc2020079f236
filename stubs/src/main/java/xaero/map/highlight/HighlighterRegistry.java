// Stand-in for Xaero's World Map HighlighterRegistry: the chunk highlighters the world map draws.
package xaero.map.highlight;

import java.util.ArrayList;
import java.util.List;

public class HighlighterRegistry {
    // Replaced through reflection by the mods, hence not final.
    private List<ChunkHighlighter> highlighters = new ArrayList<>();

    public List<ChunkHighlighter> getHighlighters() { return highlighters; }
}
