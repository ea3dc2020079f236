package com.dalrobex.fapindustry.beta;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Стадии базы, оплачиваемые предметом стадии: брошенное в коллектор базы копится в
 * {@code stageProgress}, по достижении цены база поднимается на стадию.
 */
public final class BetaStages {
    private BetaStages() {}

    /**
     * Price of the next stage, or null at {@code maxStage} or when no usable price is set (an
     * unknown item, air, or a count of 0 or less).
     */
    public static BetaConfig.StageCost costFor(BetaState.Base base, BetaConfig cfg) {
        if (base.stage >= cfg.maxStage) return null;
        List<BetaConfig.StageCost> costs = cfg.prices(base.kind);
        // Same indexing as BetaCommands.stagePage: costs.get(0) pays for stage 0 -> 1.
        BetaConfig.StageCost cost = base.stage >= 0 && base.stage < costs.size() ? costs.get(base.stage) : null;
        return cost == null || cost.count <= 0 || itemOf(cost.item) == null ? null : cost;
    }

    /** Items still missing for the next stage; 0 when there is no price. */
    public static int remaining(BetaState.Base base, BetaConfig cfg) {
        BetaConfig.StageCost cost = costFor(base, cfg);
        return cost == null ? 0 : Math.max(0, cost.count - base.stageProgress);
    }

    /** Строка панели коллектора о прогрессе стадии; null, если цены нет. */
    public static String progressLine(BetaState.Base base, BetaConfig cfg) {
        BetaConfig.StageCost cost = costFor(base, cfg);
        if (cost == null) return null;
        // Stages are stored from 0 and shown from 1, so the stage being paid for shows as stage + 2.
        return "§7До стадии " + (base.stage + 2) + ": §e" + Math.min(base.stageProgress, cost.count) + "/"
                + cost.count + " §f" + itemTitleById(cost.item);
    }

    public static String itemTitleById(String itemId) {
        return BetaMenus.itemName(itemId);
    }

    /** Принимает ли коллектор базы в {@code collectorPos} этот предмет в оплату стадии. */
    public static boolean isStageItem(MinecraftServer server, BlockPos collectorPos, Item item) {
        BetaState.Base base = BetaState.get(server).baseOfCollector(collectorPos.asLong());
        BetaConfig.StageCost cost = base == null ? null : costFor(base, Beta.config());
        return cost != null && item != null && item == itemOf(cost.item);
    }

    /**
     * Credits up to {@code count} of {@code item} to the base's stage and returns how many were
     * taken: 0 for any other item, never more than the price still missing. Reaching the price
     * raises the stage (capped at maxStage) and resets the progress.
     */
    public static int deposit(MinecraftServer server, BetaState.Base base, Item item, int count) {
        BetaConfig cfg = Beta.config();
        BetaConfig.StageCost cost = costFor(base, cfg);
        if (cost == null || count <= 0 || item == null || item != itemOf(cost.item)) return 0;
        int took = Math.min(count, Math.max(0, cost.count - base.stageProgress));
        base.stageProgress += took;
        BetaState state = BetaState.get(server);
        state.setDirty();
        // A price lowered below the progress already made also completes the stage here.
        if (base.stageProgress >= cost.count) {
            base.stage = Math.min(base.stage + 1, cfg.maxStage);
            base.stageProgress = 0;
            BetaNetworking.broadcastTerritory(server);
            // Only the base's own online members are told.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (base.groupId.equals(state.groupOf(p.getUUID()).id)) {
                    BetaChat.send(p, "§aБаза §f" + base.name + "§a достигла стадии " + (base.stage + 1)
                            + "! §7Чанков: §f" + base.totalChunks(cfg) + "§7, высота: §f" + base.up(cfg) + "/" + base.down(cfg));
                }
            }
        }
        return took;
    }

    /** Item of a price, or null when the id does not parse or names air. */
    private static Item itemOf(String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null || item == Items.AIR ? null : item;
    }
}
