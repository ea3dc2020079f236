// Stand-in for Jade's WailaClientRegistration: keeps the callbacks plugins register and runs them.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import snownee.jade.api.Accessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;
import snownee.jade.api.ui.IBoxElement;

public class WailaClientRegistration implements IWailaClientRegistration {
    private final List<JadeTooltipCollectedCallback> tooltipCollectedCallbacks = new ArrayList<>();

    @Override
    public void addTooltipCollectedCallback(JadeTooltipCollectedCallback callback) {
        tooltipCollectedCallbacks.add(callback);
    }

    /** Runs the callbacks on a collected tooltip, as Jade does before drawing it. */
    public void onTooltipCollected(IBoxElement rootElement, Accessor<?> accessor) {
        for (JadeTooltipCollectedCallback callback : tooltipCollectedCallbacks) callback.onTooltipCollected(rootElement, accessor);
    }
}
