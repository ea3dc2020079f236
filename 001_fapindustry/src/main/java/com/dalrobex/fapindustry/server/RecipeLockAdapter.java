/*
 * Gates crafting by removing from the server's recipe manager each recipe whose result item is
 * locked, then sending the reduced list to all players. The first sync snapshots the full recipe
 * list, and later syncs filter that snapshot rather than the already-filtered manager, so recipes
 * come back when their stage unlocks, and clear restores the snapshot. After the recipes, sync
 * pushes the same scenario state to the universal blocking adapter and the UB-Guard bridge. The
 * public methods are synchronized, so one call's snapshot, replace and broadcast do not interleave
 * with another's.
 */
package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.data.FapProgressData;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeLockAdapter {
    /**
     * An empty list means no snapshot yet; captureSourceIfNeeded uses emptiness as its only
     * signal.
     */
    private List<RecipeHolder<?>> sourceRecipes = List.of();
    private Set<ResourceLocation> sourceRecipeIds = Set.of();

    public synchronized SyncResult sync(MinecraftServer server, FapScenario scenario, FapProgressData data) {
        // Passes no exemption, so every stage that is not unlocked can lock items.
        return sync(server, scenario, data, null);
    }

    public synchronized SyncResult sync(MinecraftServer server, FapScenario scenario, FapProgressData data,
            String currentCampaignStageExemption) {
        try {
            captureSourceIfNeeded(server);
            Set<String> locked = lockedItemIds(scenario, data, currentCampaignStageExemption);
            // Each recipe is matched by the registry id of its result item against the locked item
            // ids.
            List<RecipeHolder<?>> allowed = sourceRecipes.stream()
                    .filter(holder -> !locked.contains(resultItemId(server, holder)))
                    .toList();
            // The server set is replaced before the broadcast, so clients receive the same list
            // the server now uses.
            server.getRecipeManager().replaceRecipes(allowed);
            server.getPlayerList().broadcastAll(new ClientboundUpdateRecipesPacket(allowed));
            UniversalBlockingAdapter.SyncResult universal = FapIndustry.UNIVERSAL_BLOCKING.sync(server, scenario, data, currentCampaignStageExemption);
            // A universal-blocking failure is only logged; it does not change the success result
            // returned below.
            if (!universal.success()) {
                FapIndustry.LOGGER.warn("[FAP] UniversalBlocking sync failed (recipes remain gated): {}",
                        universal.message());
            }
            // Mirror to UB-Guard; does nothing when the companion mod is absent.
            UbGuardIntegration.sync(server, scenario, data, currentCampaignStageExemption);
            // Example: with 500 captured recipes and 480 allowed, the message reports 20 recipes
            // disabled; the locked count is the size of the expanded item-id set.
            return new SyncResult(true, "Recipes synchronized: " + locked.size() + " item result(s) locked; "
                    + (sourceRecipes.size() - allowed.size()) + " recipe(s) disabled");
        } catch (Exception exception) {
            // Any exception becomes a failure result carrying its class name and message rather
            // than propagating.
            return new SyncResult(false, exception.getClass().getSimpleName() + ": " + exception.getMessage());
        }
    }

    /**
     * Restores the recipe set captured before the first sync.
     */
    public synchronized SyncResult clear(MinecraftServer server) {
        try {
            // An empty snapshot means sync never captured anything, so there is nothing to
            // restore.
            if (sourceRecipes.isEmpty()) {
                return new SyncResult(true, "No FAP recipe gate was active");
            }
            server.getRecipeManager().replaceRecipes(sourceRecipes);
            server.getPlayerList().broadcastAll(new ClientboundUpdateRecipesPacket(sourceRecipes));
            UbGuardIntegration.clear();
            return new SyncResult(true, "All FAP-disabled recipes were restored");
        } catch (Exception exception) {
            return new SyncResult(false, exception.getClass().getSimpleName() + ": " + exception.getMessage());
        }
    }

    private void captureSourceIfNeeded(MinecraftServer server) {
        if (sourceRecipes.isEmpty()) {
            // The snapshot is taken from the manager as it is before any filtering, and copied so
            // that later replaceRecipes calls do not change it.
            sourceRecipes = List.copyOf(server.getRecipeManager().getRecipes());
            Set<ResourceLocation> ids = new LinkedHashSet<>();
            for (RecipeHolder<?> holder : sourceRecipes) {
                ids.add(holder.id());
            }
            sourceRecipeIds = Set.copyOf(ids);
        }
    }

    public static Set<String> lockedItemIds(FapScenario scenario, FapProgressData data,
            String currentCampaignStageExemption) {
        Set<String> locked = new LinkedHashSet<>();
        locked.addAll(scenario.permanentCraftBans());
        // Only stages from the current CRAFTS stage onward can lock items.
        int activeCraftStage = Math.max(0, data.stageIndex(CollectorFunction.CRAFTS));
        for (int i = activeCraftStage; i < scenario.craftStages().size(); i++) {
            FapScenario.CraftStage stage = scenario.craftStages().get(i);
            // A stage locks its items only if it is not unlocked and is not the exempted campaign
            // stage.
            if (!data.isCraftUnlocked(stage.key()) && !stage.key().equals(currentCampaignStageExemption)) {
                locked.addAll(stage.unlockItems());
            }
        }
        // Expand the locked set with every variant-family sibling.
        Set<String> expanded = VariantItemExpander.expandSet(locked);
        logExpansionsIfAny(locked, expanded);
        return expanded;
    }

    private static void logExpansionsIfAny(Set<String> locked, Set<String> expanded) {
        // Logging runs only when expansion actually added sibling ids.
        if (expanded.size() > locked.size()) {
            for (String line : VariantItemExpander.expansionsSummary(locked)) {
                FapIndustry.LOGGER.info("[FAP][Variants] recipe lock: {}", line);
            }
        }
    }

    private static String resultItemId(MinecraftServer server, RecipeHolder<?> holder) {
        ItemStack result = holder.value().getResultItem(server.registryAccess());
        // A recipe with an empty result maps to an empty string; otherwise the id is the item
        // registry key as text, such as "minecraft:stick".
        return result.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
    }

    public record SyncResult(boolean success, String message) {
    }
}
