package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.data.FapProgressData;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/**
 * Bridge from the FAPIndustry craft model to UBCreateGuard's production-guard API. UBCreateGuard is an
 * optional companion mod, so its API is reached through reflection.
 */
public final class UbGuardIntegration {
    /**
     * Looked up by name at run time, so this mod has no compile-time dependency on the companion.
     */
    private static final String RULES_CLASS = "com.example.ubcreateguard.api.ExternalGuardRules";

    /** {@code false} once the companion class was found missing - stop trying. */
    private static boolean available = true;

    private UbGuardIntegration() {
    }

    /** Pushes the locked set to UB-Guard's production and storage overrides. */
    public static void sync(MinecraftServer server, FapScenario scenario, FapProgressData data,
            String currentCampaignStageExemption) {
        // Once the class is found missing, sync and clear return at once for the rest of the
        // process, because the flag is never reset.
        if (!available) {
            return;
        }
        try {
            // Computed before the class lookup, so variant log lines appear even on the call that
            // finds the companion missing.
            Set<String> ids = lockedItemIds(scenario, data, currentCampaignStageExemption);
            Class<?> rules = Class.forName(RULES_CLASS);
            Method guard = rules.getMethod("setProductionOverrides", Collection.class, String.class);
            Method storage = rules.getMethod("setStorageOverrides", Collection.class, String.class);
            // Static methods, hence the null receiver. The same owner string goes to both setters
            // and to clearAll. If the production call throws, storage overrides are not updated.
            guard.invoke(null, ids, "fapindustry");
            storage.invoke(null, ids, "fapindustry");
            FapIndustry.LOGGER.info("UB-Guard integration synced: {} locked item(s)", ids.size());
        } catch (ClassNotFoundException missingCompanion) {
            available = false;
            FapIndustry.LOGGER.info("UBCreateGuard companion is absent; Create-machine production stays unguarded.");
        } catch (ReflectiveOperationException failure) {
            FapIndustry.LOGGER.warn("UB-Guard integration failed: {}", failure.getMessage());
        }
    }

    public static void clear() {
        if (!available) {
            return;
        }
        try {
            Class<?> rules = Class.forName(RULES_CLASS);
            rules.getMethod("clearAll", String.class).invoke(null, "fapindustry");
        } catch (ClassNotFoundException missingCompanion) {
            available = false;
        } catch (ReflectiveOperationException failure) {
            FapIndustry.LOGGER.warn("UB-Guard clear failed: {}", failure.getMessage());
        }
    }

    /**
     * Permanent bans plus every craft stage that is neither unlocked nor exempted, expanded with
     * variant-family siblings.
     */
    public static Set<String> lockedItemIds(FapScenario scenario, FapProgressData data,
            String currentCampaignStageExemption) {
        Set<String> ids = new LinkedHashSet<>();
        ids.addAll(scenario.permanentCraftBans());
        for (FapScenario.CraftStage stage : scenario.craftStages()) {
            boolean unlocked = data.isCraftUnlocked(stage.key());
            // The exempted stage is treated as unlocked.
            boolean currentCampaignStage = stage.key().equals(currentCampaignStageExemption);
            if (unlocked || currentCampaignStage) {
                continue;
            }
            ids.addAll(stage.unlockItems());
        }
        Set<String> expanded = VariantItemExpander.expandSet(ids);
        if (expanded.size() > ids.size()) {
            for (String line : VariantItemExpander.expansionsSummary(ids)) {
                FapIndustry.LOGGER.info("[FAP][Variants] ub-guard: {}", line);
            }
        }
        return expanded;
    }
}
