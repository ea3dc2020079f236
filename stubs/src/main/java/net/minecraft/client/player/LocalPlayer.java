// Stand-in for Minecraft's LocalPlayer: the client's view of the current server player (same inventory, position and game mode read through).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.blockPosition(), serverPlayer.getYRot(), serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(this);
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    // Stand-in: the server player this client player mirrors.
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public Inventory getInventory() {
        return serverPlayer.getInventory();
    }

    @Override
    public double getX() {
        return serverPlayer.getX();
    }

    @Override
    public double getY() {
        return serverPlayer.getY();
    }

    @Override
    public double getZ() {
        return serverPlayer.getZ();
    }

    @Override
    public Vec3 position() {
        return serverPlayer.position();
    }

    @Override
    public BlockPos blockPosition() {
        return serverPlayer.blockPosition();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    protected int getPermissionLevel() {
        return serverPlayer.getPermissionLevel();
    }

    // Closing on the client closes the server's menu too (as the close packet would), then the screen.
    public void closeContainer() {
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) serverPlayer.closeContainer();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        Minecraft.getInstance().setScreen(null);
    }
}
