// Stand-in for Xaero's World Map session: the current world map session.
package xaero.map;

public class WorldMapSession {
    private static final WorldMapSession CURRENT = new WorldMapSession();

    private final MapProcessor mapProcessor = new MapProcessor();

    /** The one client's session (the stand-in world map is always on). */
    public static WorldMapSession getCurrentSession() { return CURRENT; }

    public MapProcessor getMapProcessor() { return mapProcessor; }
}
