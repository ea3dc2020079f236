/*
 * Registers the player-facing Brigadier command trees /base, /party, /clan and /war, and holds the
 * server-side handlers for base settings, blacklist, stage pricing and map chunk claims. Most
 * handlers follow the same order: resolve the caller's group through BetaState, find that group's
 * base, check settings rights with hasBaseSettingsRights, change the base, then call setDirty and
 * broadcastTerritory so the change is saved and clients redraw. Party, clan and war actions are
 * passed on to BetaGroups and BetaWars. Client menu buttons reach the same handlers through
 * uiAction. Map submits go through applyClaims, which rezones chunks and then reindexes the base.
 */
package com.dalrobex.fapindustry.beta;

import com.dalrobex.fapindustry.burmalda.BurmaldaNetworking;
import com.dalrobex.fapindustry.registry.ModBlocks;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Beta commands: /base, /party, /clan and /war.
 */
public final class BetaCommands {

    private BetaCommands() {}

    /** Named contour colours, matched by {@link #colorName(int)}. */
    public static final int[][] COLORS = {
            {15246141}, {4184004}, {14042437}, {5620053},
            {4881888}, {14707640}, {15258701}, {15263976}, {9079445}
    };
    /**
     * Display names matched to COLORS by index, so both arrays must keep the same length and
     * order; colorName returns COLOR_NAMES[i] for a hit on COLORS[i].
     */
    public static final String[] COLOR_NAMES = {
            "Золото", "Аква", "Красный", "Зелёный",
            "Синий", "Розовый", "Жёлтый", "Белый", "Серый"
    };

    /**
     * All four roots are registered on the same dispatcher each time the event fires; each root's
     * own requires gate decides who can see it.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(base());
        event.getDispatcher().register(party());
        event.getDispatcher().register(clan());
        event.getDispatcher().register(war());
    }

    /**
     * Returns null when the source is not a player, such as the console; every handler checks for
     * this and returns 0 so the command reports no success.
     */
    private static ServerPlayer player(CommandSourceStack s) {
        return s.getPlayer();
    }

    // ==================== /base ====================

