/*
 * Registers the operator-only /fapindustry command tree and implements each branch as a private
 * handler that reads or changes the settings and progress data fetched from the overworld.
 * Brigadier routes each literal path to its handler. Each handler returns 1 on success, or 0 after
 * sending a failure message; the display reload instead returns its panel count. The two fog
 * handlers store the new value first, then push a payload to every online player so connected
 * clients follow it. Stage completion and skipping first need an active scenario, and they advance
 * the stored stage index only after their checks pass.
 */
package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.data.FapRuntimeSettings;
import com.dalrobex.fapindustry.menu.FapConfigMenu;
import com.dalrobex.fapindustry.network.FogControlPayload;
import com.dalrobex.fapindustry.network.FogTuningPayload;
import com.dalrobex.fapindustry.service.CollectorDisplayService;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FapIndustryCommands {

    @SubscribeEvent
    public void register(RegisterCommandsEvent event) {
        // The permission check sits on the root, and every subcommand is reached only through the
        // root, so the whole tree needs permission level 2. Typing just /fapindustry opens the
        // configuration panel.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("fapindustry")
                .requires(source -> source.hasPermission(2))
                .executes(context -> openMenu(context.getSource()));

        root.then(Commands.literal("reload").executes(context -> reload(context.getSource())));
        root.then(Commands.literal("status").executes(context -> status(context.getSource())));
        // Full path is /fapindustry display reload; only the inner literal executes, so bare
        // "display" is an incomplete command.
        root.then(Commands.literal("display").then(Commands.literal("reload").executes(context -> reloadDisplays(context.getSource()))));
        // Builds /fapindustry stage border name <number> <name> and the matching craft path, both
        // through stageNameBranch.
        root.then(Commands.literal("stage")
                .then(stageNameBranch("border", CollectorFunction.BORDER))
                .then(stageNameBranch("craft", CollectorFunction.CRAFTS)));
        // Bare "unbreak" marks the held stack, and "unbreak off" removes the mark, both through
        // the same handler with the flag flipped.
        root.then(Commands.literal("unbreak")
                .executes(context -> setHeldBlockUnbreakable(context.getSource(), true))
                .then(Commands.literal("off")
                        .executes(context -> setHeldBlockUnbreakable(context.getSource(), false))));
        // Brigadier matches literals by their position in the path, so these root-level on/off do
        // not clash with the on/off under fog, border and craft.
        root.then(Commands.literal("on").executes(context -> setGlobal(context.getSource(), true)));
        root.then(Commands.literal("off").executes(context -> setGlobal(context.getSource(), false)));
        // Fog on/off only toggles the stored flag and syncs it; the height branch is separate and
        // keeps its own value.
        root.then(Commands.literal("fog")
                .then(Commands.literal("on").executes(context -> setFog(context.getSource(), true)))
                .then(Commands.literal("off").executes(context -> setFog(context.getSource(), false)))
                // Высота тумана над игроком, рассылается всем игрокам через FogTuningPayload.
                //   /fapindustry fog height        — показать текущую высоту тумана над игроком.
                //   /fapindustry fog height <16..512> — задать высоту (блоков над головой игрока).
                .then(Commands.literal("height")
                        .executes(context -> showFogHeight(context.getSource()))
                        .then(Commands.argument("blocks", IntegerArgumentType.integer(16, 512))
                                .executes(context -> setFogHeight(context.getSource(), IntegerArgumentType.getInteger(context, "blocks"))))));
        // Border and craft switches both go to setType, which picks the setting to change from the
        // CollectorFunction passed.
        root.then(Commands.literal("border")
                .then(Commands.literal("on").executes(context -> setType(context.getSource(), CollectorFunction.BORDER, true)))
                .then(Commands.literal("off").executes(context -> setType(context.getSource(), CollectorFunction.BORDER, false))));
        root.then(Commands.literal("craft")
                .then(Commands.literal("on").executes(context -> setType(context.getSource(), CollectorFunction.CRAFTS, true)))
                .then(Commands.literal("off").executes(context -> setType(context.getSource(), CollectorFunction.CRAFTS, false))));
        root.then(Commands.literal("skip")
                .then(Commands.literal("border").executes(context -> skip(context.getSource(), CollectorFunction.BORDER)))
                .then(Commands.literal("craft").executes(context -> skip(context.getSource(), CollectorFunction.CRAFTS))));
        // Singular and plural spellings are aliases that run the same handler with the same type.
        root.then(Commands.literal("complete")
                .then(Commands.literal("borders").executes(context -> complete(context.getSource(), CollectorFunction.BORDER)))
                .then(Commands.literal("border").executes(context -> complete(context.getSource(), CollectorFunction.BORDER)))
                .then(Commands.literal("crafts").executes(context -> complete(context.getSource(), CollectorFunction.CRAFTS)))
                .then(Commands.literal("craft").executes(context -> complete(context.getSource(), CollectorFunction.CRAFTS))));
        // Reset and full reset have no executes on their first literal, so they run only when
        // "confirm" is also typed.
        root.then(Commands.literal("reset").then(Commands.literal("confirm").executes(context -> reset(context.getSource()))));
        root.then(Commands.literal("fullreset").then(Commands.literal("confirm").executes(context -> fullReset(context.getSource()))));
        // Without "confirm", clear only prints a warning; the destructive action needs the extra
        // literal.
        root.then(Commands.literal("clear")
                .executes(context -> clearHint(context.getSource()))
                .then(Commands.literal("confirm").executes(context -> clearScenarios(context.getSource()))));
        event.getDispatcher().register(root);
    }

    /**
     * Saves the flag in the overworld runtime settings, then sends a FogControlPayload to each
     * player online at that moment.
     */
    private int setFog(CommandSourceStack source, boolean enabled) {
        MinecraftServer server = source.getServer();
        FapRuntimeSettings settings = FapRuntimeSettings.get(server.overworld());
        settings.setFogEnabled(enabled);
        // Counts the packets sent, which equals the online player count, for the log line only.
        int synced = 0;
        FogControlPayload payload = new FogControlPayload(enabled);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, payload);
            synced++;
        }
        FapIndustry.LOGGER.info("FAP Industry border fog toggled via command: {} (visual + effects, synced to {} player(s))",
                enabled, synced);
        source.sendSuccess(() -> Component.literal("[FAP Industry] Туман границы "
                + (enabled ? "включён: визуал и эффекты активны." : "отключён: визуал скрыт, эффекты не накладываются. Верни: /fapindustry fog on")), true);
        return 1;
    }

    /**
     * Read-only: reports the stored height without changing or syncing anything.
     */
    private int showFogHeight(CommandSourceStack source) {
        int height = FapRuntimeSettings.get(source.getServer().overworld()).fogHeightUp();
        source.sendSuccess(() -> Component.literal("[FAP Industry] Высота тумана границы: " + height
                + " блоков над игроком. Изменить: /fapindustry fog height <16..512>"), false);
        return 1;
    }

    /**
     * The argument type limits blocks to 16..512, so input outside that range is rejected by the
     * parser before this method runs.
     */
    private int setFogHeight(CommandSourceStack source, int blocks) {
        MinecraftServer server = source.getServer();
        FapRuntimeSettings settings = FapRuntimeSettings.get(server.overworld());
        settings.setFogHeightUp(blocks);
        int synced = 0;
        // The payload is built from the value read back from settings rather than from blocks, so
        // clients get whatever the setting actually kept.
        FogTuningPayload payload = new FogTuningPayload(settings.fogHeightUp());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, payload);
            synced++;
        }
        // synced changes inside the loop, so it is copied into effectively final locals that the
        // sendSuccess lambda can capture.
        int syncedCount = synced;
        int height = settings.fogHeightUp();
        FapIndustry.LOGGER.info("FAP Industry fog height set via command: {} blocks above player (synced to {} player(s))", height, syncedCount);
        source.sendSuccess(() -> Component.literal("[FAP Industry] Высота тумана границы: " + height
                + " блоков над игроком. Применена всем игрокам (" + syncedCount + "), сохранена в мире."), true);
        return 1;
    }

    /**
     * Builds "<typeName> name <number> <name>". The number must be at least 1, with no upper bound
     * here. greedyString takes the rest of the input, spaces included, so it has to be the last
     * argument.
     */
    private LiteralArgumentBuilder<CommandSourceStack> stageNameBranch(String typeName, CollectorFunction type) {
        return Commands.literal(typeName)
                .then(Commands.literal("name")
                        .then(Commands.argument("number", IntegerArgumentType.integer(1))
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(context -> renameStage(context.getSource(), type,
                                                IntegerArgumentType.getInteger(context, "number"),
                                                StringArgumentType.getString(context, "name"))))));
    }

    /**
     * Only a ServerPlayer can open the menu; the console or a command block gets a failure and 0.
     */
    private int openMenu(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("[FAP Industry] Панель можно открыть только из игры."));
            return 0;
        }
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new FapConfigMenu(containerId, inventory, true),
                Component.literal("FAP Industry — Настройка")
        ));
        return 1;
    }

    /**
     * Needs a player holding a non-empty BlockItem in the main hand; anything else fails with 0
     * before the stack is touched.
     */
    private int setHeldBlockUnbreakable(CommandSourceStack source, boolean unbreakable) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("[FAP Industry] Эту команду нужно выполнять игроком с блоком в основной руке."));
            return 0;
        }
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem)) {
            source.sendFailure(Component.literal("[FAP Industry] Возьми в основную руку предмет-блок, который нужно пометить."));
            return 0;
        }
        // Marks the whole stack in the hand, whatever its count, not a single item.
        UnbreakableItemMarker.setMarked(stack, unbreakable);
        // setChanged plus broadcastChanges push the changed stack to the client, so the open
        // inventory shows the new state right away.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        // The registry id is used only to name the item in the reply.
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (unbreakable) {
            source.sendSuccess(() -> Component.literal("[FAP Industry] Помечен весь текущий stack " + itemId
                    + " (" + stack.getCount() + " шт.). Поставленные из него блоки будут неразрушаемыми."), false);
        } else {
            source.sendSuccess(() -> Component.literal("[FAP Industry] С текущего stack " + itemId
                    + " снята метка неразрушаемости."), false);
        }
        return 1;
    }

    /**
     * Delegates the reload and activation; the command fails with the returned message when
     * activation does not succeed.
     */
    private int reload(CommandSourceStack source) {
        FapIndustry.ActivationResult result = FapIndustry.reloadAndActivate(source.getServer());
        if (!result.success()) {
            source.sendFailure(Component.literal("[FAP Industry] Сценарий не активирован: " + result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("[FAP Industry] Сценарий применён без сброса прогресса; UniversalBlocking синхронизирован."), true);
        return 1;
    }

    /**
     * Returns the number of panels queued, or 1 when none were, so the command still counts as a
     * success. For example, 0 panels gives 1 and 5 panels gives 5.
     */
    private int reloadDisplays(CommandSourceStack source) {
        int changed = CollectorDisplayService.reloadLoadedPanels(source.getServer());
        source.sendSuccess(() -> Component.literal("[FAP Industry] Перезагрузка отображения запрошена для " + changed
                + " загруженных сборщиков. Новые панели появятся на следующем тике."), false);
        return changed > 0 ? changed : 1;
    }

    /**
     * The draft rename comes first, then reload and activation, then a panel refresh. The panels
     * are refreshed whatever the activation result, so a failed activation still leaves the new
     * name saved. An exception thrown by any of these steps is caught and its message is reported,
     * with 0 returned.
     */
    private int renameStage(
            CommandSourceStack source,
            CollectorFunction type,
            int number,
            String name
    ) {
        try {
            FapIndustry.SCENARIOS.renameDraftStage(type, number, name);
            FapIndustry.ActivationResult result = FapIndustry.reloadAndActivate(source.getServer());
            CollectorDisplayService.reloadLoadedPanels(source.getServer());
            String scope = type == CollectorFunction.BORDER ? "границы" : "крафтов";
            // Builds the name shown in the reply: "default" in any case, or "-", shows as the
            // numbered label. For example, stage 3 named "DEFAULT" shows "Этап 3", and "  Mine  "
            // shows "Mine".
            String displayName = name.equalsIgnoreCase("default") || name.equals("-")
                    ? "Этап " + number
                    : name.trim();
            if (!result.success()) {
                source.sendFailure(Component.literal("[FAP Industry] Название этапа "
                        + scope + " сохранено: «" + displayName + "», но сценарий пока не активен: "
                        + result.message()));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("[FAP Industry] Этап "
                    + scope + " №" + number + " назван: «" + displayName + "»."), true);
            return 1;
        } catch (Exception exception) {
            source.sendFailure(Component.literal("[FAP Industry] Не удалось назвать этап: "
                    + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Only flips the global switch; stage indexes and deposits in progress data are left as they
     * are.
     */
    private int setGlobal(CommandSourceStack source, boolean enabled) {
        FapRuntimeSettings.get(source.getServer().overworld()).setEnabled(enabled);
        source.sendSuccess(() -> Component.literal("[FAP Industry] Вся механика "
                + (enabled ? "включена" : "выключена") + ". Прогресс сохранён."), true);
        return 1;
    }

    /**
     * Any type other than BORDER sets the craft switch.
     */
    private int setType(CommandSourceStack source, CollectorFunction type, boolean enabled) {
        FapRuntimeSettings settings = FapRuntimeSettings.get(source.getServer().overworld());
        if (type == CollectorFunction.BORDER) settings.setBorderEnabled(enabled);
        else settings.setCraftEnabled(enabled);
        String label = type == CollectorFunction.BORDER ? "Расширитель границы" : "Приёмник крафтов";
        source.sendSuccess(() -> Component.literal("[FAP Industry] " + label + " "
                + (enabled ? "включён" : "выключен") + ". Прогресс сохранён."), true);
        return 1;
    }

    /**
     * Completes the current stage of the given type. The border path grows the world border, and
     * the craft path syncs recipe locks and unlocks the stage key. Both paths then advance the
     * stage index.
     */
    private int complete(CommandSourceStack source, CollectorFunction type) {
        if (!FapIndustry.isScenarioActive()) {
            source.sendFailure(Component.literal("[FAP Industry] Нельзя завершить этап: " + FapIndustry.inactiveReason()));
            return 0;
        }
        FapProgressData data = FapProgressData.get(source.getServer().overworld());
        FapScenario scenario = FapIndustry.SCENARIOS.scenario();
        ServerLevel overworld = source.getServer().overworld();
        if (type == CollectorFunction.BORDER) {
            // The index is zero-based and points at the next unfinished stage, so an index equal
            // to the list size means every stage is done.
            int index = data.stageIndex(type);
            if (index >= scenario.borderStages().size()) {
                source.sendFailure(Component.literal("[FAP Industry] Этапов границ больше нет."));
                return 0;
            }
            FapScenario.BorderStage stage = scenario.borderStages().get(index);
            // While an earlier growth is still running, this stage adds to the size it is heading
            // for (the lerp target is the size itself when the border is idle).
            double current = overworld.getWorldBorder().getLerpTarget();
            // For example, an idle border of 100 with addBlocks 50 gives 150. The min keeps the
            // result at or below WorldBorder.MAX_SIZE.
            double expected = Math.min(WorldBorder.MAX_SIZE, current + stage.addBlocks());
            // The new lerp starts from the size shown now, so a running growth carries on into it.
            // The product is a long, so large stage durations cannot overflow int. For example, 30
            // seconds becomes 30000 ms.
            overworld.getWorldBorder().lerpSizeBetween(overworld.getWorldBorder().getSize(), expected, stage.seconds() * 1000L);
            // The stage is recorded as complete only after the border growth has been started.
            data.completeStage(type);
            source.sendSuccess(() -> Component.literal("[FAP Industry] Этап границ " + (index + 1)
                    + " завершён: граница расширяется до " + expected + " блоков."), true);
            return 1;
        }
        // Craft path, same bounds rule as the border path.
        int index = data.stageIndex(type);
        if (index >= scenario.craftStages().size()) {
            source.sendFailure(Component.literal("[FAP Industry] Этапов крафтов больше нет."));
            return 0;
        }
        FapScenario.CraftStage stage = scenario.craftStages().get(index);
        // Recipe locks are synced for this stage key before anything is recorded. On failure
        // neither unlockCraft nor completeStage runs, so the index stays put and the command can
        // be retried.
        RecipeLockAdapter.SyncResult result = FapIndustry.RECIPE_LOCKS.sync(source.getServer(), scenario, data, stage.key());
        if (!result.success()) {
            source.sendFailure(Component.literal("[FAP Industry] Не удалось завершить этап крафтов: " + result.message()));
            return 0;
        }
        data.unlockCraft(stage.key());
        data.completeStage(type);
        source.sendSuccess(() -> Component.literal("[FAP Industry] Этап исследования " + stage.key()
                + " завершён: предметы разблокированы."), true);
        return 1;
    }

    /**
     * Like complete, but the border branch never changes the world border; the craft branch still
     * syncs and unlocks its stage key.
     */
    private int skip(CommandSourceStack source, CollectorFunction type) {
        if (!FapIndustry.isScenarioActive()) {
            source.sendFailure(Component.literal("[FAP Industry] Нельзя пропустить этап: " + FapIndustry.inactiveReason()));
            return 0;
        }
        FapProgressData data = FapProgressData.get(source.getServer().overworld());
        FapScenario scenario = FapIndustry.SCENARIOS.scenario();
        if (type == CollectorFunction.BORDER) {
            int index = data.stageIndex(type);
            if (index >= scenario.borderStages().size()) {
                source.sendFailure(Component.literal("[FAP Industry] Этапов границы больше нет."));
                return 0;
            }
            // Only the stage index moves forward; the border keeps its current size and any growth
            // already running.
            data.completeStage(type);
            source.sendSuccess(() -> Component.literal("[FAP Industry] Этап границы " + (index + 1)
                    + " пропущен без изменения World Border."), true);
            return 1;
        }
        int index = data.stageIndex(type);
        if (index >= scenario.craftStages().size()) {
            source.sendFailure(Component.literal("[FAP Industry] Этапов крафтов больше нет."));
            return 0;
        }
        // Same sync-then-record order as in complete, so a failed sync leaves the craft stage
        // unfinished.
        FapScenario.CraftStage stage = scenario.craftStages().get(index);
        RecipeLockAdapter.SyncResult result = FapIndustry.RECIPE_LOCKS.sync(source.getServer(), scenario, data, stage.key());
        if (!result.success()) {
            source.sendFailure(Component.literal("[FAP Industry] Не удалось пропустить этап крафтов: " + result.message()));
            return 0;
        }
        data.unlockCraft(stage.key());
        data.completeStage(type);
        source.sendSuccess(() -> Component.literal("[FAP Industry] Этап крафтов " + stage.key()
                + " пропущен и разблокирован."), true);
        return 1;
    }

    /**
     * Read-only summary of scenario state, switches, stage positions, deposits and live border and
     * fog values.
     */
    private int status(CommandSourceStack source) {
        FapProgressData data = FapProgressData.get(source.getServer().overworld());
        FapRuntimeSettings settings = FapRuntimeSettings.get(source.getServer().overworld());
        String active = FapIndustry.isScenarioActive() ? "active" : "INACTIVE: " + FapIndustry.inactiveReason();
        // Текущий размер границы мира, цель lerp и оставшееся время анимации.
        WorldBorder worldBorder = source.getServer().overworld().getWorldBorder();
        // Math.max keeps the reported remaining time from going below 0 ms. trim drops ".0" so
        // whole sizes read as integers.
        String borderDiag = " WorldBorder=" + trim(worldBorder.getSize()) + "→" + trim(worldBorder.getLerpTarget())
                + ", remaining=" + Math.max(0L, worldBorder.getLerpRemainingTime()) + "ms; fog="
                + (settings.fogEnabled() ? "on" : "OFF") + " (height=" + settings.fogHeightUp() + ");";
        source.sendSuccess(() -> Component.literal("[FAP Industry] " + active
                + "; scenario=" + (data.scenarioId().isEmpty() ? "unbound" : data.scenarioId())
                + "; switches: global=" + settings.enabled()
                + ", border=" + settings.borderEnabled()
                + ", craft=" + settings.craftEnabled()
                + "; Border: stage " + (data.stageIndex(CollectorFunction.BORDER) + 1)
                + " (" + data.deposited(CollectorFunction.BORDER) + " deposited)"
                + "; Crafts: stage " + (data.stageIndex(CollectorFunction.CRAFTS) + 1)
                + " (" + data.deposited(CollectorFunction.CRAFTS) + " deposited);" + borderDiag), false);
        return 1;
    }

    // Компактное форматирование double для строки статуса (целые без ".0").
    private static String trim(double value) {
        // rint equals the value only for whole numbers. For example, 150.0 prints "150" and 150.5
        // prints "150.5".
        return Math.rint(value) == value ? Integer.toString((int) value) : Double.toString(value);
    }

    /**
     * Only warns about what clear confirm removes, and returns 0, so the bare command counts as
     * unsuccessful.
     */
    private int clearHint(CommandSourceStack source) {
        source.sendFailure(Component.literal("[FAP Industry] Это удалит ВСЕ этапы из сценария, глобальный прогресс "
                + "и FAP-правила UniversalBlocking. Подтверди: /fapindustry clear confirm"));
        return 0;
    }

    /**
     * The clearing itself is delegated; success means the scenario stages and global progress are
     * gone until a new scenario is loaded.
     */
    private int clearScenarios(CommandSourceStack source) {
        FapIndustry.ActivationResult result = FapIndustry.clearScenarios(source.getServer());
        if (!result.success()) {
            source.sendFailure(Component.literal("[FAP Industry] Очистка не завершена: " + result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("[FAP Industry] Все этапы сценария и глобальный прогресс очищены. "
                + "Сборщики отключены до нового сценария и /fapindustry reload."), true);
        return 1;
    }

    /**
     * Calls the same clearScenarios as clear confirm, then refreshes loaded panels before the
     * result is checked, so panels reload whether or not clearing succeeded.
     */
    private int fullReset(CommandSourceStack source) {
        FapIndustry.ActivationResult result = FapIndustry.clearScenarios(source.getServer());
        CollectorDisplayService.reloadLoadedPanels(source.getServer());
        if (!result.success()) {
            source.sendFailure(Component.literal("[FAP Industry] Полный сброс не завершён: " + result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("[FAP Industry] ПОЛНЫЙ СБРОС: удалены все этапы, предметы требований, "
                + "разблокировки и глобальный прогресс. Создай новые этапы в /fapindustry."), true);
        return 1;
    }

    /**
     * Delegates reset plus activation. The failure message reports the reset as done and only the
     * activation as pending.
     */
    private int reset(CommandSourceStack source) {
        FapIndustry.ActivationResult result = FapIndustry.resetAndActivate(source.getServer());
        if (!result.success()) {
            source.sendFailure(Component.literal("[FAP Industry] Прогресс сброшен, но сценарий пока не активирован: "
                    + result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("[FAP Industry] Глобальная прогрессия и крафтовые гейты сброшены. "
                + "Размер World Border намеренно не уменьшается."), true);
        return 1;
    }
}
