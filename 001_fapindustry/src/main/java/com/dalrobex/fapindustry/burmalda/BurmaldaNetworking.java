/*
 * Registers the roulette and /burmalda menu payloads and sends the server's side of them. It also
 * handles the requests players send back: price queries, spins, reward claims, cancels and menu
 * saves. The roulette opens by sending Open first and then the catalog in parts, and catalogParts
 * builds those parts once for every recipient. Client-to-server handlers check that the sender is
 * a ServerPlayer and then queue their work. Spin and price requests name an inventory slot and the
 * item id the client saw there, and the server checks it with slotHolds before pricing or
 * spinning. Spin outcomes and reward state live in BurmaldaSpinService.INSTANCE, which these
 * handlers call into.
 */
package com.dalrobex.fapindustry.burmalda;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.beta.BetaMenus;
import com.dalrobex.fapindustry.burmalda.client.BurmaldaClientPayloads;
import com.dalrobex.fapindustry.data.FapProgressData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Регистрация пейлоадов Бурмалдропа и меню {@code /burmalda}, их отправка и серверные
 * обработчики: запрос цены, спин, забор выигрыша, отмена и сохранение меню.
 */
public final class BurmaldaNetworking {

    private BurmaldaNetworking() {}

    /**
     * Every registration sits in one try block, so a failure partway leaves the earlier payloads
     * registered and skips the rest.
     */
    public static void register(final RegisterPayloadHandlersEvent event) {
        try {
            // The registrar is versioned with Burmalda.NETWORK_VERSION, so every payload
            // registered here shares that version.
            final PayloadRegistrar registrar = event.registrar(Burmalda.NETWORK_VERSION);
            // server → client: рулетка, каталог частями, цена входа, результат спина.
            registrar.playToClient(BurmaldaPayloads.Open.TYPE, BurmaldaPayloads.Open.STREAM_CODEC,
                    (payload, ctx) -> BurmaldaClientPayloads.handleOpen(payload, ctx));
            registrar.playToClient(BurmaldaPayloads.Catalog.TYPE, BurmaldaPayloads.Catalog.STREAM_CODEC,
                    (payload, ctx) -> BurmaldaClientPayloads.handleCatalog(payload, ctx));
            registrar.playToClient(BurmaldaPayloads.Value.TYPE, BurmaldaPayloads.Value.STREAM_CODEC,
                    (payload, ctx) -> BurmaldaClientPayloads.handleValue(payload, ctx));
            registrar.playToClient(BurmaldaPayloads.Result.TYPE, BurmaldaPayloads.Result.STREAM_CODEC,
                    (payload, ctx) -> BurmaldaClientPayloads.handleResult(payload, ctx));
            // server → client: меню /burmalda и его редактор.
            registrar.playToClient(BurmaldaPayloads.Menu.TYPE, BurmaldaPayloads.Menu.STREAM_CODEC,
                    (payload, ctx) -> BurmaldaClientPayloads.handleMenu(payload, ctx));
            registrar.playToClient(BurmaldaPayloads.MenuSettings.TYPE, BurmaldaPayloads.MenuSettings.STREAM_CODEC,
                    (payload, ctx) -> BurmaldaClientPayloads.handleMenuSettings(payload, ctx));
            // client → server: всё исполняет сервер.
            registrar.playToServer(BurmaldaPayloads.Query.TYPE, BurmaldaPayloads.Query.STREAM_CODEC,
                    (payload, ctx) -> handleQuery(payload, ctx));
            registrar.playToServer(BurmaldaPayloads.Spin.TYPE, BurmaldaPayloads.Spin.STREAM_CODEC,
                    (payload, ctx) -> handleSpin(payload, ctx));
            registrar.playToServer(BurmaldaPayloads.Claim.TYPE, BurmaldaPayloads.Claim.STREAM_CODEC,
                    (payload, ctx) -> handleClaim(payload, ctx));
            registrar.playToServer(BurmaldaPayloads.Cancel.TYPE, BurmaldaPayloads.Cancel.STREAM_CODEC,
                    (payload, ctx) -> handleCancel(payload, ctx));
            registrar.playToServer(BurmaldaPayloads.MenuAction.TYPE, BurmaldaPayloads.MenuAction.STREAM_CODEC,
                    (payload, ctx) -> handleMenuAction(payload, ctx));
            // Logged only when all eleven registrations above have succeeded.
            Burmalda.logBoot("пейлоады зарегистрированы (рулетка, каталог, меню)");
        } catch (Throwable t) {
            // Catching Throwable logs the failure and lets loading continue.
            Burmalda.LOGGER.error("[Burmaldrop] регистрация сети провалилась", t);
        }
    }

