// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf that can write registry entries.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /** Stand-in: registries are global here, so the buffer needs no registry access. */
    public RegistryFriendlyByteBuf() {
    }
}
