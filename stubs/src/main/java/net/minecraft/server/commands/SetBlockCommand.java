// Stand-in for Minecraft's SetBlockCommand: /setblock <x> <y> <z> <block> puts the block's default state.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class SetBlockCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("setblock").requires(source -> source.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("block", ResourceLocationArgument.id()).executes(context -> {
                                            // Only plain integers are taken here, so there are no
                                            // ~ or ^ relative coordinates as Minecraft's block
                                            // position argument allows, and no check that the
                                            // position is loaded or inside the world.
                                            BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(context, "x"),
                                                    IntegerArgumentType.getInteger(context, "y"), IntegerArgumentType.getInteger(context, "z"));
                                            ResourceLocation id = ResourceLocationArgument.getId(context, "block");
                                            // Minecraft rejects an unknown block while parsing, as
                                            // a syntax error before the command runs, but here the
                                            // command runs and returns 0.
                                            if (!BuiltInRegistries.BLOCK.containsKey(id)) {
                                                context.getSource().sendFailure(Component.literal("Unknown block type '" + id + "'"));
                                                return 0;
                                            }
                                            Block block = BuiltInRegistries.BLOCK.get(id);
                                            if (!context.getSource().getLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL)) {
                                                context.getSource().sendFailure(Component.literal("Could not set the block"));
                                                return 0;
                                            }
                                            context.getSource().sendSuccess(() -> Component.literal("Changed the block at "
                                                    + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
                                            return 1;
                                        }))))));
    }
}
