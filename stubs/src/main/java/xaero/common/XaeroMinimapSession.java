// Stand-in for Xaero's Minimap session: the current minimap session and its processor.
package xaero.common;

import xaero.common.minimap.MinimapProcessor;
import xaero.hud.minimap.BuiltInHudModules;

public class XaeroMinimapSession {
    private static final XaeroMinimapSession CURRENT = new XaeroMinimapSession();

    /** The one client's session (the stand-in minimap is always on). */
    public static XaeroMinimapSession getCurrentSession() { return CURRENT; }

    /** The same processor as the minimap module's session. */
    public MinimapProcessor getMinimapProcessor() {
        return BuiltInHudModules.MINIMAP.getCurrentSession().getProcessor();
    }
}
