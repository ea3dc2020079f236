// Stand-in for Xaero's Minimap DimensionHighlighterHandler: redraws highlights on request (counted).
package xaero.common.minimap.highlight;

public class DimensionHighlighterHandler {
    private int refreshRequests;

    public void requestRefresh() { refreshRequests++; }

    public int refreshRequests() { return refreshRequests; }
}
