/*
 * Registers two Brigadier command trees on the server dispatcher: /burmaldrop for the spin feature
 * and /burmalda for the menu. Each leaf is a static handler that returns 1 on success and 0 on
 * failure. Handlers get what they need from shared singletons (BurmaldaSpinService.INSTANCE and
 * its value engine, BurmaldaPriceStore, BurmaldaMenuConfig) and report back through chat messages
 * on the command source. Leaves that need a player check for a null player first. Most handlers
 * that touch files or networking catch Throwable, log it and send a failure instead of letting the
 * exception reach the dispatcher. Everything except opening the spin, opening the menu and stats
 * requires permission level 2.
 */
package com.dalrobex.fapindustry.burmalda;

import com.dalrobex.fapindustry.server.VariantItemExpander;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Команды Бурмалдропа. Открытие доступно всем с права 0; ручной reload и проверка
 * цены требуют OP-уровня 2. Регистрируются {@code /burmaldrop} и меню {@code /burmalda}.
 */
public final class BurmaldaCommands {

    /**
     * Holds only static command code, so it is never instantiated.
     */
    private BurmaldaCommands() {}

    /**
     * Both trees are added to the dispatcher carried by the event, so the commands exist only
     * after this runs during command registration.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(root());
        event.getDispatcher().register(menuRoot());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> root() {
        // A requires on a literal also gates every node beneath it, so the nested prices reload
        // inherits level 2 from prices without its own check. Each item argument is parsed as a
        // resource location and passed on as its full namespaced string.
        return Commands.literal("burmaldrop")
                .requires(source -> source.hasPermission(0))
                .executes(ctx -> open(ctx.getSource()))
                .then(Commands.literal("stats")
                        .executes(ctx -> stats(ctx.getSource())))
                .then(Commands.literal("reload")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> reload(ctx.getSource())))
                .then(Commands.literal("price")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .executes(ctx -> price(ctx.getSource(),
                                        ResourceLocationArgument.getId(ctx, "item").toString()))))
                .then(Commands.literal("variants")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .executes(ctx -> variants(ctx.getSource(),
                                        ResourceLocationArgument.getId(ctx, "item").toString()))))
                .then(Commands.literal("export")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> exportDump(ctx.getSource())))
                .then(Commands.literal("prices")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> pricesStatus(ctx.getSource()))
                        .then(Commands.literal("reload")
                                .executes(ctx -> pricesReload(ctx.getSource()))));
    }

    /** {@code /burmalda} — меню, а также его перезагрузка и редактор. */
    private static LiteralArgumentBuilder<CommandSourceStack> menuRoot() {
        // Same gating scheme as the spin tree: bare /burmalda opens the menu for anyone, while
        // reload and settings need level 2.
        return Commands.literal("burmalda")
                .requires(source -> source.hasPermission(0))
                .executes(ctx -> openMenu(ctx.getSource()))
                .then(Commands.literal("reload")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> menuReload(ctx.getSource())))
                .then(Commands.literal("settings")
                        .requires(source -> source.hasPermission(2))
                        .executes(ctx -> menuSettings(ctx.getSource())));
    }

    private static int openMenu(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        // getPlayer is null when the source is not a player, such as the server console or a
        // command block, so the menu has no one to be sent to.
        if (player == null) {
            source.sendFailure(Component.literal("Меню открывается только у игрока: /burmalda"));
            return 0;
        }
        // Catching Throwable turns any error while building or sending the menu into a logged
        // stack trace and a chat failure. Returning 0 makes the dispatcher count the command as
        // failed.
        try {
            BurmaldaNetworking.sendMenu(player);
            return 1;
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmalda] Открытие меню провалилось", t);
            source.sendFailure(Component.literal("Меню заело. Смотри лог сервера."));
            return 0;
        }
    }

    private static int menuSettings(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Редактор работает только у игрока: /burmalda settings"));
            return 0;
        }
        // Same player guard and error handling as openMenu, but sends the editor payload instead
        // of the menu.
        try {
            BurmaldaNetworking.sendMenuSettings(player);
            return 1;
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmalda] Открытие редактора провалилось", t);
            source.sendFailure(Component.literal("Редактор заело. Смотри лог сервера."));
            return 0;
        }
    }

    /** {@code /burmalda reload} — перечитать конфиг меню и разослать всем игрокам. */
    private static int menuReload(CommandSourceStack source) {
        try {
            // The config is read straight from its file and handed to invalidate before the
            // broadcast. The page and button counts in the reply come from this loaded object, not
            // from any cached copy.
            BurmaldaMenuConfig cfg = BurmaldaMenuConfig.load(BurmaldaMenuConfig.file());
            BurmaldaMenuConfig.invalidate(cfg);
            // sent is the count returned by broadcastMenu and is reported as the number of players
            // reached.
            int sent = BurmaldaNetworking.broadcastMenu(source.getServer());
            // The message is passed as a supplier, so it may capture only effectively final locals
            // such as cfg and sent. The false flag keeps the message off the operator broadcast.
            source.sendSuccess(() -> Component.literal("§6[Бурмалда] §aМеню перезагружено: §f"
                    + cfg.pages.size() + "§a страниц, §f" + cfg.buttons.size()
                    + "§a кнопок. Разослано игрокам: §f" + sent), false);
            source.sendSuccess(() -> Component.literal("§7 Файл: §f" + BurmaldaMenuConfig.file()
                    .toAbsolutePath()), false);
            return 1;
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmalda] reload меню провалился", t);
            source.sendFailure(Component.literal("§c[Бурмалда] Reload меню упал, смотри лог."));
            return 0;
        }
    }

    private static int open(CommandSourceStack source) {
        try {
            BurmaldaSpinService spin = BurmaldaSpinService.INSTANCE;
            // ensureEngine runs before config() is read, and the enabled check comes before the
            // player check. A console caller on a disabled server therefore gets the disabled
            // notice, not the player-only one.
            spin.ensureEngine(source.getServer());

            if (!spin.config().enabled) {
                source.sendFailure(Component.literal("§6[Бурмалдроп] §cвременно не доступен на старте сезона."));
                return 0;
            }
            ServerPlayer player = source.getPlayer();
            if (player == null) {
                source.sendFailure(Component.literal("Бурмалдроп работает только в руках игрока."));
                return 0;
            }
            BurmaldaNetworking.sendOpen(player);
            return 1;
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmaldrop] Открытие провалилось", t);
            source.sendFailure(Component.literal("Бурмалдроп подавился. Смотри лог сервера."));
            return 0;
        }
    }

    private static int stats(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Только для игроков."));
            return 0;
        }
        BurmaldaStats.Entry entry = BurmaldaStats.get(player.server).get(player.getUUID());
        // spins is copied to a local because the success supplier below needs an effectively final
        // value.
        int spins = entry.spins();
        // With zero spins the rate is 0 instead of a division by zero. For example, 3 wins out of
        // 8 spins gives 37.5. String.format uses the default locale, so the decimal separator may
        // print as a comma.
        double winRate = spins == 0 ? 0 : 100.0 * entry.wins() / spins;
        // bestWinValue is cast to long, which drops any fraction: 1234.9 prints as 1234.
        source.sendSuccess(() -> Component.literal("§6[Бурмалдроп] §7Прокрутов: §f" + spins
                + "§7, побед: §f" + entry.wins() + "§7 (" + String.format("%.1f", winRate)
                + "%)§7, лучший дроп: §f" + (long) entry.bestWinValue()), false);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        try {
            BurmaldaSpinService.INSTANCE.reloadConfig(source.getServer());
            source.sendSuccess(() -> Component.literal("§6[Бурмалдроп] §aКонфиг и матрица перезагружены."), false);
            return 1;
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmaldrop] reload провалился", t);
            source.sendFailure(Component.literal("§c[Бурмалдроп] Reload упал, смотри лог."));
            return 0;
        }
    }

    private static int price(CommandSourceStack source, String id) {
        BurmaldaSpinService spin = BurmaldaSpinService.INSTANCE;
        spin.ensureEngine(source.getServer());
        BurmaldaValueEngine engine = spin.engine();
        // tryParse yields null for a malformed id, and unknown ids come back as air from the
        // defaulted item registry. That is why the check below treats both null and AIR as not
        // found.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id));
        if (item == null || item == Items.AIR) {
            source.sendFailure(Component.literal("Предмет не найден: " + id));
            return 0;
        }
        long value = engine.longValue(item);
        // Long.MIN_VALUE — предмет матрицей не оценён
        if (value == Long.MIN_VALUE) {
            source.sendFailure(Component.literal(
                    "Предмет не оценён матрицей (нет ни рецепта, ни якоря): " + id));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("§6[Бурмалдроп] §f" + id + " §7= §e" + value), false);

        BurmaldaConfig config = spin.config();
        // baseChance is treated as a fraction and printed as a whole percent, so 0.35 shows as
        // 35%. The exponent is printed after r^-, so the line reads baseChance * r^-exponent.
        source.sendSuccess(() -> Component.literal("§7  формула: §f"
                + String.format("%.0f%%", config.baseChance * 100) + " §7* r^§f-" + config.exponent
                + "§7, r = цена цели / цена входа"), false);
        // Each target multiplier is passed to chanceFor and also shown as odds. A chance of 0.25
        // prints 25.0% and roughly 1 in 4.0. A zero chance gives infinite odds, which %.1f prints
        // as Infinity, instead of dividing by zero.
        for (int multiplier : new int[]{1, 2, 4, 8, 16}) {
            double chance = config.chanceFor(multiplier);
            double oneIn = chance > 0 ? 1.0 / chance : Double.POSITIVE_INFINITY;
            source.sendSuccess(() -> Component.literal(String.format(
                    "§7  цель ×%d: §f%.1f%%§7 (примерно 1 из %.1f)",
                    multiplier, chance * 100, oneIn)), false);
        }
        return 1;
    }

    /**
     * {@code /burmaldrop variants <id>} — диагностика: описание вариантов предмета,
     * которое даёт {@link VariantItemExpander}.
     */
    private static int variants(CommandSourceStack source, String itemId) {
        // describe receives the full namespaced string from the argument. Typing stone therefore
        // arrives as minecraft:stone and triggers the vanilla note below.
        String summary = VariantItemExpander.describe(itemId);
        boolean vanillaId = itemId.startsWith("minecraft:");
        source.sendSuccess(() -> Component.literal("§6[Бурмалдроп] §f" + summary), false);
        if (vanillaId) {
            source.sendSuccess(() -> Component.literal(
                    "§7  ванильные предметы прогрессией не расширяются — бан точечный."), false);
        }
        return 1;
    }

    /** {@code /burmaldrop export} — дамп предметов, цен и рецептов в файл. */
    private static int exportDump(CommandSourceStack source) {
        try {
            // A null result is how write reports failure, and it is handled separately from
            // exceptions. Files.size can still throw an IOException, which the catch below covers.
            BurmaldaExport.ExportResult result = BurmaldaExport.write(source.getServer());
            if (result == null) {
                source.sendFailure(Component.literal(
                        "§c[Бурмалдроп] Не смог записать дамп, смотри лог."));
                return 0;
            }
            Path path = result.path();
            // The size is bytes divided by 1024 with one decimal, so 2560 bytes shows as 2.5 КБ.
            String size = String.format("%.1f КБ", Files.size(path) / 1024.0);
            source.sendSuccess(() -> Component.literal("§6[Бурмалдроп] §aДамп готов: §f"
                    + path.toAbsolutePath() + " §7(" + size + ")"), false);
            source.sendSuccess(() -> Component.literal(String.format(
                    "§7 предметов %d (с ценой %d, без цены %d), рецептов %d, ручных цен %d",
                    result.items(), result.priced(), result.valueless(), result.recipes(), result.overrides())), false);
            source.sendSuccess(() -> Component.literal(
                    "§7 Отправь файл целиком владельцу — он соберёт burmalda_prices.json и даст инструкцию по загрузке."), false);
            return 1;
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmaldrop] export провалился", t);
            // The failure text appends the exception's toString, which includes its class name and
            // message.
            source.sendFailure(Component.literal("§c[Бурмалдроп] Export упал: " + t));
            return 0;
        }
    }

    /** {@code /burmaldrop prices} — состояние файла ручных цен. */
    private static int pricesStatus(CommandSourceStack source) {
        // This status runs without a try and without recomputing anything. The counts reported as
        // applied and priced come from engine().snapshot(), which is separate from store.size(),
        // so the two numbers can disagree.
        BurmaldaPriceStore store = BurmaldaPriceStore.get();
        BurmaldaValueEngine.Snapshot snapshot = BurmaldaSpinService.INSTANCE.engine().snapshot();
        Path path = BurmaldaPriceStore.filePath();
        // Existence is checked on disk, independently of what the store currently holds.
        boolean exists = Files.exists(path);
        source.sendSuccess(() -> Component.literal("§6[Бурмалдроп] §7Файл: §f" + path.toAbsolutePath()
                + " §7(" + (exists ? "есть" : "нет") + ")"), false);
        source.sendSuccess(() -> Component.literal("§7 ручных цен: §f" + store.size()
                + "§7, применено при последнем расчёте: §f" + snapshot.overrideCount()
                + "§7, предметов оценено: §f" + snapshot.itemCount()), false);
        source.sendSuccess(() -> Component.literal(
                "§7 Изменения файла подхватятся сами при следующем открытии GUI, или сразу: §f/burmaldrop prices reload"), false);
        return 1;
    }

    private static int pricesReload(CommandSourceStack source) {
        try {
            // A negative count from reload means the file is missing. The command stops before
            // recomputing, so this call leaves the engine snapshot untouched.
            int loaded = BurmaldaPriceStore.get().reload();
            if (loaded < 0) {
                source.sendFailure(Component.literal(
                        "§c[Бурмалдроп] Файла нет: " + BurmaldaPriceStore.filePath().toAbsolutePath()));
                return 0;
            }
            BurmaldaSpinService spin = BurmaldaSpinService.INSTANCE;
            // The order matters. The store is reloaded first. The engine is then recomputed with
            // the current config, so the returned snapshot counts follow the freshly loaded
            // entries. Only after that is the catalog broadcast, and sent is the number of players
            // it reached.
            BurmaldaValueEngine.Snapshot snapshot = spin.engine().recompute(source.getServer(), spin.config());
            int sent = BurmaldaNetworking.broadcastCatalog(source.getServer());
            source.sendSuccess(() -> Component.literal(String.format(
                    "§6[Бурмалдроп] §aЦены перезагружены: §f%d§a записей, применено §f%d§a, предметов оценено §f%d§a, каталог обновлён игрокам: §f%d",
                    loaded, snapshot.overrideCount(), snapshot.itemCount(), sent)), false);
            return 1;
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmaldrop] prices reload провалился", t);
            source.sendFailure(Component.literal("§c[Бурмалдроп] Prices reload упал: " + t));
            return 0;
        }
    }
}
