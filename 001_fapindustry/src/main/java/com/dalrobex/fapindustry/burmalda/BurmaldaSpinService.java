/*
 * Runs one spin of a player's item gamble: checks the cooldown, the slot, the mark, the blacklist
 * and both prices, then takes one input item and rolls a win chance from the price ratio. Prices
 * come from one BurmaldaValueEngine, refreshed with ensureFresh before each read. The config is
 * loaded on first use and replaced only by reloadConfig, which also recomputes prices. The
 * per-player time in lastSpin drives the cooldown for both spin and remainingCooldownMs. A win is
 * parked in pendingReward until claimed, and every spin that gets past the checks is recorded in
 * BurmaldaStats.
 */
package com.dalrobex.fapindustry.burmalda;

import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.server.UnbreakableItemMarker;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Сервис Бурмалдропа: спин забирает 1 предмет из слота инвентаря и с шансом по соотношению цен
 * выдаёт 1 выбранный предмет-цель.
 */
public final class BurmaldaSpinService {

    /**
     * One server-wide instance, so cooldowns and pending rewards are shared by every caller.
     */
    public static final BurmaldaSpinService INSTANCE = new BurmaldaSpinService();

    private final BurmaldaValueEngine engine = new BurmaldaValueEngine();
    private final Random random = new Random();
    /**
     * Time of each player's last spin that passed every check; rejected attempts never write here,
     * so they do not start the cooldown.
     */
    private final Map<UUID, Long> lastSpin = new ConcurrentHashMap<>();
    /** Выигрыш игрока, ожидающий выдачи. */
    private final Map<UUID, ItemStack> pendingReward = new ConcurrentHashMap<>();
    /**
     * Volatile so a config swapped by reloadConfig is seen by other threads; null until the first
     * config() call.
     */
    private volatile BurmaldaConfig config;

    public void setPendingReward(UUID playerId, ItemStack stack) {
        // A null or empty stack removes the entry, so claimPendingReward returns null rather than
        // an empty reward.
        if (stack != null && !stack.isEmpty()) pendingReward.put(playerId, stack);
        else pendingReward.remove(playerId);
    }

    /** Забрать ожидающий выигрыш; {@code null}, если его нет. */
    public ItemStack claimPendingReward(UUID playerId) { return pendingReward.remove(playerId); }

    public void clearPendingReward(UUID playerId) { pendingReward.remove(playerId); }

    private BurmaldaSpinService() {}

    public BurmaldaValueEngine engine() {
        return engine;
    }

    public BurmaldaConfig config() {
        if (config == null) {
            config = BurmaldaConfig.load(FMLPaths.CONFIGDIR.get().resolve("burmalda_config.json"));
        }
        return config;
    }

    /** Перечитать конфиг с диска и пересчитать цены. */
    public void reloadConfig(MinecraftServer server) {
        config = BurmaldaConfig.load(FMLPaths.CONFIGDIR.get().resolve("burmalda_config.json"));
        // Recomputes right away with the new config instead of waiting for the next ensureFresh.
        engine.recompute(server, config);
    }

    /** Цена предмета в стаке; NaN для пустого стака. */
    public double inputValue(MinecraftServer server, ItemStack stack) {
        // NaN lets callers tell an empty slot apart from a real price of 0.
        if (stack.isEmpty()) return Double.NaN;
        BurmaldaConfig cfg = config();
        engine.ensureFresh(server, cfg);
        return engine.value(stack.getItem());
    }

    /** Миллисекунд кулдауна осталось игроку. */
    public long remainingCooldownMs(ServerPlayer player) {
        BurmaldaConfig cfg = config();
        Long last = lastSpin.get(player.getUUID());
        if (last == null) return 0;
        // Clamped at 0 once the cooldown has passed: with a 3000 ms cooldown and a spin 5000 ms
        // ago, remaining is -2000, returned as 0.
        long remaining = cfg.spinCooldownMs - (System.currentTimeMillis() - last);
        return Math.max(0, remaining);
    }

