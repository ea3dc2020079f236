// Stand-in for Jade's IWailaClientRegistration: where a plugin registers its client callbacks.
package snownee.jade.api;

import snownee.jade.api.callback.JadeTooltipCollectedCallback;

public interface IWailaClientRegistration {
    void addTooltipCollectedCallback(JadeTooltipCollectedCallback callback);
}
