/*
 * Mod entry point: the constructor registers configuration, blocks, items, block entities, menus,
 * network setup and game-bus handlers. Scenario control is a set of synchronized static operations
 * that share two volatile fields, scenarioActive and inactiveReason, which other code reads
 * through the getters. Activation takes the loaded scenario, drops incomplete draft stages, binds
 * saved progress to the scenario id, clears managed UniversalBlocking rules and then syncs recipe
 * locks. Any failed step goes through deactivate, which records the reason and logs an error.
 * Server start runs reload-and-activate, and each login pushes the current fog settings to that
 * player.
 */
package com.dalrobex.fapindustry;

import com.dalrobex.fapindustry.client.fog.BorderFogConfig;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.config.ScenarioManager;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.data.FapRuntimeSettings;
import com.dalrobex.fapindustry.network.FapNetworking;
import com.dalrobex.fapindustry.network.FogControlPayload;
import com.dalrobex.fapindustry.network.FogTuningPayload;
import com.dalrobex.fapindustry.registry.ModBlockEntities;
import com.dalrobex.fapindustry.registry.ModBlocks;
import com.dalrobex.fapindustry.registry.ModMenus;
import com.dalrobex.fapindustry.server.BorderFogEffects;
import com.dalrobex.fapindustry.server.FapIndustryCommands;
import com.dalrobex.fapindustry.server.LegacyAnvilCleanup;
import com.dalrobex.fapindustry.server.LegacyCollectorDisplayCleanup;
import com.dalrobex.fapindustry.server.RecipeLockAdapter;
import com.dalrobex.fapindustry.server.UnbreakableBlockProtection;
import com.dalrobex.fapindustry.server.UniversalBlockingAdapter;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod(FapIndustry.MOD_ID)
public final class FapIndustry {
    public static final String MOD_ID = "fapindustry";
    public static final String VERSION = "2.2.6";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Process-wide holder of the loaded scenario, read and replaced by the activation methods
     * below.
     */
    public static final ScenarioManager SCENARIOS = new ScenarioManager();
    public static final UniversalBlockingAdapter UNIVERSAL_BLOCKING = new UniversalBlockingAdapter();
    public static final RecipeLockAdapter RECIPE_LOCKS = new RecipeLockAdapter();
    /**
     * Volatile so that readers on other threads see the latest outcome. Writes happen only inside
     * the synchronized methods, directly or through deactivate.
     */
    private static volatile boolean scenarioActive;
    /**
     * Empty after a successful activation; otherwise holds the most recent deactivation or clear
     * message.
     */
    private static volatile String inactiveReason = "Scenario has not been loaded yet.";

    /**
     * The mod bus receives the deferred registers, and NeoForge.EVENT_BUS receives the runtime
     * handlers.
     */
    public FapIndustry(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("FAP Industry build marker: v2.6.0 (РУЛЕТКА ПЕРЕДЕЛАНА: круглый циферблат, сектор шанса заливается СНИЗУ ВВЕРХ симметрично и линейно шансу, стрелка раскручивается и останавливается по вердикту сервера — в сектор зачёт, мимо файл; текст результата верхний слой сохранён; меню /burmalda: ФИКС зависшего перехода ST_TO_PAGE (кнопки не работали), навигационный ряд стрелки+вкладки+В МЕНЮ на своих местах, адаптивная разметка под GUI x4 480x270, фон полупрозрачный как у бурмалдропа; BurmaldaConfig: элитры всегда в blacklist апгрейдера; UniversalBlockingAdapter: permanent_craft_bans теперь полные UB-правила D U I P B A C — элитры удалены из мира полн)");
        BorderFogConfig.register(modContainer);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        // Network registration is deferred to the mod-bus event handled by
        // FapNetworking::register.
        modEventBus.addListener(FapNetworking::register);
        // The fog wall has its own entrypoint (see FapFogEntry).
        new FapFogEntry(modEventBus);
        // Registers this instance so that onServerStarted and onPlayerLoggedIn receive game
        // events.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new FapIndustryCommands());
        // Cleanup of legacy Collector blocks.
        NeoForge.EVENT_BUS.register(new LegacyCollectorDisplayCleanup());
        // Cleanup of legacy anvil leftovers.
        NeoForge.EVENT_BUS.register(new LegacyAnvilCleanup());
        NeoForge.EVENT_BUS.register(new BorderFogEffects());
        // Keeps protected blocks immune to normal harvesting.
        NeoForge.EVENT_BUS.register(new UnbreakableBlockProtection());
    }

    public static boolean isScenarioActive() {
        return scenarioActive;
    }

    public static String inactiveReason() {
        return inactiveReason;
    }

    /**
     * Activation runs only after a successful reload. A reload exception becomes a failed result,
     * and a null exception message shows up as "null" in the reason.
     */
    public static synchronized ActivationResult reloadAndActivate(MinecraftServer server) {
        try {
            SCENARIOS.reload();
            return activateLoadedScenario(server);
        } catch (Exception exception) {
            return deactivate("Scenario reload failed: " + exception.getMessage());
        }
    }