    /**
     * Крутит! Берёт 1 предмет из слота и с шансом по цене выдаёт предмет-цель.
     * {@code targetId} — числовой id предмета-цели в реестре.
     *
     * @return выигрыш, проигрыш или ошибка проверки с сообщением
     */
    public SpinResult spin(MinecraftServer server, ServerPlayer player, int slotId, int targetId) {
        BurmaldaConfig cfg = config();
        Long last = lastSpin.get(player.getUUID());
        long now = System.currentTimeMillis();
        if (last != null && (now - last) < cfg.spinCooldownMs) {
            // Rounds up to whole seconds: cooldown 3000 ms, 1200 ms elapsed, 1800 ms left, (1800 +
            // 999) / 1000 = 2 s.
            long waitSec = ((cfg.spinCooldownMs - (now - last)) + 999) / 1000;
            return new SpinErrorResult("Не так часто. Подожди " + waitSec + " с.");
        }
        if (slotId < 0 || slotId >= player.getInventory().getContainerSize()) {
            return new SpinErrorResult("Слот не найден.");
        }
        ItemStack slotStack = player.getInventory().getItem(slotId);
        if (slotStack.isEmpty()) return new SpinErrorResult("Слот пустой. Положи предмет.");
        // Marked stacks are refused before any price lookup.
        if (UnbreakableItemMarker.isMarked(slotStack)) {
            return new SpinErrorResult("Помеченный блок Бурмалдропу не по зубам.");
        }
        Item item = slotStack.getItem();
        String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
        if (cfg.blacklist.contains(itemId)) {
            return new SpinErrorResult("Этот предмет вне Бурмалдропа.");
        }

        // Refreshed before both lookups; longValue returning Long.MIN_VALUE is treated as "no
        // price".
        engine.ensureFresh(server, cfg);
        long inValue = engine.longValue(item);
        if (inValue == Long.MIN_VALUE) {
            return new SpinErrorResult("Матрица не знает цену этому предмету.");
        }

        // Предмет-цель, выбранный игроком в каталоге.
        Item targetItem = null;
        if (targetId >= 0) {
            targetItem = BuiltInRegistries.ITEM.byId(targetId);
        }
        // A negative id skips the lookup and lands here as null; the AIR check covers ids that
        // resolve to air.
        if (targetItem == null || targetItem == Items.AIR) {
            return new SpinErrorResult("Выбери предмет-цель в каталоге.");
        }
        String targetItemId = BuiltInRegistries.ITEM.getKey(targetItem).toString();
        if (cfg.blacklist.contains(targetItemId)) {
            return new SpinErrorResult("Этот предмет вне Бурмалдропа.");
        }
        if (targetItem == item) {
            return new SpinErrorResult("Это тот же самый предмет. Смысл?");
        }
        long targetValue = engine.longValue(targetItem);
        if (targetValue == Long.MIN_VALUE) {
            return new SpinErrorResult("Цель не оценена матрицей.");
        }
        // Equal prices pass, so the ratio below is never under 1 when the input price is positive.
        if (targetValue < inValue) {
            return new SpinErrorResult("Цель должна быть равной или дороже входа.");
        }
        // Targets still locked by the world's progression data cannot be chosen.
        java.util.Set<String> locked = BurmaldaValueEngine.lockedItemIds(FapProgressData.get(player.serverLevel()));
        if (locked.contains(targetItemId)) {
            return new SpinErrorResult("Этот предмет ещё закрыт прогрессией.");
        }

        // The cooldown starts only after all checks and before the roll, so a loss counts too.
        lastSpin.put(player.getUUID(), now);

        // Input 100, target 250 gives 2.5 for chanceFor; an input priced 0 uses a fixed 99.0
        // instead of dividing by zero.
        double spinRatio = inValue > 0 ? ((double) targetValue / inValue) : 99.0;
        double chance = cfg.chanceFor(spinRatio);
        // nextDouble is in [0, 1), so a chance of 1 or more always wins and 0 or less never does.
        boolean success = random.nextDouble() < chance;

        // Сжали вход.
        slotStack.shrink(1);
        player.getInventory().setChanged();
        // Pushes the changed slot to the client.
        player.inventoryMenu.broadcastChanges();

        String targetLabel = targetItem.getDefaultInstance().getHoverName().getString();
        if (success) {
            ItemStack out = new ItemStack(targetItem, 1);
            // A copy is stored, so the returned stack and the pending one are separate; a new win
            // replaces any unclaimed earlier one.
            setPendingReward(player.getUUID(), out.copy());
            BurmaldaStats.get(server).record(player.getUUID(), true, targetValue);
            return new SpinWin(out, inValue, targetValue, chance, targetLabel);
        } else {
            // A loss drops any reward the player had not yet claimed.
            clearPendingReward(player.getUUID());
            // Losses pass 0, which never raises the best win.
            BurmaldaStats.get(server).record(player.getUUID(), false, 0);
            return new SpinLose(inValue, targetValue, chance, targetLabel);
        }
    }

    /** Прогреть и вернуть снимок цен. */
    public BurmaldaValueEngine.Snapshot ensureEngine(MinecraftServer server) {
        return engine.ensureFresh(server, config());
    }

    /**
     * Callers tell the outcome apart by the record type: SpinWin, SpinLose or SpinErrorResult.
     */
    public interface SpinResult {}

    public record SpinWin(ItemStack output, long inValue, long outValue, double chance, String targetLabel) implements SpinResult {}

    public record SpinLose(long inValue, long outValue, double chance, String targetLabel) implements SpinResult {}

    public record SpinErrorResult(String message) implements SpinResult {}
}
