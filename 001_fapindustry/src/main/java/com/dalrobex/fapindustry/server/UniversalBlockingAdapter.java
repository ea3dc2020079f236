package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.data.FapProgressData;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps this mod's rules in UniversalBlocking: permanent bans with the scenario's ban flags, and
 * the unlock items of every still-locked craft stage with that stage's flags, both widened by
 * {@link VariantItemExpander}. UniversalBlocking is optional, so its API is reached through
 * reflection, as {@link UbGuardIntegration} reaches its companion.
 */
public final class UniversalBlockingAdapter {
    /**
     * Looked up by name at run time, so this mod has no compile-time dependency on UniversalBlocking.
     */
    private static final String RULES_CLASS = "com.universalblocking.api.UniversalBlockingRules";
    /** Every rule set here is filed under this owner, so clearing never touches other mods' rules. */
    private static final String OWNER = FapIndustry.MOD_ID;

    public synchronized SyncResult clearManagedRules(MinecraftServer server) {
        try {
            Class.forName(RULES_CLASS).getMethod("clearRules", String.class).invoke(null, OWNER);
            return new SyncResult(true, "UniversalBlocking rules of " + OWNER + " cleared");
        } catch (ClassNotFoundException absent) {
            return new SyncResult(true, "UniversalBlocking is absent; no rules to clear");
        } catch (ReflectiveOperationException | RuntimeException failure) {
            return new SyncResult(false, reason(failure));
        }
    }

    /**
     * Replaces the managed rules with the ones the scenario and progress call for now. A stage
     * whose key equals {@code exemptKeyOrNull} is treated as unlocked.
     */
    public synchronized SyncResult sync(MinecraftServer server, FapScenario scenario, FapProgressData data,
            String exemptKeyOrNull) {
        try {
            Map<String, String> rules = managedRules(scenario, data, exemptKeyOrNull);
            Class.forName(RULES_CLASS).getMethod("setRules", String.class, Map.class).invoke(null, OWNER, rules);
            return new SyncResult(true, "UniversalBlocking synchronized: " + rules.size() + " item rule(s)");
        } catch (ClassNotFoundException absent) {
            return new SyncResult(true, "UniversalBlocking is absent; item rules were not set");
        } catch (ReflectiveOperationException | RuntimeException failure) {
            return new SyncResult(false, reason(failure));
        }
    }

    /**
     * Item id to flag letters. Like RecipeLockAdapter, only stages from the current CRAFTS stage
     * onward can lock. An item named twice gets the union of its flags.
     */
    private static Map<String, String> managedRules(FapScenario scenario, FapProgressData data, String exemptKeyOrNull) {
        Map<String, String> rules = new LinkedHashMap<>();
        put(rules, scenario.permanentCraftBans(), scenario.banFlagsOrDefault(), "permanent bans");
        List<FapScenario.CraftStage> stages = scenario.craftStages();
        for (int i = Math.max(0, data.stageIndex(CollectorFunction.CRAFTS)); i < stages.size(); i++) {
            FapScenario.CraftStage stage = stages.get(i);
            if (!data.isCraftUnlocked(stage.key()) && !stage.key().equals(exemptKeyOrNull)) {
                put(rules, stage.unlockItems(), stage.flagsOrDefault(), stage.key());
            }
        }
        return rules;
    }

    private static void put(Map<String, String> rules, List<String> items, String flags, String label) {
        Set<String> ids = new LinkedHashSet<>(items);
        Set<String> expanded = VariantItemExpander.expandSet(ids);
        if (expanded.size() > ids.size()) {
            for (String line : VariantItemExpander.expansionsSummary(ids)) {
                FapIndustry.LOGGER.info("[FAP][Variants] universal-blocking {}: {}", label, line);
            }
        }
        for (String id : expanded) {
            rules.merge(id, flags, (old, added) -> FapScenario.normalizeFlags(old + " " + added));
        }
    }

    private static String reason(Exception failure) {
        Throwable cause = failure instanceof InvocationTargetException target && target.getCause() != null
                ? target.getCause() : failure;
        return cause.getClass().getSimpleName() + ": " + cause.getMessage();
    }

    public record SyncResult(boolean success, String message) {
    }
}
