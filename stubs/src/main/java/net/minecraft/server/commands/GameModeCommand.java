// Stand-in for Minecraft's GameModeCommand: /gamemode <survival|creative|adventure|spectator> for the player running it.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamemode").requires(source -> source.hasPermission(2))
                .then(Commands.argument("gamemode", StringArgumentType.word()).executes(context -> {
                    String name = StringArgumentType.getString(context, "gamemode");
                    GameType type = GameType.byName(name, null);
                    if (type == null) {
                        context.getSource().sendFailure(Component.literal("Unknown game mode: " + name));
                        return 0;
                    }
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    if (player.setGameMode(type)) {
                        context.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + type.getName()), true);
                    }
                    // This returns 1 even when the player already had that mode, whereas Minecraft
                    // counts only the players whose mode changed and gives 0 in that case.
                    return 1;
                })));
    }
}
