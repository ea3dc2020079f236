// Stand-in for Jade's Accessor: what the crosshair points at.
package snownee.jade.api;

public interface Accessor<T> {
}
