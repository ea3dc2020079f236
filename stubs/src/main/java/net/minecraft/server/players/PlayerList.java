// Stand-in for Minecraft's PlayerList: the online players and the ops.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Gives the player a connection, lists it, then posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        // The listener is built here with no network connection, and no join packets or placing in
        // the level follow as in Minecraft.
        player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Posts PlayerLoggedOutEvent, closes the open menu and unlists the player. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        players.remove(player);
        player.disconnect();
        player.setRemoved(ServerPlayer.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /**
     * Keeps no op level, so ServerPlayer gives every op 4, while Minecraft's op list holds a level
     * for each op.
     */
    public void op(GameProfile profile) { ops.add(profile.getId()); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public void broadcastSystemMessage(Component message, boolean bypassHiddenChat) {
        for (ServerPlayer player : List.copyOf(players)) player.sendSystemMessage(message, bypassHiddenChat);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : List.copyOf(players)) player.connection.send(packet);
    }
}