    /**
     * Applies the scenario exactly as currently loaded in memory, skipping
     * incomplete draft stages.
     */
    public static synchronized ActivationResult activateLoadedScenario(MinecraftServer server) {
        // The loaded scenario supplies the skipped-stage counts and the scenario id; the stripped
        // copy is used for the emptiness check and the recipe sync.
        FapScenario loaded = SCENARIOS.scenario();
        FapScenario scenario = ScenarioManager.stripIncompleteDraftStages(loaded);
        // For example, 5 loaded border stages with 3 complete ones give 2 skipped border stages.
        int incompleteBorders = loaded.borderStages().size() - scenario.borderStages().size();
        int incompleteCraftStages = loaded.craftStages().size() - scenario.craftStages().size();
        if (incompleteBorders > 0 || incompleteCraftStages > 0) {
            LOGGER.warn("FAP Industry scenario '{}': {} border and {} craft stage(s) are incomplete GUI drafts and were skipped for activation (finish them in /fapindustry and reload).",
                    loaded.scenarioId(), incompleteBorders, incompleteCraftStages);
        }
        // At least one complete border stage, craft stage or permanent ban is required; otherwise
        // nothing below runs and recipes stay as they are.
        if (scenario.borderStages().isEmpty() && scenario.craftStages().isEmpty() && scenario.permanentCraftBans().isEmpty()) {
            return deactivate("Scenario has no fully configured stages or permanent craft bans; collectors remain inactive and recipes were not changed.");
        }
        FapProgressData progress = FapProgressData.get(server.overworld());
        // A false result means saved progress belongs to another scenario id. Activation is
        // refused so that progress from two scenarios is never mixed; the message points to the
        // reset command.
        if (!progress.bindScenario(loaded.scenarioId())) {
            return deactivate("Saved progression belongs to scenario '" + progress.scenarioId()
                    + "'. Run /fapindustry reset confirm before applying '" + loaded.scenarioId() + "'.");
        }
        // Managed rules are cleared before recipes are synced, and if clearing fails the recipes
        // are left untouched.
        UniversalBlockingAdapter.SyncResult rules = UNIVERSAL_BLOCKING.clearManagedRules(server);
        if (!rules.success()) return deactivate("Previous UniversalBlocking rules were not cleared: " + rules.message());
        RecipeLockAdapter.SyncResult recipes = RECIPE_LOCKS.sync(server, scenario, progress);
        if (!recipes.success()) return deactivate("Recipes were not synchronized: " + recipes.message());
        // The active state is set only after every step has succeeded.
        scenarioActive = true;
        inactiveReason = "";
        return new ActivationResult(true, recipes.message());
    }

    public static synchronized ActivationResult resetAndActivate(MinecraftServer server) {
        FapProgressData progress = FapProgressData.get(server.overworld());
        // All saved progression is wiped first, so the following activation starts from empty
        // progress.
        progress.resetAll();
        return activateLoadedScenario(server);
    }

    public static synchronized ActivationResult clearScenarios(MinecraftServer server) {
        // Clearing also resets saved progression so the next configuration starts clean.
        FapProgressData progress = FapProgressData.get(server.overworld());
        // This reset sits outside the try block, so it stays in effect even if the clearing steps
        // below fail.
        progress.resetAll();
        try {
            SCENARIOS.clear();
            UniversalBlockingAdapter.SyncResult rules = UNIVERSAL_BLOCKING.clearManagedRules(server);
            if (!rules.success()) return deactivate("Scenarios were cleared, but UniversalBlocking cleanup failed: " + rules.message());
            RecipeLockAdapter.SyncResult recipes = RECIPE_LOCKS.clear(server);
            if (!recipes.success()) return deactivate("Scenarios were cleared, but recipes were not restored: " + recipes.message());
            // A successful clear returns success but still leaves collectors inactive.
            scenarioActive = false;
            inactiveReason = "All stages and saved progression were cleared.";
            LOGGER.info("FAP Industry scenarios and progression were cleared by command.");
            return new ActivationResult(true, inactiveReason);
        } catch (Exception exception) {
            return deactivate("Scenario clear failed: " + exception.getMessage());
        }
    }

    /**
     * Always returns a failed result, which callers pass straight back to their own caller.
     */
    private static ActivationResult deactivate(String reason) {
        scenarioActive = false;
        inactiveReason = reason;
        LOGGER.error("FAP Industry collectors are inactive: {}", reason);
        return new ActivationResult(false, reason);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Failures are already logged by deactivate, so only success is logged here.
        ActivationResult result = reloadAndActivate(event.getServer());
        if (result.success()) LOGGER.info("FAP Industry started: {}", result.message());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer can be the target of the fog payloads.
        if (event.getEntity() instanceof ServerPlayer player) {
            try {
                // Fog settings come from data stored on the overworld and are sent as two separate
                // payloads.
                FapRuntimeSettings settings = FapRuntimeSettings.get(player.getServer().overworld());
                PacketDistributor.sendToPlayer(player, new FogControlPayload(settings.fogEnabled()));
                PacketDistributor.sendToPlayer(player, new FogTuningPayload(settings.fogHeightUp()));
            } catch (Throwable exception) {
                // A sync failure is logged as a warning and does not interrupt the login.
                LOGGER.warn("FAP Industry failed to sync fog state on login: {}", exception.toString());
            }
        }
    }

    /**
     * On success the message is the recipe-sync or clear message; on failure it is the
     * deactivation reason.
     */
    public record ActivationResult(boolean success, String message) {}
}
