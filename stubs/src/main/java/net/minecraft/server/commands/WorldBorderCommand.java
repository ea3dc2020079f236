// Stand-in for Minecraft's WorldBorderCommand: /worldborder set <distance> [<time>] on the source's level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.border.WorldBorder;

public class WorldBorderCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("worldborder").requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.argument("distance", IntegerArgumentType.integer(1, (int) WorldBorder.MAX_SIZE))
                                .executes(context -> set(context.getSource(), IntegerArgumentType.getInteger(context, "distance"), 0))
                                .then(Commands.argument("time", IntegerArgumentType.integer(0))
                                        .executes(context -> set(context.getSource(), IntegerArgumentType.getInteger(context, "distance"),
                                                IntegerArgumentType.getInteger(context, "time")))))));
    }

    /**
     * Changes the border of the source's own level and returns 1 even when the size is unchanged,
     * unlike Minecraft, which changes the overworld's border and fails when nothing changes.
     */
    private static int set(CommandSourceStack source, double distance, int seconds) {
        WorldBorder border = source.getLevel().getWorldBorder();
        if (seconds > 0) {
            border.lerpSizeBetween(border.getSize(), distance, seconds * 1000L);
            source.sendSuccess(() -> Component.literal("Moving the world border to " + (int) distance + " blocks wide over " + seconds + " seconds"), true);
        } else {
            border.setSize(distance);
            source.sendSuccess(() -> Component.literal("Set the world border to " + (int) distance + " block(s) wide"), true);
        }
        return 1;
    }
}
