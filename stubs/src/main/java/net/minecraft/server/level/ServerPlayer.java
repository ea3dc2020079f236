// Stand-in for Minecraft's ServerPlayer: a logged-in player, keeping the messages and action-bar lines it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** Set by PlayerList.placeNewPlayer. */
    public ServerGamePacketListenerImpl connection;
    private final List<Component> receivedChat = new ArrayList<>();
    private final List<Component> receivedActionBar = new ArrayList<>();
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    // permission: 4 for an op, else 0

    @Override
    public int getPermissionLevel() { return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0; }

    // received text

    public List<Component> receivedChat() { return receivedChat; }

    public List<Component> receivedActionBar() { return receivedActionBar; }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * Adds the line to the chat or action-bar list and sends no packet, where Minecraft's
     * ServerPlayer sends it to the client.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? receivedActionBar : receivedChat).add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    // game mode

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    /**
     * Only swaps the stored type, where Minecraft's also updates the abilities, posts the
     * game-mode event and tells the clients.
     */
    public boolean setGameMode(GameType gameType) { return gameMode.changeGameMode(gameType); }

    // menus

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    /**
     * Builds the server menu, writes the extra data, and when the client mirrors this player opens
     * the client menu and its screen through MenuScreens, then syncs the menu's contents.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        if (extraData != null) extraData.accept(buf);
        containerMenu = menu;
        Minecraft mc = Minecraft.getInstance();
        // Opens the screen directly on the mirroring client in place of sending an open-screen
        // packet, as Minecraft does.
        if (mc.mirrors(this)) {
            MenuScreens.create(menu.getType(), mc, menu.containerId, provider.getDisplayName(), buf);
            menu.sendAllDataToRemote();
        }
        return OptionalInt.of(menu.containerId);
    }

    /** Back to the inventory menu; the client's screen closes when it mirrors this player. */
    public void closeContainer() {
        if (containerMenu == inventoryMenu) return;
        AbstractContainerMenu menu = containerMenu;
        containerMenu = inventoryMenu;
        menu.removed(this);
        Minecraft mc = Minecraft.getInstance();
        if (mc.mirrors(this)) {
            mc.player.containerMenu = mc.player.inventoryMenu;
            mc.setScreen(null);
        }
    }

    // connection

    public boolean hasDisconnected() { return disconnected; }

    /**
     * Only sets the flag, where Minecraft's also ejects passengers and wakes a sleeping player.
     */
    public void disconnect() { disconnected = true; }
}
