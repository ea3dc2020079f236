// Stand-in for Minecraft's CommandSourceStack: who runs a command, with permission level and feedback.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fixed at construction from server, entity and permission level; vanilla also carries position,
 * rotation, anchor, silence and result callbacks, none of which exist here.
 */
public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final int permissionLevel;

    // Stand-in constructor: the console (entity null) or an entity, with its permission level.
    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return entity != null ? (ServerLevel) entity.level() : server.overworld(); }
    @Nullable public Entity getEntity() { return entity; }
    @Nullable public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public String getTextName() { return entity == null ? "Server" : entity.getName().getString(); }

    /** To the source; with allowLogging also to the other operators online (grey, italic) and the log. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        sendSystemMessage(text);
        if (!allowLogging) return;
        Component admin = Component.literal("[" + getTextName() + ": " + text.getString() + "]")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        // Vanilla also gates this feedback on the sendCommandFeedback and logAdminCommands game
        // rules; no game rule is checked here.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p != entity && p.hasPermissions(2)) p.sendSystemMessage(admin);
        }
        if (entity != null) LOGGER.info(admin.getString());
    }

    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer p) {
            p.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        } else if (entity == null) {
            LOGGER.warn(message.getString());
        }
    }

    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer p) {
            p.sendSystemMessage(message);
        } else if (entity == null) {
            LOGGER.info(message.getString());
        }
    }
}
