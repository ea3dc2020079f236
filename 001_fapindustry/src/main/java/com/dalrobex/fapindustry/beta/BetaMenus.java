/*
 * Builds menu configs for the beta system and sends them to players. withTiles adds extra tiles to
 * an existing burmalda menu, placing each in a free cell of the grid. The clan, blacklist and base
 * text-color menus are built from scratch from BetaState data. Each menu is a BurmaldaMenuConfig
 * with pages of formatted text lines and buttons on an 8×4 grid. A button's page field holds
 * either a page id or an action string prefixed "act:", "cmd:" or "input:". Standalone menus go
 * out through send, while the color helpers map between VANILLA_TEXT_COLORS entries and RGB
 * values.
 */
package com.dalrobex.fapindustry.beta;

import com.dalrobex.fapindustry.burmalda.BurmaldaMenuConfig;
import com.dalrobex.fapindustry.burmalda.BurmaldaPayloads;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Меню бета-системы: плитки, добавляемые в меню бурмалды, и отдельные меню
 * клана, чёрного списка и цвета текста базы.
 */
public final class BetaMenus {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private BetaMenus() {}

    // ──────────────────────────────────────────────────────────────────────────
    // Плитки в меню бурмалды
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Добавляет в копию меню плитки бета-системы в свободные слоты:
     *   • Бурмалдроп — рулетка, всегда.
     *   • База — её настройки, если у группы игрока есть база.
     * Свободные слоты ищутся с нижнего ряда, слева направо. При ошибке
     * возвращается исходное меню.
     */
    public static BurmaldaMenuConfig withTiles(BurmaldaMenuConfig base,
                                               ServerPlayer player) {
        try {
            // With a null menu or player the caller gets base back as it was, which may itself be
            // null.
            if (base == null || player == null) return base;
            BetaState st = BetaState.get(player.getServer());
            if (st == null) return base;
            // The tiles go into a config rebuilt from base's JSON rather than into base, and any
            // exception in this block makes the catch return base unchanged.
            BurmaldaMenuConfig c = BurmaldaMenuConfig.fromJson(base.toJson());

            // Бурмалдроп — рулетка, добавляется всегда.
            int[] slot = freeSlot(c);
            if (slot != null) {
                BurmaldaMenuConfig.MenuButtonDef t =
                        action("act:burmaldrop", slot[0], slot[1], 1, 1);
                t.title = "Бурмалдроп"; t.subtitle = "рулетка";
                t.icon = "minecraft:target";
                c.buttons.add(t);
            }

            // База — её настройки, если база у группы есть.
            BetaState.Base b = st.baseOfGroup(st.groupOf(player.getUUID()).id);
            if (b != null) {
                // The free slot is searched again after the first tile was added, so the two tiles
                // never share a cell. With an empty bottom row, the roulette tile lands at (0,3)
                // and the base tile at (1,3).
                int[] slot2 = freeSlot(c);
                if (slot2 != null) {
                    BurmaldaMenuConfig.MenuButtonDef t =
                            action("act:menu:base", slot2[0], slot2[1], 1, 1);
                    t.title = "База"; t.subtitle = "настройки";
                    t.icon = "minecraft:red_bed";
                    c.buttons.add(t);
                }
            }

            // sanitize runs after the additions, the same order that send uses.
            c.sanitize();
            return c;
        } catch (Throwable t) {
            Beta.LOGGER.warn("[{}] не смог добавить плитки в меню: {}",
                    "burmalda-beta", t.toString());
            return base;
        }
    }

    /** То же, что {@link #withTiles}. */
    public static BurmaldaMenuConfig withBaseTile(BurmaldaMenuConfig base,
                                                  ServerPlayer player) {
        // Delegates directly to withTiles, so callers of either name get the roulette tile and the
        // base tile.
        return withTiles(base, player);
    }