    private static LiteralArgumentBuilder<CommandSourceStack> base() {
        // Permission level 0 lets every player run the command. Each handler returns 1 once it has
        // a player, even when the handler then only prints an error, so the result count only
        // shows whether a player ran it.
        return Commands.literal("base")
                .requires(s -> s.hasPermission(0))
                .executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    baseHelp(p);
                    return 1;
                })
                .then(Commands.literal("create").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    baseCreate(p.getServer(), p);
                    return 1;
                }))
                .then(Commands.literal("settings").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaNetworking.sendOpenSettings(p);
                    return 1;
                }));
    }

    /** Dispatches a button action sent from the client menus. */
    static void uiAction(MinecraftServer server, ServerPlayer p, String type, String data) {
        // A null type is ignored without a reply. An unknown non-null type falls through to the
        // default error message.
        if (type == null) return;
        switch (type) {
            case "menu" -> {
                // A null data value is mapped to the empty string, so a menu request without data
                // ends in the unknown-menu error instead of failing in the switch.
                switch (data == null ? "" : data) {
                    case "base", "settings" -> BetaNetworking.sendOpenSettings(p);
                    case "bl" -> BetaMenus.blacklistMenu(server, p);
                    case "tc" -> BetaMenus.textColorMenu(server, p);
                    case "rgb" -> BetaNetworking.sendOpenColorPicker(p);
                    case "map" -> BetaNetworking.sendOpenMap(p);
                    default -> BetaChat.err(p, "Неизвестное меню.");
                }
            }
            // Blacklist buttons reuse blacklistModify with a fixed op, so the rights and
            // group-member checks there apply to menu clicks as well.
            case "bladd" -> blacklistModify(server, p, "add", data);
            case "blremove" -> blacklistModify(server, p, "remove", data);
            case "msgcolor" -> baseMsgColor(server, p, data);
            case "colorhex" -> baseColorHex(server, p, data);
            // Stage purchases no longer exist: upgrades happen by collecting
            // the mat cost into the base collector.
            case "stagebuy" -> BetaChat.err(p, "§7Стадии больше не покупают: §fкидайте предметы стадии в базовый коллектор§7 — прогресс копится сам.");
            case "burmaldrop" -> BurmaldaNetworking.sendOpen(p);
            default -> BetaChat.err(p, "Неизвестное действие.");
        }
    }

    /**
     * Prints static help text only; it reads no state.
     */
    private static void baseHelp(ServerPlayer p) {
        BetaChat.panel(p, "БАЗЫ — команды", List.of(
                "§e/base create — §fполучить коллектор базы и поставить его",
                "§e/base settings — §fкарта, чёрный список, цвет, стадии",
                "§eстадии — §fкидайте предметы стадии в коллектор базы",
                "§e/party invite [ник] — §fпати двоих, равные права",
                "§e/clan create [название] — §fклан (3+ игрока = эффекты)",
                "§e/war declare [ник/клан] — §fвойна базы против базы",
                "§7База защищает: механизмы Create от чужих,",
                "§7блоки от взрывов снарядов. Стены ломают все."
        ));
    }

    private static void baseCreate(MinecraftServer server, ServerPlayer p) {
        // The order of checks matters: a group that already has a base is refused before clan size
        // is looked at, so an existing clan base is never questioned here.
        BetaState s = BetaState.get(server);
        BetaState.Group g = s.groupOf(p.getUUID());
        if (s.baseOfGroup(g.id) != null) {
            BetaChat.err(p, "У вашей группы уже есть база.");
            return;
        }
        // Only clans need three or more members; a party or any other group kind passes with any
        // size.
        if (g.kind == BetaState.Kind.CLAN && g.members.size() < 3) {
            BetaChat.err(p, "Клан слишком мал — нужно 3+ игрока.");
            return;
        }
        // Only the collector item is handed over and stage-0 figures are reported; this method
        // writes no base record and does not mark the state dirty.
        BetaChat.giveOf(p, new ItemStack(ModBlocks.BASE_COLLECTOR_ITEM.get()));
        BetaConfig cfg = Beta.config();
        BetaChat.send(p, "§aКоллектор базы выдан! §7Поставьте его — чанки под ним запривачиваются сразу.");
        // The budget shown is stage 0 for the group's kind, which matches the stage a newly placed
        // collector starts from.
        BetaChat.send(p, "§7Ваш стартовый бюджет: §f" + cfg.chunksForStage(g.kind, 0)
                + " чанков§7, высота §f" + cfg.heightUp(g.kind, 0) + "/" + cfg.heightDown(g.kind, 0)
                + "§7. §fСломать коллектор может только владелец (" + cfg.collectorBreakSeconds + " с).");
    }

    /** Settings (map/colors) are open to everyone in a party; clans need the owner. */
    static boolean hasBaseSettingsRights(BetaState s, BetaState.Base base, ServerPlayer p) {
        // A player outside the base's group never has rights, even a clan owner of some other
        // clan.
        if (!s.groupOf(p.getUUID()).id.equals(base.groupId)) return false;
        // For any base kind other than CLAN, every group member has full settings rights.
        if (base.kind != BetaState.Kind.CLAN) return true;
        BetaState.Clan clan = s.clanById(base.groupId);
        // If no clan record exists for the base's group id, rights are denied rather than
        // throwing.
        return clan != null && clan.owner.equals(p.getUUID());
    }

    /**
     * Opens the client settings screen and does nothing else; the player's rights are checked
     * later, by the handlers that receive the screen's actions.
     */
    private static void baseSettings(MinecraftServer server, ServerPlayer p) {
        BetaNetworking.sendOpenSettings(p);
    }

    /** Sets the base's text colour from a vanilla colour code. */
    static void baseMsgColor(MinecraftServer server, ServerPlayer p, String code) {
        // The base is always the caller's own group base; a player cannot change another group's
        // colour through this method.
        BetaState s = BetaState.get(server);
        BetaState.Base base = s.baseOfGroup(s.groupOf(p.getUUID()).id);
        if (base == null) {
            BetaChat.err(p, "У вас нет базы.");
            return;
        }
        if (!hasBaseSettingsRights(s, base, p)) {
            BetaChat.err(p, "Цвет клановой базы выбирает глава клана.");
            return;
        }
        // A null result means the code is not one of the listed vanilla colour names, and the
        // usage line is shown.
        Integer rgb = BetaMenus.vanillaColorByCode(code);
        if (rgb == null) {
            BetaChat.err(p, "Цвет: §f/base msgcolor <код> §c— black, dark_blue, dark_green, dark_aqua,"
                    + " dark_red, dark_purple, gold, gray, dark_gray, blue, green, aqua, red, light_purple, yellow, white");
            return;
        }
        // OR-ing in 0xFF000000 sets the alpha byte to opaque; the rgb value from
        // vanillaColorByCode fills the low 24 bits.
        base.msgColor = 0xFF000000 | rgb;
        s.setDirty();
        BetaNetworking.broadcastTerritory(server);
        BetaChat.send(p, "§aЦвет текста базы: §f" + BetaMenus.msgColorName(base.msgColor));
        // The text colour menu is reopened so the player sees the new choice straight away.
        BetaMenus.textColorMenu(server, p);
    }

    /** Sets the territory contour colour from an exact hex value (RRGGBB or #RRGGBB). */
    static void baseColorHex(MinecraftServer server, ServerPlayer p, String arg) {
        // Rights and base checks come before parsing, so a player without rights gets "no rights"
        // even for bad input.
        BetaState s = BetaState.get(server);
        BetaState.Base base = s.baseOfGroup(s.groupOf(p.getUUID()).id);
        if (base == null) { BetaChat.err(p, "У вас нет базы."); return; }
        if (!hasBaseSettingsRights(s, base, p)) { BetaChat.err(p, "Нет прав."); return; }
        // One leading '#' is stripped, so "#A1B2C3" and "A1B2C3" give the same value.
        String hex = arg.startsWith("#") ? arg.substring(1) : arg;
        try {
            // parseInt with radix 16 accepts any int-range value, and the mask keeps the low 24
            // bits: "1A1B2C3" parses to 0x1A1B2C3, is masked to 0xA1B2C3 and is stored as
            // 0xFFA1B2C3. An empty string or non-hex text throws and shows the usage line.
            base.color = 0xFF000000 | (Integer.parseInt(hex, 16) & 0xFFFFFF);
        } catch (NumberFormatException e) {
            BetaChat.err(p, "Цвет: §f/base colorhex #RRGGBB");
            return;
        }
        // The base is only marked dirty after a successful parse, so a failed parse leaves the
        // colour unchanged and unsaved.
        s.setDirty();
        BetaNetworking.broadcastTerritory(server);
        BetaChat.send(p, "§aЦвет контура на карте: §f" + colorName(base.color));
    }

    /**
     * Maps a stored colour to a palette name, or to a hex string when it is not in the palette.
     */
    static String colorName(int argb) {
        for (int i = 0; i < COLORS.length; i++) {
            // The table holds bare RGB, while /base colorhex stores the colour with an opaque
            // alpha byte, so only the low 24 bits are compared.
            if (COLORS[i][0] == (argb & 0xFFFFFF)) return COLOR_NAMES[i];
        }
        // Without a palette match the low 24 bits are printed as six upper-case hex digits:
        // 0xFF0A0B0C becomes "#0A0B0C", with leading zeros kept by %06X.
        return String.format("#%06X", argb & 0xFFFFFF);
    }

    /**
     * Builds a read-only summary panel for the caller's base; it changes no state.
     */
    private static void baseInfo(MinecraftServer server, ServerPlayer p) {
        BetaState s = BetaState.get(server);
        BetaState.Base base = s.baseOfGroup(s.groupOf(p.getUUID()).id);
        if (base == null) {
            BetaChat.err(p, "У вас нет базы. §7/base create");
            return;
        }
        BetaConfig cfg = Beta.config();
        List<String> lines = new ArrayList<>();
        lines.add("§7Название: §f" + base.name);
        // Stages are stored from zero but shown from one, so stage 0 with maxStage 4 prints "1/5".
        lines.add("§7Вид: §f" + base.kind.title() + " §7| Стадия: §f" + (base.stage + 1) + "/" + (cfg.maxStage + 1));
        // The panel shows claimed chunks against totalChunks, plus the free budget that
        // base.budget reports.
        lines.add("§7Чанки: §f" + base.chunks.size() + "/" + base.totalChunks(cfg)
                + " §7(свободно " + base.budget(cfg) + ")");
        lines.add("§7Высота: §f" + base.up(cfg) + " вверх / " + base.down(cfg) + " вниз от коллектора");
        lines.add("§7Чёрный список: §f" + base.blacklist.size());
        // A war whose state is WAR_OVER is shown as peace, the same as having no war at all.
        BetaState.War w = s.warOfGroup(base.groupId);
        if (w != null && w.state != BetaState.WAR_OVER) {
            // The enemy name and damage figures depend on which side this base is on: on side A
            // the enemy is B, the damage dealt to them is dmgB and the damage taken is dmgA, and
            // side B is the reverse.
            boolean aSide = w.sideA.equals(base.groupId);
            lines.add("§7Война: §c" + (aSide ? w.nameB : w.nameA) + " — "
                    + BetaWars.warStateText(w, cfg));
            lines.add("§7Урон им: §c" + BetaChat.pct(aSide ? w.dmgB : w.dmgA)
                    + " §7| урон нам: §c" + BetaChat.pct(aSide ? w.dmgA : w.dmgB));
        } else {
            lines.add("§7Война: §aмир");
        }
        BetaChat.panel(p, "ИНФОРМАЦИЯ О БАЗЕ", lines);
    }

    /**
     * Adds a player to, or removes one from, the base blacklist. The target name is resolved to a
     * UUID first, and an unknown name stops the method before any change.
     */
    static void blacklistModify(MinecraftServer server, ServerPlayer p, String op, String targetName) {
        BetaState s = BetaState.get(server);
        BetaState.Group g = s.groupOf(p.getUUID());
        BetaState.Base base = s.baseOfGroup(g.id);
        if (base == null) { BetaChat.err(p, "У вас нет базы."); return; }
        if (!hasBaseSettingsRights(s, base, p)) { BetaChat.err(p, "Нет прав."); return; }
        UUID target = BetaGroups.findUuid(server, targetName);
        if (target == null) { BetaChat.err(p, "Игрок не найден: " + targetName); return; }
        // Members of the caller's own group are refused for every op, remove included.
        if (g.contains(target)) {
            BetaChat.err(p, "Участника группы нельзя внести в чёрный список.");
            return;
        }
        // The op is matched without regard to case, so "ADD" works as well as "add".
        if ("add".equalsIgnoreCase(op)) {
            // The return value of add is not checked, so naming an already-listed player still
            // marks the state dirty and sends the confirmation again.
            base.blacklist.add(target);
            s.setDirty();
            BetaNetworking.broadcastTerritory(server);
            BetaChat.send(p, "§c" + targetName + " в чёрном списке базы.");
        } else if ("remove".equalsIgnoreCase(op)) {
            // Remove reports an error when the target was not in the list; the state is only
            // marked dirty when something was actually removed.
            if (base.blacklist.remove(target)) {
                s.setDirty();
                BetaNetworking.broadcastTerritory(server);
                BetaChat.send(p, "§a" + targetName + " убран из чёрного списка.");
            } else {
                BetaChat.err(p, "Этого игрока нет в списке.");
            }
        } else {
            // Any op other than add or remove ends here without changing anything.
            BetaChat.err(p, "Действие: add / remove / list");
        }
    }

    /**
     * Sets the contour colour either by stepping through the palette or from a hex value, after
     * the same base and rights checks as baseColorHex.
     */
    private static void baseColor(MinecraftServer server, ServerPlayer p, String arg) {
        BetaState s = BetaState.get(server);
        BetaState.Base base = s.baseOfGroup(s.groupOf(p.getUUID()).id);
        if (base == null) { BetaChat.err(p, "У вас нет базы."); return; }
        if (!hasBaseSettingsRights(s, base, p)) { BetaChat.err(p, "Нет прав."); return; }
        if ("next".equalsIgnoreCase(arg)) {
            // idx stays -1 when the current colour is not in the palette, so the step below picks
            // index 0: a custom colour moves to the first palette entry.
            int idx = -1;
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i][0] == (base.color & 0xFFFFFF)) { idx = i; break; }
            }
            // The modulo wraps the last entry back to the first: with nine entries, index 8
            // becomes (8 + 1) % 9 = 0. The palette value is stored as it is in the table, with no
            // alpha byte OR-ed in.
            base.color = COLORS[(idx + 1) % COLORS.length][0];
        } else {
            // Any argument other than "next" is read as hex, with the same '#' stripping and
            // 24-bit masking as baseColorHex.
            String hex = arg.startsWith("#") ? arg.substring(1) : arg;
            try {
                base.color = 0xFF000000 | (Integer.parseInt(hex, 16) & 0xFFFFFF);
            } catch (NumberFormatException e) {
                BetaChat.err(p, "Цвет: §f/base color next §cили §f/base color #RRGGBB");
                return;
            }
        }
        s.setDirty();
        BetaNetworking.broadcastTerritory(server);
        BetaChat.send(p, "§aЦвет контура: §f" + colorName(base.color));
    }

    /** Shows the next stage's price, or buys it with items from the inventory when {@code buyAll} is set. */
    static void stagePage(MinecraftServer server, ServerPlayer p, boolean buyAll) {
        // Checks run in this order: base exists, rights, already at max stage, price configured,
        // then either showing the price or buying. An earlier failure hides every later message.
        BetaState s = BetaState.get(server);
        BetaState.Base base = s.baseOfGroup(s.groupOf(p.getUUID()).id);
        if (base == null) {
            BetaChat.err(p, "У вас нет базы.");
            return;
        }
        if (!hasBaseSettingsRights(s, base, p)) {
            BetaChat.err(p, "Стадии клановой базы покупает глава клана.");
            return;
        }
        BetaConfig cfg = Beta.config();
        // Stages run from 0 to cfg.maxStage, so a base at maxStage cannot go further.
        if (base.stage >= cfg.maxStage) {
            BetaChat.send(p, "§aДостигнута максимальная стадия (" + (cfg.maxStage + 1) + ").");
            return;
        }
        List<BetaConfig.StageCost> costs = cfg.prices(base.kind);
        // Prices are indexed by the current stage: a base at stage 0 pays costs.get(0) to reach
        // stage 1. A price list shorter than the stage count leaves cost null, which is reported
        // below.
        BetaConfig.StageCost cost = base.stage < costs.size() ? costs.get(base.stage) : null;
        // The next stage is stored as stage + 1 and shown one-based, which gives stage + 2: a base
        // at stage 0 sees "1 -> 2".
        int nextStage = base.stage + 2;
        if (cost == null) {
            BetaChat.err(p, "Цена стадии не настроена админом (§f/fapindustry§c).");
            return;
        }
        // Without buyAll only the price and chunk gain are shown; nothing is taken or changed.
        if (!buyAll) {
            BetaChat.send(p, "§7Стадия " + (base.stage + 1) + " -> " + nextStage + "§7: §e"
                    + cost.count + " x " + itemTitle(cost.item) + "§7 (§f+" + chunkGain(base, cfg)
                    + " чанков§7)§8 — покупка плиткой в меню базы");
            return;
        }
        ResourceLocation rl = ResourceLocation.tryParse(cost.item);
        // tryParse returns null for a malformed id. A well-formed id that the registry does not
        // know is caught by the AIR check below.
        Item item = rl == null ? null : BuiltInRegistries.ITEM.get(rl);
        if (item == null || item == Items.AIR) {
            BetaChat.err(p, "Экономика сломана: предмет цены не найден.");
            return;
        }
        int have = BetaChat.countOf(p, item);
        // The full count must be in the inventory; a partial amount takes nothing.
        if (have < cost.count) {
            BetaChat.err(p, "Нужно §f" + cost.count + " x " + itemTitle(cost.item) + "§c — нехватает.");
            return;
        }
        // Items are taken before the stage is raised, and the whole purchase happens within this
        // one call.
        BetaChat.takeOf(p, item, cost.count);
        base.stage++;
        s.setDirty();
        BetaNetworking.broadcastTerritory(server);
        BetaChat.send(p, "§aСтадия " + (base.stage + 1) + " куплена! §7Чунков: §f"
                + base.totalChunks(cfg) + "§7, высота: §f" + base.up(cfg) + "/" + base.down(cfg));
    }

    /**
     * Extra chunks the next stage gives, found as the difference of the two stage totals: if
     * chunksForStage gives 4 at stage 0 and 9 at stage 1, a stage-0 base gains 5.
     */
    private static int chunkGain(BetaState.Base base, BetaConfig cfg) {
        return cfg.chunksForStage(base.kind, base.stage + 1)
                - cfg.chunksForStage(base.kind, base.stage);
    }

    /** Human-readable item title for costs; falls back to the raw id. */
    private static String itemTitle(String itemId) {
        // A malformed id is returned unchanged, so price messages still show something readable.
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        if (rl == null) return itemId;
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The hover name of a one-item stack is used as the display title; an unknown or AIR item
        // falls back to the raw id.
        return item == null || item == Items.AIR ? itemId
                : new ItemStack(item).getHoverName().getString();
    }

    // ==================== /party ====================

    private static LiteralArgumentBuilder<CommandSourceStack> party() {
        // Invite takes a single-word nick. The underscored subcommands take the invite id that
        // BetaGroups passes to the client.
        return Commands.literal("party")
                .requires(s -> s.hasPermission(0))
                .executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaChat.send(p, "§7Пати: §f/party invite [ник]§7 — двое с равными правами."
                            + " Расторжение пати — сломать коллектор.");
                    return 1;
                })
                .then(Commands.literal("invite")
                        .then(Commands.argument("nick", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            BetaGroups.partyInvite(p.getServer(), p, StringArgumentType.getString(ctx, "nick"));
                            return 1;
                        })))
                .then(Commands.literal("_accept").requires(s -> s.getPlayer() != null && BetaGroups.hasPendingPartyInvite(s.getPlayer()))
                        .then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            // UUID.fromString throws IllegalArgumentException on a malformed id;
                            // it is caught so the player gets an error message instead of a
                            // command failure.
                            try {
                                BetaGroups.partyAccept(p.getServer(), p,
                                        UUID.fromString(StringArgumentType.getString(ctx, "id")));
                            } catch (IllegalArgumentException e) {
                                BetaChat.err(p, "Неверный id.");
                            }
                            return 1;
                        })))
                .then(Commands.literal("_deny").requires(s -> s.getPlayer() != null && BetaGroups.hasPendingPartyInvite(s.getPlayer()))
                        .then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            try {
                                BetaGroups.partyDeny(p.getServer(), p,
                                        UUID.fromString(StringArgumentType.getString(ctx, "id")));
                            } catch (IllegalArgumentException e) {
                                BetaChat.err(p, "Неверный id.");
                            }
                            return 1;
                        })))
                .then(Commands.literal("leave").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaGroups.partyLeave(p.getServer(), p);
                    return 1;
                }));
    }

    // ==================== /clan ====================

    private static LiteralArgumentBuilder<CommandSourceStack> clan() {
        // Running /clan with no subcommand shows the caller's clan info panel.
        return Commands.literal("clan")
                .requires(s -> s.hasPermission(0))
                .executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    clanInfo(p.getServer(), p);
                    return 1;
                })
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.string()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            BetaGroups.clanCreate(p.getServer(), p, StringArgumentType.getString(ctx, "name"));
                            return 1;
                        })))
                .then(Commands.literal("invite")
                        .then(Commands.argument("nick", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            BetaGroups.clanInvite(p.getServer(), p, StringArgumentType.getString(ctx, "nick"));
                            return 1;
                        })))
                .then(Commands.literal("settings").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaMenus.clanSettingsMenu(p.getServer(), p);
                    return 1;
                }))
                .then(Commands.literal("owner")
                        .then(Commands.argument("nick", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer p = player(ctx.getSource());
                                    if (p == null) return 0;
                                    BetaGroups.clanOwnerTransfer(p.getServer(), p,
                                            StringArgumentType.getString(ctx, "nick"), false);
                                    return 1;
                                })
                                .then(Commands.literal("confirm").executes(ctx -> {
                                    ServerPlayer p = player(ctx.getSource());
                                    if (p == null) return 0;
                                    BetaGroups.clanOwnerTransfer(p.getServer(), p,
                                            StringArgumentType.getString(ctx, "nick"), true);
                                    return 1;
                                }))))
                .then(Commands.literal("democracy").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaGroups.clanDemocracy(p.getServer(), p);
                    return 1;
                }))
                .then(Commands.literal("authoritarian").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaGroups.clanAuthoritarian(p.getServer(), p);
                    return 1;
                }))
                .then(Commands.literal("vote")
                        .then(Commands.argument("nick", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            BetaGroups.clanVote(p.getServer(), p, StringArgumentType.getString(ctx, "nick"));
                            return 1;
                        })))
                .then(Commands.literal("_accept").requires(s -> s.getPlayer() != null && BetaGroups.hasPendingClanInvite(s.getPlayer()))
                        .then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            try {
                                BetaGroups.clanAccept(p.getServer(), p,
                                        UUID.fromString(StringArgumentType.getString(ctx, "id")));
                            } catch (IllegalArgumentException e) {
                                BetaChat.err(p, "Неверный id.");
                            }
                            return 1;
                        })))
                .then(Commands.literal("_deny").requires(s -> s.getPlayer() != null && BetaGroups.hasPendingClanInvite(s.getPlayer()))
                        .then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            try {
                                BetaGroups.clanDeny(p.getServer(), p,
                                        UUID.fromString(StringArgumentType.getString(ctx, "id")));
                            } catch (IllegalArgumentException e) {
                                BetaChat.err(p, "Неверный id.");
                            }
                            return 1;
                        })))
                .then(Commands.literal("leave").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaGroups.clanLeave(p.getServer(), p);
                    return 1;
                }));
    }

    /**
     * Builds the clan panel from stored data; a player with no clan gets a hint line instead.
     */
    private static void clanInfo(MinecraftServer server, ServerPlayer p) {
        BetaState.Clan clan = BetaState.get(server).clanOf(p.getUUID());
        if (clan == null) {
            BetaChat.send(p, "§7Вы не в клане. §f/clan create [название]");
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add("§7Клан: §f" + clan.name);
        // The warning appears for fewer than three members, the same threshold baseCreate
        // enforces.
        lines.add("§7Участников: §f" + clan.members.size()
                + (clan.members.size() < 3 ? " §c(клан без эффектов, нужно 3+)" : ""));
        lines.add("§7Глава: §f" + BetaGroups.nameOf(server, clan.owner));
        lines.add("§7Режим: §f" + (clan.democratic ? "демократия" : "авторитаризм"));
        if (clan.democratic) {
            // An election still running is shown in whole hours remaining; integer division rounds
            // down, so 5,400,000 ms left shows as 1 h.
            if (clan.electionEndsAt > System.currentTimeMillis()) {
                lines.add("§7Выборы идут ещё " + (clan.electionEndsAt - System.currentTimeMillis()) / 3_600_000L + " ч. §f/clan vote [ник]");
            } else if (clan.nextElectionAt > 0) {
                lines.add("§7Следующие выборы через ~" + (clan.nextElectionAt - System.currentTimeMillis()) / 86_400_000L + " дн.");
            }
        }
        lines.add("§7Участники: §f" + memberNames(server, clan));
        BetaChat.panel(p, "КЛАН", lines);
    }

    /**
     * Joins member names with a grey comma before every name except the first.
     */
    private static String memberNames(MinecraftServer server, BetaState.Clan clan) {
        StringBuilder sb = new StringBuilder();
        for (UUID u : clan.members) {
            if (sb.length() > 0) sb.append("§7, ");
            sb.append("§f").append(BetaGroups.nameOf(server, u));
        }
        return sb.toString();
    }

    // ==================== /war ====================

    private static LiteralArgumentBuilder<CommandSourceStack> war() {
        // Running /war with no subcommand prints the list of public subcommands.
        return Commands.literal("war")
                .requires(s -> s.hasPermission(0))
                .executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaChat.send(p, "§7Войны: §f/war declare [цель]§7, §f/war concludepeace§7,"
                            + " §f/war info§7, §f/war myinfo§7, §f/war history§7, §f/war myhistory");
                    return 1;
                })
                .then(Commands.literal("declare")
                        .then(Commands.argument("target", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            // The target is one word and may name a player or a clan;
                            // BetaWars.declare resolves which it is.
                            BetaWars.declare(p.getServer(), p, StringArgumentType.getString(ctx, "target"));
                            return 1;
                        })))
                .then(Commands.literal("concludepeace").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaWars.concludePeace(p.getServer(), p);
                    return 1;
                }))
                // Only players with a war debt see this; enforced by the requires() gate.
                .then(Commands.literal("payreparations")
                        .requires(s -> s.getPlayer() != null && BetaWars.owesDebt(s.getPlayer()))
                        .executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            BetaWars.payReparations(p.getServer(), p);
                            return 1;
                        }))
                // War info panels.
                .then(Commands.literal("info").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaWars.sendWarPanel(p.getServer(), p, "info");
                    return 1;
                }))
                .then(Commands.literal("myinfo").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaWars.sendWarPanel(p.getServer(), p, "myinfo");
                    return 1;
                }))
                .then(Commands.literal("history").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaWars.sendWarPanel(p.getServer(), p, "history");
                    return 1;
                }))
                .then(Commands.literal("myhistory").executes(ctx -> {
                    ServerPlayer p = player(ctx.getSource());
                    if (p == null) return 0;
                    BetaWars.sendWarPanel(p.getServer(), p, "myhistory");
                    return 1;
                }))
                .then(Commands.literal("_peace").requires(s -> s.getPlayer() != null && BetaWars.hasPeaceOfferFor(s.getPlayer()))
                        .then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            try {
                                BetaWars.peaceAccept(p.getServer(), p,
                                        UUID.fromString(StringArgumentType.getString(ctx, "id")));
                            } catch (IllegalArgumentException e) {
                                BetaChat.err(p, "Неверный id.");
                            }
                            return 1;
                        })))
                .then(Commands.literal("_peacedeny").requires(s -> s.getPlayer() != null && BetaWars.hasPeaceOfferFor(s.getPlayer()))
                        .then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = player(ctx.getSource());
                            if (p == null) return 0;
                            try {
                                BetaWars.peaceDeny(p.getServer(), p,
                                        UUID.fromString(StringArgumentType.getString(ctx, "id")));
                            } catch (IllegalArgumentException e) {
                                BetaChat.err(p, "Неверный id.");
                            }
                            return 1;
                        })));
    }

    // ==================== chunk claims from the F-map screen ====================

    /**
     * Applies a map submit: released chunks are freed (except the collector's
     * own chunks), then the requested defensive and territorial chunks that
     * touch the base are claimed within their limits.
     * Returns a result summary for the chat line.
     */
    public static String applyClaims(MinecraftServer server, ServerPlayer p,
                                     List<Long> def, List<Long> terr, List<Long> rel) {
        // The returned string is the only feedback: every early return produces an error text, and
        // the normal path returns the summary.
        BetaState s = BetaState.get(server);
        BetaState.Base base = s.baseOfGroup(s.groupOf(p.getUUID()).id);
        if (base == null) return "У вас нет базы.";
        if (!hasBaseSettingsRights(s, base, p)) return "Нет прав на настройки базы.";
        BetaState.War w = s.warOfGroup(base.groupId);
        // Only WAR_ACTIVE blocks map changes; other war states still allow them.
        if (w != null && w.state == BetaState.WAR_ACTIVE) {
            return "Во время активной войны территорию менять нельзя.";
        }
        // Worked example: a collector at x=15, z=0 checks x 14..16 and z -1..1. Because >> floors
        // negative values, this gives chunk x 0 and 1 and chunk z -1 and 0, so four keys. A
        // collector deep inside a chunk gives just one key.
        Set<Long> collectorChunks = collectorChunks(base);
        int freed = 0;
        for (Long c : rel) {
            if (collectorChunks.contains(c)) continue; // the chunks under the collector are untouchable
            // The non-short-circuit | makes sure the chunk is removed from all three sets; with ||
            // a hit in defensiveChunks would leave it in territorialChunks and chunks.
            boolean had = base.defensiveChunks.remove(c) | base.territorialChunks.remove(c)
                    | base.chunks.remove(c);
            if (had) freed++;
        }
        // The collector's own chunks always stay defensive, wherever the map left them.
        for (long c : collectorChunks) {
            base.defensiveChunks.add(c);
            base.chunks.add(c);
        }
        BetaConfig cfg = Beta.config();
        int addedDef = 0, addedTerr = 0;
        List<String> skipped = new ArrayList<>();
        // Chunks owned by another base are skipped without a message, while chunks not adjacent to
        // the base are recorded in skipped.
        for (long c : def) {
            BetaState.Base owner = s.baseAt(c);
            if (owner != null && owner != base) continue;
            // base.chunks grows as claims succeed, so request order matters: with a base at (0,0),
            // asking for (1,0) then (2,0) claims both, but (2,0) then (1,0) skips (2,0).
            if (!isAdjacent(base, c) && !base.chunks.contains(c)) {
                skipped.add("только смежные чанки");
                continue;
            }
            // Chunks that are already defensive cost nothing and do not count as added.
            if (base.defensiveChunks.contains(c)) continue;
            // Reaching the limit stops the whole loop with break, so later requests in the list
            // are not tried.
            if (base.defensiveChunks.size() >= base.totalDefensive(cfg)) {
                skipped.add("лимит защитных исчерпан");
                break;
            }
            // A chunk is never both kinds: turning a territorial chunk defensive takes it out of
            // territorialChunks first.
            base.territorialChunks.remove(c);
            base.defensiveChunks.add(c);
            base.chunks.add(c);
            addedDef++;
        }
        // Territorial claims follow the same rules as defensive ones, but never touch the
        // collector chunks.
        for (long c : terr) {
            BetaState.Base owner = s.baseAt(c);
            if (owner != null && owner != base) continue;
            if (collectorChunks.contains(c)) continue;
            if (!isAdjacent(base, c) && !base.chunks.contains(c)) {
                skipped.add("только смежные чанки");
                continue;
            }
            if (base.territorialChunks.contains(c)) continue;
            // As with defensive claims, a full territorial limit ends the loop instead of skipping
            // one chunk.
            if (base.territorialChunks.size() >= base.totalTerritorial(cfg)) {
                skipped.add("лимит территорий исчерпан");
                break;
            }
            // Turning a defensive chunk territorial frees one defensive slot, though the defensive
            // loop has already run by then.
            base.defensiveChunks.remove(c);
            base.territorialChunks.add(c);
            base.chunks.add(c);
            addedTerr++;
        }
        // Re-assert the collector's chunks as defensive after re-zoning.
        for (long c : collectorChunks) {
            base.defensiveChunks.add(c);
            base.territorialChunks.remove(c);
            base.chunks.add(c);
        }
        // Reindexing runs once, after every set has changed, so lookups such as baseAt see the
        // final layout and not a half-done one.
        s.reindexBaseChunks(base);
        s.setDirty();
        BetaNetworking.broadcastTerritory(server);
        StringBuilder msg = new StringBuilder()
            .append("§aЗапривачено защитных: §f").append(addedDef)
            .append("§a, территорий: §f").append(addedTerr)
            .append("§a, освобождено: §f").append(freed)
            .append("§a. §7Защитных (З): §f").append(base.defensiveChunks.size())
            .append("/").append(base.totalDefensive(cfg))
            .append("§7, Территориальных: §f").append(base.territorialChunks.size())
            .append("/").append(base.totalTerritorial(cfg));
        // Only the first skip reason is shown, even when several chunks were skipped for different
        // reasons.
        if (!skipped.isEmpty()) msg.append(" §c(").append(skipped.get(0)).append(")");
        return msg.toString();
    }

    /** Chunks containing the blocks within one block (horizontally) of the collector. */
    private static Set<Long> collectorChunks(BetaState.Base base) {
        // A HashSet drops repeats, so the nine sampled positions give between one and four chunk
        // keys.
        Set<Long> set = new HashSet<>();
        BlockPos c = BlockPos.of(base.collectorPos);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Shifting a block coordinate right by 4 gives its chunk coordinate, rounding
                // toward negative infinity: block -1 is chunk -1, not 0.
                set.add(BetaState.chunkKey((c.getX() + dx) >> 4, (c.getZ() + dz) >> 4));
            }
        }
        return set;
    }

    /** True when {@code chunk} is within 1 chunk of any of the base's chunks. */
    public static boolean isAdjacent(BetaState.Base base, long chunk) {
        // The chunk key is split into x and z with BetaState's helpers, the same encoding chunkKey
        // produces.
        int cx = BetaState.chunkX(chunk), cz = BetaState.chunkZ(chunk);
        for (long c : base.chunks) {
            int dx = Math.abs(BetaState.chunkX(c) - cx);
            int dz = Math.abs(BetaState.chunkZ(c) - cz);
            // Uses Chebyshev distance, so the eight neighbours, diagonals included, count as
            // adjacent, and a chunk already in the base counts too (dx = dz = 0). Chunks (0,0) and
            // (1,1) are adjacent; (0,0) and (2,0) are not.
            if (dx <= 1 && dz <= 1) return true;
        }
        // A base with no chunks is never adjacent to anything, so it can only claim chunks it
        // already holds.
        return false;
    }
}
