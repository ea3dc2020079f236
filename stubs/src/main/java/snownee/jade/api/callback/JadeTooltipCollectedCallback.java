// Stand-in for Jade's JadeTooltipCollectedCallback: called with a finished tooltip box.
package snownee.jade.api.callback;

import snownee.jade.api.Accessor;
import snownee.jade.api.ui.IBoxElement;

@FunctionalInterface
public interface JadeTooltipCollectedCallback {
    void onTooltipCollected(IBoxElement rootElement, Accessor<?> accessor);
}
