/*
 * Builds and sends chat output for one player or the whole server: prefixed messages, clickable
 * command buttons, bordered panels with text progress bars and percentages, plus helpers that
 * count, take and give items. Panels are sent as several separate system messages, one per row,
 * not as one multi-line component. Counting and taking both go through the inventory's
 * clearOrCountMatchingItems with an empty zero-slot container, so only the player's own inventory
 * is scanned.
 */
package com.dalrobex.fapindustry.beta;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Чат-утилиты беты: сообщения с префиксом, кнопки ({@link ClickEvent.Action#RUN_COMMAND}),
 * панели, работа с инвентарём и объявления на сервер.
 */
public final class BetaChat {

    /**
     * §6 turns the prefix gold and §r resets the formatting, so the caller's text starts unstyled;
     * ERR does the same with red (§c).
     */
    public static final String P = "§6[Бурмалда] §r";
    public static final String ERR = "§c[Бурмалда] §r";

    private BetaChat() {}

    public static void send(ServerPlayer p, String s) {
        p.sendSystemMessage(Component.literal(P + s));
    }

    public static void err(ServerPlayer p, String s) {
        p.sendSystemMessage(Component.literal(ERR + s));
    }

    /** Сообщение без префикса. */
    public static void sendRaw(ServerPlayer p, String s) {
        p.sendSystemMessage(Component.literal(s));
    }

    /** Кнопка «[ЯРЛЫК]»: при клике выполняет {@code cmd}, на hover показывает {@code tip}. */
    public static MutableComponent button(String label, ChatFormatting color, String cmd, String tip) {
        // RUN_COMMAND makes the client send cmd as if the clicking player typed it, so cmd needs
        // its leading slash and runs with that player's permissions.
        MutableComponent b = Component.literal("[" + label + "]").withStyle(color)
                .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd)));
        // The hover tooltip is attached only for a non-empty tip, so ok and no, which pass null,
        // produce buttons without one.
        if (tip != null && !tip.isEmpty()) {
            b = b.withStyle(s -> s.withHoverEvent(
                    new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(tip))));
        }
        return b;
    }

    /** Строка вопроса + кнопки в одну линию через «|». */
    public static MutableComponent buttons(String question, List<MutableComponent> btns) {
        MutableComponent line = Component.literal(question);
        boolean first = true;
        for (MutableComponent b : btns) {
            // Every button gets two leading spaces and every button after the first also gets a
            // dark-grey bar, so "Q?" with buttons A and B renders as "Q?  [A]  |  [B]".
            line.append("  ");
            if (!first) line.append("§8|  ");
            first = false;
            line.append(b);
        }
        return line;
    }

    /** Кнопка-«ДА» (зелёная). */
    public static MutableComponent ok(String label, String cmd) {
        return button(label, ChatFormatting.GREEN, cmd, null);
    }

    /** Кнопка-«НЕТ» (красная). */
    public static MutableComponent no(String label, String cmd) {
        return button(label, ChatFormatting.RED, cmd, null);
    }

    /** Текстовый прогресс-бар {@code [####....]} длиной {@code len}. */
    public static String bar(double frac, int len) {
        // frac is clamped to 0..1 before scaling and rounded to the nearest cell: frac 0.55 with
        // len 10 gives round(5.5) = 6, so "[######....]"; frac 1.7 fills every cell.
        int filled = (int) Math.round(Math.max(0, Math.min(1, frac)) * len);
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < len; i++) sb.append(i < filled ? '#' : '.');
        sb.append(']');
        return sb.toString();
    }

    /** Проценты с точностью до десятых: {@code 12.3%}. */
    public static String pct(double v) {
        // Values outside 0..100 are clamped first, so 123.45 prints as "100.0%" and -3 as "0.0%".
        return String.format("%.1f%%", Math.max(0, Math.min(100, v)));
    }

    /** Граница панели «----» (тёмно-серая). */
    public static String line() {
        return "§8------------------------------------------------";
    }

    /**
     * Панель: граница, золотой заголовок, тело, граница — каждая строка отдельным
     * сообщением. Строки могут содержать коды §-цвета и {@link #bar}.
     */
    public static void panel(ServerPlayer p, String title, List<String> lines) {
        List<Component> out = new ArrayList<>();
        out.add(Component.literal(line()));
        out.add(Component.literal("§6§l " + title));
        // An empty body string is sent as a single space rather than as an empty literal.
        for (String l : lines) out.add(Component.literal(l.isEmpty() ? " " : l));
        out.add(Component.literal(line()));
        for (Component c : out) p.sendSystemMessage(c);
    }

    /** Как {@link #panel}, но строки-компоненты (с интерактивными кнопками). */
    public static void panelComponents(ServerPlayer p, String title, List<? extends Component> lines) {
        List<Component> out = new ArrayList<>();
        out.add(Component.literal(line()));
        out.add(Component.literal("§6§l " + title));
        out.addAll(lines);
        out.add(Component.literal(line()));
        for (Component c : out) p.sendSystemMessage(c);
    }

    // ---------------------------------------------------------------------
    // Инвентарь
    // ---------------------------------------------------------------------

    public static int countOf(ServerPlayer p, Item item) {
        // A maxCount of 0 makes the vanilla call only count matching items across all stacks
        // without removing any.
        return p.getInventory().clearOrCountMatchingItems(
                s -> s.is(item), 0, new SimpleContainer(0));
    }

    public static int takeOf(ServerPlayer p, Item item, int count) {
        // Removes up to count matching items and returns how many were actually removed. The
        // removal is not all-or-nothing, so callers must check the result or the count first.
        return p.getInventory().clearOrCountMatchingItems(
                s -> s.is(item), count, new SimpleContainer(0));
    }

    /** Gives the stack; what does not fit in the inventory is dropped at the player's feet. */
    public static void giveOf(ServerPlayer p, ItemStack stack) {
        // Inventory.add shrinks the passed stack to the part that did not fit, so the same object
        // handed to drop holds only the remainder.
        if (!p.getInventory().add(stack)) p.drop(stack, false);
    }

    // ---------------------------------------------------------------------
    // Серверные объявления
    // ---------------------------------------------------------------------

    public static void broadcast(MinecraftServer server, String s) {
        // A null server is ignored. The false argument sends the text to chat rather than the
        // action-bar overlay.
        if (server == null) return;
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(P + s), false);
    }

    public static void broadcastRaw(MinecraftServer server, String s) {
        if (server == null) return;
        server.getPlayerList().broadcastSystemMessage(Component.literal(s), false);
    }
}
