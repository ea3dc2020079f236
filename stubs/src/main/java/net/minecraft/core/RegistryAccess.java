// Stand-in for Minecraft's RegistryAccess: the registries a server hands to saving, loading and recipes.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() { };

    interface Frozen extends RegistryAccess { }
}
