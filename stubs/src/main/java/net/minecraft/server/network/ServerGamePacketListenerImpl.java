// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection (packets sent, fly kick and disconnect).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;
    private final List<Packet<?>> sentPackets = new ArrayList<>();
    @Nullable private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Records the packet (no socket here). */
    public void send(Packet<?> packet) { sentPackets.add(packet); }

    /** Keeps the reason and removes the player from the player list. */
    public void disconnect(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        server.getPlayerList().remove(player);
    }

    @Nullable
    public Component disconnectReason() { return disconnectReason; }

    /** Ticks a player may float before the "Flying is not enabled" kick (NoFlyKickMixin's target). */
    private int getMaximumFlyingTicks(Entity entity) { return 80; }
}
