/*
 * Wires the oplist state into the server by reacting to NeoForge events. When the server has
 * started, the JSON state is loaded, and the /oplist command tree is registered when commands are
 * built. Each player who logs in is checked against FapOplist.canJoin() and disconnected with a
 * message if refused. The command handlers call FapOplist's mutators, which also save, then report
 * back to the sender. Turning the mode on also checks everyone already online.
 */
package com.dalrobex.fapindustry.oplist;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Слушает вход игроков и жизненный цикл сервера, регистрирует /oplist.
 */
@EventBusSubscriber(modid = "fapindustry")
public final class FapOplistEvents {

    private FapOplistEvents() {}

    /** Поднимаем config/oplist.json когда сервер уже есть. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Until this runs, FapOplist holds its defaults, so the mode is off and nobody is refused.
        FapOplist.load();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(root());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The check runs after login, so a refused player is disconnected rather than blocked
        // before joining.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (FapOplist.canJoin(player)) return;

        // Кикаем у самого входа с понятным текстом.
        player.connection.disconnect(Component.literal(
                "§6Бурмаляндия§7 сейчас закрыта.\n\n" +
                "§fВход разрешён §eтолько операторам§f.\n" +
                "§7Загляни позже — или договорись с владыкой тумана."));
    }

    // ── команда ────────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<CommandSourceStack> root() {
        // The requires() guard applies to the whole tree, so every subcommand needs permission
        // level 2. A bare /oplist shows the status. StringArgumentType.word() accepts a single
        // token without spaces.
        return Commands.literal("oplist")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> status(ctx.getSource()))
                .then(Commands.literal("on").executes(ctx -> enable(ctx.getSource(), true)))
                .then(Commands.literal("off").executes(ctx -> enable(ctx.getSource(), false)))
                .then(Commands.literal("add").then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> add(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("remove").then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("list").executes(ctx -> list(ctx.getSource())));
    }

    private static int status(CommandSourceStack src) {
        String state = FapOplist.enabled()
                ? "§aВКЛ§7 — вход только операторам (плюс исключения)"
                : "§cвыкл§7 — пускают всех";
        src.sendSuccess(() -> Component.literal("§6[Oplist] §7Статус: " + state), false);
        src.sendSuccess(() -> Component.literal("§7 исключений: §f" + FapOplist.exceptions().size() +
                "§7 · файл: §f" + FapOplist.file()), false);
        src.sendSuccess(() -> Component.literal("§7 /oplist on|off · add/remove <ник> · list"), false);
        // Brigadier treats the returned int as the command's result count, and 1 marks success
        // here.
        return 1;
    }

    private static int enable(CommandSourceStack src, boolean value) {
        // The new value is saved first, so the canJoin() checks in the loop below already see the
        // mode as enabled.
        FapOplist.setEnabled(value);
        if (value) {
            // Кикаем тех, кто уже играет, но не имеет права.
            int kicked = 0;
            // The loop walks a snapshot of the player list, so disconnecting players while looping
            // does not touch the list being iterated. Players with permission level 2, which
            // includes any player who could run this command, pass canJoin() and stay.
            for (ServerPlayer player : new ArrayList<>(src.getServer().getPlayerList().getPlayers())) {
                if (!FapOplist.canJoin(player)) {
                    player.connection.disconnect(Component.literal(
                            "§6Бурмаляндия§7 закрыта: §fвход теперь только для операторов§7.\n" +
                            "§8/oplist — команда владельца."));
                    kicked++;
                }
            }
            // The lambda needs an effectively final copy of the counter.
            int finalKicked = kicked;
            // The second argument true also broadcasts the message to other operators. For
            // example, with three refused players the text ends with their count, 3, and with none
            // the suffix is left out.
            src.sendSuccess(() -> Component.literal("§6[Oplist] §aВключён§7 — вход только для операторов." +
                    (finalKicked > 0 ? " Отключено безоповых: §f" + finalKicked : "")), true);
        } else {
            src.sendSuccess(() -> Component.literal("§6[Oplist] §cВыключен§7 — пускают всех."), true);
        }
        return 1;
    }

    private static int add(CommandSourceStack src, String player) {
        // A false result covers both a name that normalizes to empty and one already listed. The
        // messages show the name as typed, not the normalized form.
        if (FapOplist.addException(player)) {
            src.sendSuccess(() -> Component.literal("§6[Oplist] §f" + player +
                    " §aдобавлен в исключения§7 — сможет заходить без опки."), false);
            return 1;
        }
        src.sendFailure(Component.literal("§c[Oplist] " + player + " уже в списке."));
        return 0;
    }

    private static int remove(CommandSourceStack src, String player) {
        // The lookup is normalized, so "Steve" removes a stored "steve".
        if (FapOplist.removeException(player)) {
            src.sendSuccess(() -> Component.literal("§6[Oplist] §f" + player +
                    " §cубран из исключений§7."), false);
            return 1;
        }
        src.sendFailure(Component.literal("§c[Oplist] " + player + " не найден в списке."));
        return 0;
    }

    private static int list(CommandSourceStack src) {
        if (FapOplist.exceptions().isEmpty()) {
            src.sendSuccess(() -> Component.literal("§6[Oplist] §7Исключений нет — только операторы."), false);
        } else {
            src.sendSuccess(() -> Component.literal("§6[Oplist] §7Исключения (" +
                    FapOplist.exceptions().size() + "): §f" +
                    String.join("§7, §f", FapOplist.exceptions())), false);
        }
        return 1;
    }
}
