// Stand-in for Minecraft's HolderLookup: registry access handed to save and load (nothing to look up here).
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider { }
}