    /** Первый свободный слот в сетке 8×4: с нижнего ряда, слева направо. */
    private static int[] freeSlot(BurmaldaMenuConfig c) {
        // The grid is indexed [row][col]: 4 rows of 8 columns.
        boolean[][] busy = new boolean[4][8];
        for (BurmaldaMenuConfig.MenuButtonDef d : c.buttons)
            for (int dx = 0; dx < d.w; dx++)
                for (int dy = 0; dy < d.h; dy++) {
                    int col = d.col + dx, row = d.row + dy;
                    // Cells that fall outside the grid are skipped. A button at col 7 with w 2
                    // marks only col 7 and causes no index error.
                    if (row >= 0 && row < 4 && col >= 0 && col < 8) busy[row][col] = true;
                }
        // Rows are scanned bottom-up and each row left to right. If a 2×1 button covers (0,3) and
        // (1,3), the result is {2, 3}; note that the order is col first.
        for (int r = 3; r >= 0; r--)
            for (int col = 0; col < 8; col++)
                if (!busy[r][col]) return new int[]{col, r};
        // null means all 32 cells are taken.
        return null;
    }

    /**
     * The action string is stored in the page field, the same field pg fills with page ids; only
     * the string content tells them apart.
     */
    private static BurmaldaMenuConfig.MenuButtonDef action(String action, int col, int row, int w, int h) {
        BurmaldaMenuConfig.MenuButtonDef b = new BurmaldaMenuConfig.MenuButtonDef();
        b.page = action; b.col = col; b.row = row; b.w = w; b.h = h;
        return b;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Кнопки
    // ──────────────────────────────────────────────────────────────────────────

    private static BurmaldaMenuConfig.MenuButtonDef pg(String pageId,
            int col, int row, int w, int h) {
        // Makes a button that opens a page of the same menu by its id, such as "home" or
        // "members".
        BurmaldaMenuConfig.MenuButtonDef b = new BurmaldaMenuConfig.MenuButtonDef();
        b.page = pageId; b.col = col; b.row = row; b.w = w; b.h = h; return b;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Меню клана
    // ──────────────────────────────────────────────────────────────────────────

    public static void clanSettingsMenu(MinecraftServer server, ServerPlayer player) {
        // A player outside any clan gets a chat error with the create command, and no menu is
        // sent.
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanOf(player.getUUID());
        if (clan == null) { BetaChat.err(player,
                "Вы не в клане. §f/clan create [название]"); return; }
        BetaConfig cfg = Beta.config();
        boolean owner = clan.owner.equals(player.getUUID());
        // With fewer than 3 members the clan counts as informal. For example, 2 members add the
        // red "3+ needed" note and the hint that a base becomes available later.
        boolean informal = clan.members.size() < 3;
        BetaState.Base base = st.baseOfGroup(clan.id);

        BurmaldaMenuConfig c = new BurmaldaMenuConfig();
        c.title = "КЛАН";

        // — главная —
        BurmaldaMenuConfig.MenuPage home = new BurmaldaMenuConfig.MenuPage();
        home.id = "home"; home.title = clan.name;
        home.subtitle = "клан · " + clan.members.size() + " участн.";
        home.image = "minecraft:shield";
        List<String> h = new ArrayList<>();
        h.add("§6§l" + clan.name);
        h.add("");
        h.add("§7Участники: §f" + clan.members.size()
                + (informal ? " §c(клан формальный — нужно 3+)" : ""));
        h.add("§7Глава: §f" + BetaGroups.nameOf(server, clan.owner));
        h.add("§7Режим: §f" + (clan.democratic ? "демократия (выборы главы)"
                                               : "авторитаризм"));
        long nowMs = System.currentTimeMillis();
        // An election counts as running while its end time is in the future. Otherwise the next
        // election date is shown only for democratic clans with a future date. When both times
        // have passed, no election line is shown.
        if (clan.electionEndsAt > nowMs) {
            h.add("§7Выборы идут до §f" + timeStr(clan.electionEndsAt)
                    + " §7(голосов: §f" + clan.votes.size() + "§7) §f/clan vote [ник]");
        } else if (clan.democratic && clan.nextElectionAt > nowMs) {
            h.add("§7Следующие выборы: §f" + timeStr(clan.nextElectionAt));
        }
        // The stage is shown 1-based: stage 0 with maxStage 4 reads "1/5". Since + binds tighter
        // than ?:, the informal or /base create suffix is attached only to the "no base" text.
        h.add(base != null
                ? "§7База: §a" + base.name + " §7· стадия §f" + (base.stage + 1)
                        + "/" + (cfg.maxStage + 1) : "§7База: §cнет"
                + (informal ? " §7(станет доступна при 3+ участниках)" : " §f/base create"));
        h.add("");
        h.add("§8Приглашение: /clan invite [ник] · выход: сломать коллектор базы");
        home.text = h;
        c.pages.add(home);

        // — участники —
        BurmaldaMenuConfig.MenuPage mem = new BurmaldaMenuConfig.MenuPage();
        mem.id = "members"; mem.title = "Участники";
        mem.subtitle = "клана " + clan.name;
        mem.image = "minecraft:player_head";
        List<String> m = new ArrayList<>();
        m.add("§6§lУЧАСТНИКИ КЛАНА (" + clan.members.size() + ")");
        m.add("");
        for (UUID u : clan.members) {
            String nm = BetaGroups.nameOf(server, u);
            // Online status comes from the current player list, so the dots reflect the moment the
            // menu is built.
            boolean online = server.getPlayerList().getPlayer(u) != null;
            boolean isOwner = u.equals(clan.owner);
            m.add((online ? "§a● " : "§7○ ") + (isOwner ? "§6" : "§f") + nm
                    + (isOwner ? " §6(глава)" : ""));
        }
        m.add("");
        m.add("§8Открываются при 3+ участниках: база клана, войны.");
        mem.text = m;
        c.pages.add(mem);

        // — кнопки —
        c.buttons.add(pg("home", 0, 0, 2, 2));
        c.buttons.add(pg("members", 2, 0, 2, 1));
        // The base settings button appears only for the clan owner when the clan has a base; other
        // members get no base tile in this menu.
        if (base != null && owner) {
            BurmaldaMenuConfig.MenuButtonDef b = action("act:menu:base", 4, 0, 2, 1);
            b.title = "База"; b.subtitle = "настройки"; b.icon = "minecraft:red_bed";
            c.buttons.add(b);
        }
        if (owner) {
            // The button runs the opposite mode's command: a democratic clan sees "cmd:clan
            // authoritarian", and an authoritarian one sees "cmd:clan democracy".
            BurmaldaMenuConfig.MenuButtonDef mode = action(
                    clan.democratic ? "cmd:clan authoritarian" : "cmd:clan democracy",
                    2, 1, 2, 1);
            mode.title = clan.democratic ? "Авторитаризм" : "Демократия";
            mode.subtitle = clan.democratic ? "отключить выборы" : "выборы главы";
            mode.icon = "minecraft:book";
            c.buttons.add(mode);
        }
        // The back button sits at the bottom-left, cols 0–1 of row 3, and reopens the main menu
        // through a command.
        BurmaldaMenuConfig.MenuButtonDef back = action("cmd:burmalda", 0, 3, 2, 1);
        back.title = "В меню"; back.subtitle = "/burmalda"; back.icon = "minecraft:barrel";
        c.buttons.add(back);

        send(c, player);
    }

    /**
     * Formats in the server's default time zone with day and month but no year, creating the
     * formatter on each call.
     */
    private static String timeStr(long ms) {
        return DateTimeFormatter
                .ofPattern("dd.MM HH:mm")
                .withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(ms));
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Меню чёрного списка
    // ──────────────────────────────────────────────────────────────────────────

    public static void blacklistMenu(MinecraftServer server, ServerPlayer player) {
        BetaState st = BetaState.get(server);
        // Same group-based lookup as in withTiles, but here any exception propagates to the
        // caller.
        BetaState.Base base = st.baseOfGroup(st.groupOf(player.getUUID()).id);
        if (base == null) { BetaChat.err(player, "У вас нет базы."); return; }
        // Список ведёт только тот, у кого есть права на настройки базы.
        if (!BetaCommands.hasBaseSettingsRights(st, base, player)) {
            BetaChat.err(player, "Чёрный список клановой базы ведёт глава клана."); return; }

        BurmaldaMenuConfig c = new BurmaldaMenuConfig();
        c.title = "ЧЁРНЫЙ СПИСОК";

        BurmaldaMenuConfig.MenuPage home = new BurmaldaMenuConfig.MenuPage();
        home.id = "home"; home.title = "Чёрный список";
        home.subtitle = base.blacklist.size() + " записей";
        home.image = "minecraft:iron_bars";
        List<String> h = new ArrayList<>();
        h.add("§6§lЧЁРНЫЙ СПИСОК БАЗЫ");
        h.add("");
        if (base.blacklist.isEmpty()) {
            h.add("§7Пусто.");
        } else {
            int i = 0;
            for (UUID u : base.blacklist) {
                // At most 10 names are listed. Because of the post-increment, the 11th entry
                // triggers the summary, so 13 entries show 10 names and "… и ещё 3".
                if (i++ >= 10) { h.add("§8… и ещё " + (base.blacklist.size() - 10)); break; }
                h.add("§c✖ §f" + BetaGroups.nameOf(server, u));
            }
        }
        h.add("");
        h.add("§8Занесённый не может ломать, ставить и");
        h.add("§8трогать что-либо на территории базы.");
        home.text = h;
        c.pages.add(home);

        c.buttons.add(pg("home", 0, 0, 2, 2));

        // имена из списка как кнопки удаления + добавление
        int col = 2;
        // The removal buttons fill row 0 from col 2 to col 7, so at most 6 fit, and further
        // entries appear only in the page text. Each action carries the display name from nameOf,
        // not the UUID.
        for (UUID u : base.blacklist) {
            if (col > 7) break;
            String nm = BetaGroups.nameOf(server, u);
            BurmaldaMenuConfig.MenuButtonDef b = action("act:blremove:" + nm, col, 0, 1, 1);
            b.title = "− " + nm; b.icon = "minecraft:barrier";
            c.buttons.add(b);
            col++;
        }
        // The add button spans cols 2–3 of row 1, directly below the removal buttons, so it never
        // overlaps them.
        BurmaldaMenuConfig.MenuButtonDef add = action("input:bladd", 2, 1, 2, 1);
        add.title = "Добавить"; add.subtitle = "введите ник";
        add.icon = "minecraft:writable_book";
        c.buttons.add(add);
        // The back button opens the base settings menu instead of the main menu, since this menu
        // is reached from there.
        BurmaldaMenuConfig.MenuButtonDef backB = action("act:menu:base", 0, 3, 2, 1);
        backB.title = "В базу"; backB.icon = "minecraft:red_bed";
        c.buttons.add(backB);

        send(c, player);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Меню цвета текста базы
    // ──────────────────────────────────────────────────────────────────────────

    /** Ванильные цвета текста чата: русское имя, код, цвет, иконка. */
    public static final String[][] VANILLA_TEXT_COLORS = {
            {"Чёрный", "black", "#000000", "minecraft:black_wool"},
            {"Тёмно-синий", "dark_blue", "#0000AA", "minecraft:lapis_lazuli"},
            {"Тёмно-зелёный", "dark_green", "#00AA00", "minecraft:green_wool"},
            {"Тёмно-бирюзовый", "dark_aqua", "#00AAAA", "minecraft:cyan_wool"},
            {"Тёмно-красный", "dark_red", "#AA0000", "minecraft:red_concrete"},
            {"Тёмно-фиолетовый", "dark_purple", "#AA00AA", "minecraft:purple_wool"},
            {"Золотой", "gold", "#FFAA00", "minecraft:orange_wool"},
            {"Серый", "gray", "#AAAAAA", "minecraft:gray_wool"},
            {"Тёмно-серый", "dark_gray", "#555555", "minecraft:light_gray_wool"},
            {"Синий", "blue", "#5555FF", "minecraft:blue_wool"},
            {"Зелёный", "green", "#55FF55", "minecraft:lime_wool"},
            {"Бирюзовый", "aqua", "#55FFFF", "minecraft:light_blue_wool"},
            {"Красный", "red", "#FF5555", "minecraft:red_wool"},
            {"Розовый", "light_purple", "#FF55FF", "minecraft:magenta_wool"},
            {"Жёлтый", "yellow", "#FFFF55", "minecraft:yellow_wool"},
            {"Белый", "white", "#FFFFFF", "minecraft:white_wool"},
    };

    /**
     * Access rules match blacklistMenu: the player's group must have a base, and the player must
     * hold base settings rights.
     */
    public static void textColorMenu(MinecraftServer server, ServerPlayer player) {
        BetaState st = BetaState.get(server);
        BetaState.Base base = st.baseOfGroup(st.groupOf(player.getUUID()).id);
        if (base == null) { BetaChat.err(player, "У вас нет базы."); return; }
        if (!BetaCommands.hasBaseSettingsRights(st, base, player)) {
            BetaChat.err(player, "Цвет клановой базы выбирает глава клана."); return; }

        BurmaldaMenuConfig c = new BurmaldaMenuConfig();
        c.title = "ЦВЕТ ТЕКСТА";

        BurmaldaMenuConfig.MenuPage home = new BurmaldaMenuConfig.MenuPage();
        home.id = "home"; home.title = "Цвет текста базы";
        home.subtitle = "16 ванильных цветов";
        home.image = "minecraft:writable_book";
        List<String> h = new ArrayList<>();
        h.add("§6§lЦВЕТ ТЕКСТА БАЗЫ");
        h.add("");
        // A color that is not in the vanilla table is shown as its hex code.
        h.add("§7Текущий: §f" + msgColorName(base.msgColor));
        h.add("");
        h.add("§7Этим цветом выводится сообщение");
        h.add("§7«база игрока…» при входе на вашу");
        h.add("§7территорию — над хотбаром.");
        home.text = h;
        c.pages.add(home);

        c.buttons.add(pg("home", 0, 0, 2, 2));
        // The 16 colors are laid out in rows of 6, starting at col 2 of row 1: i=0 goes to (2,1),
        // i=5 to (7,1), i=6 to (2,2) and i=15 to (5,3). This leaves cols 0–1 of row 3 free for the
        // back button.
        for (int i = 0; i < VANILLA_TEXT_COLORS.length; i++) {
            String[] col = VANILLA_TEXT_COLORS[i];
            BurmaldaMenuConfig.MenuButtonDef b = action(
                    "act:msgcolor:" + col[1], 2 + (i % 6), 1 + (i / 6), 1, 1);
            b.title = col[0]; b.icon = col[3];
            c.buttons.add(b);
        }
        BurmaldaMenuConfig.MenuButtonDef backB = action("act:menu:base", 0, 3, 2, 1);
        backB.title = "В базу"; backB.icon = "minecraft:red_bed";
        c.buttons.add(backB);

        send(c, player);
    }

    private static void send(BurmaldaMenuConfig c, ServerPlayer player) {
        // sanitize must run before serialization so the gzipped bytes reflect the adjusted config;
        // the payload is sent to this player only.
        c.sanitize();
        PacketDistributor.sendToPlayer(player,
                new BurmaldaPayloads.Menu(c.toGzip()));
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Цвета
    // ──────────────────────────────────────────────────────────────────────────

    /** Русское имя цвета текста по RGB, иначе его hex-код. */
    public static String msgColorName(int rgb) {
        // The mask drops any bits above 24, and %06X pads to six uppercase digits. 0xFFAA00 gives
        // "#FFAA00", which matches "Золотой"; 0x123456 matches nothing and is returned as
        // "#123456".
        String hex = String.format("#%06X", rgb & 0xFFFFFF);
        for (String[] col : VANILLA_TEXT_COLORS)
            if (col[2].equalsIgnoreCase(hex)) return col[0];
        return hex;
    }

    /** RGB ванильного цвета по коду из {@link #VANILLA_TEXT_COLORS}. */
    public static Integer vanillaColorByCode(String code) {
        // The code is matched case-insensitively. "GOLD" parses "FFAA00" in base 16 to 16755200,
        // while an unknown code yields null, hence the Integer return type.
        for (String[] col : VANILLA_TEXT_COLORS)
            if (col[1].equalsIgnoreCase(code))
                try { return Integer.parseInt(col[2].substring(1), 16); }
                catch (NumberFormatException e) { return null; }
        return null;
    }

    /**
     * Any failure returns the raw id: an unparsable id, an item that resolves to null or AIR, or
     * an exception while building the name.
     */
    static String itemName(String id) {
        try {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl == null) return id;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == null || item == Items.AIR) return id;
            // The name comes from the hover name of a fresh one-item stack, as resolved on the
            // server.
            return new ItemStack(item).getHoverName().getString();
        } catch (Throwable t) { return id; }
    }
}