    /**
     * Открыть рулетку: сначала {@code Open} (экран создаётся и принимает каталог), затем каталог
     * частями. Выключатель {@code enabled} проверяется здесь: плитка беты зовёт это напрямую.
     */
    public static void sendOpen(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        BurmaldaConfig cfg = BurmaldaSpinService.INSTANCE.config();
        // When the roulette is disabled, the player gets only the chat notice, and neither Open
        // nor the catalog is sent.
        if (!cfg.enabled) {
            player.sendSystemMessage(Component.literal("§6[Бурмалдроп] §cвременно не доступен на старте сезона."));
            return;
        }
        // The catalog is built (and the prices refreshed) before Open goes out, so a slow first
        // pricing never leaves the screen open without its catalog.
        List<BurmaldaPayloads.Catalog> parts = catalogParts(server, cfg);
        BurmaldaStats.Entry stats = BurmaldaStats.get(server).get(player.getUUID());
        // The stats come from the player's UUID. The best win value is cast to long, which drops
        // any fraction (for example, 12.9 is sent as 12).
        PacketDistributor.sendToPlayer(player, new BurmaldaPayloads.Open(cfg.baseChance, cfg.exponent,
                cfg.minChance, cfg.spinCooldownMs, stats.spins(), stats.wins(), (long) stats.bestWinValue(),
                FapIndustry.isScenarioActive()));
        // Parts are sent strictly after Open, in index order.
        sendCatalog(player, parts);
    }

