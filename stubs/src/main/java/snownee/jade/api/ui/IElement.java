// Stand-in for Jade's IElement: one drawable part of a tooltip.
package snownee.jade.api.ui;

public interface IElement {
}
