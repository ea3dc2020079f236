// Stand-in for Jade's IBoxElement: the tooltip box, with its icon.
package snownee.jade.api.ui;

import javax.annotation.Nullable;

public interface IBoxElement extends IElement {
    void setIcon(@Nullable IElement icon);

    @Nullable
    IElement getIcon();
}
