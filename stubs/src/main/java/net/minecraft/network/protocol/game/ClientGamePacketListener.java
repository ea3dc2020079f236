// Stand-in for Minecraft's ClientGamePacketListener: the client's packet side.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
