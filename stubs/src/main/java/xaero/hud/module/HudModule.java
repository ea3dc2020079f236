// Stand-in for Xaero's HudModule: a HUD module and its current session.
package xaero.hud.module;

public class HudModule<S> {
    private final S currentSession;

    public HudModule(S currentSession) {
        this.currentSession = currentSession;
    }

    public S getCurrentSession() { return currentSession; }
}
