// Stand-in for Xaero's World Map MapWorld: drops its cached highlight hashes on request (counted).
package xaero.map.world;

public class MapWorld {
    private int highlightHashClears;

    public void clearAllCachedHighlightHashes() { highlightHashClears++; }
}
