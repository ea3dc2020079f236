// Stand-in for Minecraft's ClientPacketListener: the client's connection; commands and chat reach the server at once as the mirrored server player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final LocalPlayer player;

    public ClientPacketListener(LocalPlayer player) {
        this.player = player;
    }

    // command without the leading slash, as Minecraft sends it; the server runs it as given (a slash in it is not stripped).
    public void sendCommand(String command) {
        ServerPlayer serverPlayer = player.serverPlayer();
        serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), "/" + command);
    }

    // The server shows a chat line to everyone as "<name> message".
    public void sendChat(String message) {
        ServerPlayer serverPlayer = player.serverPlayer();
        serverPlayer.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("<" + serverPlayer.getGameProfile().getName() + "> " + message), false);
    }
}