    /** Разослать свежий каталог всем онлайн-игрокам; возвращает, скольким. */
    public static int broadcastCatalog(MinecraftServer server) {
        // The catalog is built once and the same part objects go to every player.
        List<BurmaldaPayloads.Catalog> parts = catalogParts(server, BurmaldaSpinService.INSTANCE.config());
        int sent = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendCatalog(player, parts);
            // The counter counts players, not parts. With no one online, 0 is returned after
            // building the catalog anyway.
            sent++;
        }
        return sent;
    }

    /** Меню {@code /burmalda} с плитками беты (они только в рассылке, в файл не попадают). */
    public static void sendMenu(ServerPlayer player) {
        // The tiles are added per player, so each recipient can get a different menu. The stored
        // config is not changed by this.
        BurmaldaMenuConfig cfg = BetaMenus.withTiles(BurmaldaMenuConfig.active(), player);
        PacketDistributor.sendToPlayer(player, new BurmaldaPayloads.Menu(cfg.toGzip()));
    }

    public static int broadcastMenu(MinecraftServer server) {
        int sent = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendMenu(player);
            sent++;
        }
        return sent;
    }

    /** Редактор меню: конфиг как он хранится (без плиток беты) и галерея картинок. */
    public static void sendMenuSettings(ServerPlayer player) {
        // Sends the stored config as is, without the beta tiles, plus the gallery, so a save from
        // the editor writes no tiles into the file.
        PacketDistributor.sendToPlayer(player, new BurmaldaPayloads.MenuSettings(
                BurmaldaMenuConfig.active().toGzip(), BurmaldaMenuConfig.GALLERY));
    }

    /**
     * The catalog is the same for everyone (progress is server-wide), so it is built once and cut
     * into parts of catalogPartSize. An empty catalog still goes out as one empty part, which
     * clears the client's table.
     */
    private static List<BurmaldaPayloads.Catalog> catalogParts(MinecraftServer server, BurmaldaConfig cfg) {
        // Progress is read from the overworld's FapProgressData, which is why one catalog serves
        // all dimensions and players.
        List<BurmaldaPayloads.CatalogEntry> entries = BurmaldaSpinService.INSTANCE.engine()
                .catalog(server, FapProgressData.get(server.overworld()), cfg);
        // The lower bound of 1 keeps a zero or negative part size from dividing by zero below.
        int size = Math.max(1, cfg.catalogPartSize);
        // Ceiling division: 25 entries with size 10 give (25 + 9) / 10 = 3 parts. Zero entries
        // give 0, which is raised to 1 part.
        int total = Math.max(1, (entries.size() + size - 1) / size);
        List<BurmaldaPayloads.Catalog> parts = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            List<BurmaldaPayloads.CatalogEntry> part = new ArrayList<>(
                    entries.subList(Math.min(entries.size(), i * size), Math.min(entries.size(), (i + 1) * size)));
            // Every part carries the part count, its own index and the full entry count.
            parts.add(new BurmaldaPayloads.Catalog(total, i, entries.size(), part));
        }
        return parts;
    }

    private static void sendCatalog(ServerPlayer player, List<BurmaldaPayloads.Catalog> parts) {
        for (BurmaldaPayloads.Catalog part : parts) {
            PacketDistributor.sendToPlayer(player, part);
        }
    }

    /** Does the inventory slot still hold the item the client saw there? */
    private static boolean slotHolds(ServerPlayer player, int slot, int expectedItemId) {
        // An out-of-range slot, negative or at least the container size, counts as not holding the
        // item.
        if (slot < 0 || slot >= player.getInventory().getContainerSize()) return false;
        ItemStack stack = player.getInventory().getItem(slot);
        // Compares the numeric registry id, so only the item type is checked, not its count or
        // components. An empty slot always fails.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getId(stack.getItem()) == expectedItemId;
    }

    // ── обработчики клиент → сервер ─────────────────────────────────

    private static void handleQuery(BurmaldaPayloads.Query m, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // enqueueWork runs the lambda on the server's main thread, where inventory and state may
        // be touched.
        ctx.enqueueWork(() -> {
            try {
                // A slot that no longer holds the expected item is answered as unpriced.
                double value = slotHolds(player, m.slot(), m.expectedItemId())
                        ? BurmaldaSpinService.INSTANCE.inputValue(player.getServer(), player.getInventory().getItem(m.slot()))
                        : Double.NaN;
                // A NaN value is reported as unpriced with value 0, whether it came from the slot
                // check or from inputValue.
                boolean priced = !Double.isNaN(value);
                BurmaldaStats.Entry stats = BurmaldaStats.get(player.getServer()).get(player.getUUID());
                PacketDistributor.sendToPlayer(player, new BurmaldaPayloads.Value(m.slot(), priced,
                        priced ? (long) value : 0L, stats.spins(), stats.wins(), (long) stats.bestWinValue()));
            } catch (Throwable t) {
                // After an exception no Value reply is sent at all.
                Burmalda.LOGGER.error("[Burmaldrop] запрос цены упал", t);
            }
        });
    }

    private static void handleSpin(BurmaldaPayloads.Spin m, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ctx.enqueueWork(() -> {
            // result is assigned on every path, including the catch, so exactly one Result goes
            // back per request.
            BurmaldaPayloads.Result result;
            try {
                // The spin is refused before BurmaldaSpinService.spin is reached if the slot no
                // longer holds what the client chose.
                if (!slotHolds(player, m.slot(), m.expectedItemId())) {
                    result = error("Предмет в слоте сменился. Выбери его заново.");
                } else {
                    BurmaldaSpinService.SpinResult spin = BurmaldaSpinService.INSTANCE.spin(
                            player.getServer(), player, m.slot(), m.targetItemId());
                    // The pattern switch maps wins and losses onto Result. The default arm covers
                    // any other SpinResult.
                    result = switch (spin) {
                        case BurmaldaSpinService.SpinWin w -> new BurmaldaPayloads.Result(true, w.chance(),
                                w.inValue(), w.outValue(), w.output(), w.targetLabel(), "");
                        case BurmaldaSpinService.SpinLose l -> new BurmaldaPayloads.Result(false, l.chance(),
                                l.inValue(), l.outValue(), ItemStack.EMPTY, l.targetLabel(), "");
                        case BurmaldaSpinService.SpinErrorResult e -> error(e.message());
                        default -> error("Бурмалдроп подавился.");
                    };
                }
            } catch (Throwable t) {
                Burmalda.LOGGER.error("[Burmaldrop] спин упал", t);
                result = error("Бурмалдроп подавился. Смотри лог сервера.");
            }
            // The Result is sent even after an exception, so the client always gets an answer it
            // can reset on.
            PacketDistributor.sendToPlayer(player, result);
        });
    }

    /** A refused spin: only the message is set; the client shows it and resets. */
    private static BurmaldaPayloads.Result error(String message) {
        // All numbers are zero and the stack is empty, so the message field alone distinguishes a
        // refusal from a real loss.
        return new BurmaldaPayloads.Result(false, 0.0D, 0L, 0L, ItemStack.EMPTY, "", message);
    }

    /** Выигрыш — в инвентарь, что не влезло — под ноги. */
    private static void handleClaim(BurmaldaPayloads.Claim m, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ctx.enqueueWork(() -> {
            // A missing or empty reward ends the claim silently, for example after a cancel or a
            // second claim.
            ItemStack reward = BurmaldaSpinService.INSTANCE.claimPendingReward(player.getUUID());
            if (reward == null || reward.isEmpty()) return;
            // Inventory.add shrinks the stack by what fits, so drop receives only the leftover.
            if (!player.getInventory().add(reward)) player.drop(reward, false);
            // Pushes the changed slots to the client right away.
            player.inventoryMenu.broadcastChanges();
        });
    }

    /** Незавершённый спин или незабранный выигрыш отменяется на сервере. */
    private static void handleCancel(BurmaldaPayloads.Cancel m, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ctx.enqueueWork(() -> BurmaldaSpinService.INSTANCE.clearPendingReward(player.getUUID()));
    }

    /** {@code save}: меню из редактора (GZIP JSON) — в файл и в активную копию; только опка 2+. */
    private static void handleMenuAction(BurmaldaPayloads.MenuAction m, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ctx.enqueueWork(() -> {
            // Any action other than save is ignored without a reply.
            if (!"save".equals(m.action())) return;
            // Non-operators are refused before the data is parsed.
            if (!player.hasPermissions(2)) {
                player.sendSystemMessage(Component.literal("§c[Бурмалда] Сохранять меню может только оператор."));
                return;
            }
            try {
                // The steps go parse, write the file, then invalidate. A parse or write failure
                // therefore leaves the active copy unchanged.
                BurmaldaMenuConfig cfg = BurmaldaMenuConfig.fromGzip(m.data());
                cfg.save(BurmaldaMenuConfig.file());
                // The parsed config becomes the active copy directly, without reading the file
                // back.
                BurmaldaMenuConfig.invalidate(cfg);
                player.sendSystemMessage(Component.literal("§6[Бурмалда] §aМеню сохранено: §f" + cfg.pages.size()
                        + "§a страниц, §f" + cfg.buttons.size() + "§a кнопок."));
            } catch (Throwable t) {
                Burmalda.LOGGER.error("[Burmalda] сохранение меню упало", t);
                // The reason shown to the player is the exception message, which also reaches the
                // log with its stack trace.
                player.sendSystemMessage(Component.literal("§c[Бурмалда] Меню не сохранено: " + t.getMessage()));
            }
        });
    }
}
