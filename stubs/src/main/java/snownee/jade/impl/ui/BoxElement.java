// Stand-in for Jade's BoxElement: a tooltip box keeping its icon.
package snownee.jade.impl.ui;

import javax.annotation.Nullable;

import snownee.jade.api.ui.IBoxElement;
import snownee.jade.api.ui.IElement;

public class BoxElement implements IBoxElement {
    @Nullable private IElement icon;

    public BoxElement(@Nullable IElement icon) {
        this.icon = icon;
    }

    @Override
    public void setIcon(@Nullable IElement icon) { this.icon = icon; }

    @Override
    @Nullable
    public IElement getIcon() { return icon; }
}
