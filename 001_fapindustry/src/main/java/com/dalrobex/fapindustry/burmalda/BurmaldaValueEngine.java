package com.dalrobex.fapindustry.burmalda;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.server.VariantItemExpander;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Движок ценообразования Burmaldrop.
 *
 * <p>Считает цену каждого предмета итеративной релаксацией
 * «себестоимость = минимум по рецептам» поверх всей рецепт-базы, затем
 * накладывает сверху ручные цены из {@link BurmaldaPriceStore}. Из-за циклов
 * в рецептах используется ограниченное число проходов релаксации, а не рекурсия.
 *
 * <p>Что попадает в каталог:
 * <ul>
 *   <li>все предметы с рецептами (кроме чёрного списка конфига);</li>
 *   <li>базовые предметы с явной ценой в конфиге, даже без рецепта —
 *       рецепты могут сбить цену ниже базовой.</li>
 * </ul>
 *
 * <p>Пересчёт ленивый: по числу рецептов, штампу ручных цен и возрасту снимка.
 */
public final class BurmaldaValueEngine {

    /**
     * Upper bound on relaxation passes. Recipe cycles cannot loop forever, and long recipe chains
     * past this depth may keep a higher price.
     */
    private static final int MAX_ITERATIONS = 64;

    /** Снимок оценённых цен. */
    public record Snapshot(Map<Item, Long> values, Set<Item> obtainable,
                           int recipeStamp, long computedAt, int recipeCount,
                           int itemCount,
                           long pricesStamp, int overrideCount) {
        /**
         * The -1 recipe stamp and zero item count make the first ensureFresh call always
         * recompute.
         */
        public static final Snapshot EMPTY = new Snapshot(Map.of(), Set.of(), -1, 0L, 0, 0, 0L, 0);
    }

    /**
     * Readers take this reference without locking. A new snapshot is published by replacing the
     * whole record, never by mutating it.
     */
    private volatile Snapshot snapshot = Snapshot.EMPTY;

    public Snapshot snapshot() {
        return snapshot;
    }

    /** Цена предмета; NaN, если предмет не оценён. */
    public double value(Item item) {
        Long v = snapshot.values().get(item);
        // NaN stands for "not priced" so callers can tell it apart from a real price of 0.
        return v == null ? Double.NaN : v;
    }

    /** Цена предмета как long; Long.MIN_VALUE, если предмет не оценён. */
    public long longValue(Item item) {
        Long v = snapshot.values().get(item);
        // Long.MIN_VALUE is the "not priced" sentinel, since no stored price is negative.
        return v == null ? Long.MIN_VALUE : v;
    }

    public boolean isPriced(Item item) {
        return snapshot.values().containsKey(item);
    }

    /**
     * Снимок цен, пересчитанный под текущий recipe-manager и ручные цены.
     * Полный пересчёт — при смене числа рецептов, штампа ручных цен,
     * пустом снимке или если снимок старше минуты.
     */
    public Snapshot ensureFresh(MinecraftServer server, BurmaldaConfig config) {
        Snapshot current = snapshot;
        // Staleness key is only the recipe count. A reload that swaps recipes but keeps the count
        // is picked up by the one-minute age limit instead.
        int stamp = server.getRecipeManager().getRecipes().size();
        long pStamp = BurmaldaPriceStore.get().ensureLoaded();
        // Пустой снимок (ни одного оценённого предмета) всегда пересчитываем.
        boolean empty = current.itemCount() <= 0;
        // This is the lock-free fast path. The same check is repeated under the lock so that only
        // one of several racing callers recomputes.
        if (!empty && current.recipeStamp() == stamp && current.pricesStamp() == pStamp
                && System.currentTimeMillis() - current.computedAt() < 60_000L) {
            return current;
        }
        // A snapshot with zero priced items fails this check on every call, so every call
        // recomputes until something gets priced.
        synchronized (this) {
            current = snapshot;
            empty = current.itemCount() <= 0;
            if (!empty && current.recipeStamp() == stamp && current.pricesStamp() == pStamp
                    && System.currentTimeMillis() - current.computedAt() < 60_000L) {
                return current;
            }
            Snapshot fresh = recompute(server, config);
            snapshot = fresh;
            return fresh;
        }
    }

    // ------------------------------------------------------------------
    //  Сборка рёбер графа и итерация
    // ------------------------------------------------------------------

    /** Рецепт как ребро: ингредиенты (с вариантами) → результат. */
    private record Edge(List<Alternatives> ingredients, double processCost, Item output, int outputCount) {}

    /** Один входной слот рецепта: допустимые варианты (берётся самый дешёвый). */
    private record Alternatives(Item[] items, int[] counts) {}

    /**
     * Полный пересчёт снимка. Битые рецепты пропускаются, ошибки в записях
     * конфига и ручных цен не роняют пересчёт.
     */
    public Snapshot recompute(MinecraftServer server, BurmaldaConfig config) {
        long t0 = System.currentTimeMillis();

        Set<Item> blacklist = new HashSet<>();
        for (String bl : config.blacklist) {
            var id = ResourceLocation.tryParse(bl);
            // An unparsable id is dropped here, so it has no effect on the blacklist.
            if (id == null) continue; // битый id в конфиге — пропускаем
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != null) blacklist.add(item);
        }

        List<Edge> edges = new ArrayList<>(2048);
        Set<Item> obtainable = new HashSet<>();
        int rawRecipeCount = 0;
        int skippedRecipes = 0;

        // rawRecipeCount counts every holder, including skipped ones, so it equals
        // getRecipes().size() and matches the stamp compared in ensureFresh.
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            try {
                rawRecipeCount++;
                Recipe<?> recipe = holder.value();
                ItemStack result = recipe.getResultItem(server.registryAccess());
                if (result.isEmpty()) continue;
                Item out = result.getItem();
                if (blacklist.contains(out)) continue;
                // The output counts as obtainable even if the recipe is skipped below or never
                // gets a price.
                obtainable.add(out);

                NonNullList<Ingredient> ings = recipe.getIngredients();
                if (ings == null || ings.isEmpty()) continue;

                double processCost = processCostOf(recipe, config);
                List<Alternatives> alts = new ArrayList<>(ings.size());
                boolean skip = false;
                for (Ingredient ing : ings) {
                    ItemStack[] options = ing.getItems();
                    // An ingredient slot with no options, or only blacklisted options, drops the
                    // whole recipe. A blacklisted input can never be used to price an output.
                    if (options == null || options.length == 0) { skip = true; break; }
                    List<Item> optItems = new ArrayList<>(options.length);
                    List<Integer> optCounts = new ArrayList<>(options.length);
                    for (ItemStack o : options) {
                        if (o.isEmpty()) continue;
                        if (blacklist.contains(o.getItem())) continue;
                        optItems.add(o.getItem());
                        // The stack count is the per-slot quantity, and it multiplies the unit
                        // price during relaxation.
                        optCounts.add(o.getCount());
                    }
                    if (optItems.isEmpty()) { skip = true; break; } // нет пригодных вариантов
                    alts.add(new Alternatives(optItems.toArray(new Item[0]),
                            optCounts.stream().mapToInt(Integer::intValue).toArray()));
                }
                if (skip) continue;
                edges.add(new Edge(alts, processCost, out, Math.max(1, result.getCount())));
            } catch (Throwable ex) {
                skippedRecipes++;
                if (skippedRecipes <= 3) { // подробно логируем только первые три
                    Burmalda.LOGGER.warn("[Burmaldrop] Пропускаю рецепт {} ({}): {}",
                            holder.id(), ex.getClass().getSimpleName(), ex.getMessage());
                }
            }
        }
        if (skippedRecipes > 0) {
            Burmalda.LOGGER.info("[Burmaldrop] Пропущено битых рецептов: {} из {}",
                    skippedRecipes, rawRecipeCount);
        }

        // --- релаксация ---
        Map<Item, Double> val = new HashMap<>();
        // базовые цены как начальный потолок (и единственная цена без рецептов)
        for (Item item : BuiltInRegistries.ITEM) {
            if (blacklist.contains(item)) continue;
            double base = config.baseValueOf(item);
            if (!Double.isNaN(base)) {
                // The base price is rounded up once here. Later passes only replace it with a
                // strictly lower recipe price.
                val.put(item, ceilValue(base));
                obtainable.add(item); // базовые цены — обтейнабельны, даже без рецепта
            }
        }
        // Prices only ever decrease. The loop stops after the first pass with no change, or at
        // MAX_ITERATIONS.
        for (int it = 0; it < MAX_ITERATIONS; it++) {
            boolean changed = false;
            for (Edge e : edges) {
                double cost = e.processCost();
                boolean allPriced = true;
                for (Alternatives alt : e.ingredients()) {
                    double best = Double.NaN;
                    for (int i = 0; i < alt.items().length; i++) {
                        Double v = val.get(alt.items()[i]);
                        if (v == null) continue;
                        double cand = v * alt.counts()[i];
                        // The cheapest priced option is picked, including its count. For options 3
                        // at 2 each versus 1 at 5, the second one wins (5 < 6).
                        if (Double.isNaN(best) || cand < best) best = cand;
                    }
                    // A recipe stays unpriced while any slot has no priced option yet. A later
                    // pass may price it.
                    if (Double.isNaN(best)) { allPriced = false; break; }
                    cost += best;
                }
                if (!allPriced) continue;
                // The price is per unit of output. For a process cost of 1 plus inputs 4 and 4,
                // yielding 4 items: 9 / 4 = 2.25, which rounds up to 3.
                double price = ceilValue(cost / e.outputCount());
                Double old = val.get(e.output());
                if (old == null || price < old) {
                    val.put(e.output(), price);
                    changed = true;
                }
            }
            if (!changed) break;
        }

        Map<Item, Long> finalValues = new HashMap<>(val.size() * 2);
        for (Map.Entry<Item, Double> en : val.entrySet()) {
            double v = en.getValue();
            // Non-finite or negative values are left out, so the catalog only holds whole,
            // non-negative prices.
            if (Double.isFinite(v) && v >= 0) finalValues.put(en.getKey(), (long) ceilValue(v));
        }
        // --- ручные цены поверх: цена <= 0 убирает предмет из каталога ---
        int overrideCount = 0;
        long pricesStamp = BurmaldaPriceStore.get().stamp();
        for (Map.Entry<String, Long> en : BurmaldaPriceStore.get().values().entrySet()) {
            var id = ResourceLocation.tryParse(en.getKey());
            if (id == null) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null || item == Items.AIR) continue;
            // The blacklist wins over manual prices, so an override cannot bring a blacklisted
            // item back.
            if (blacklist.contains(item)) continue;
            long price = en.getValue();
            if (price <= 0) {
                finalValues.remove(item);
            } else {
                finalValues.put(item, price);
                obtainable.add(item);
            }
            // This counts both removals and explicit prices.
            overrideCount++;
        }
        Snapshot snap = new Snapshot(finalValues, obtainable, rawRecipeCount,
                System.currentTimeMillis(), rawRecipeCount, finalValues.size(),
                pricesStamp, overrideCount);
        // Publishing happens here as well, so a direct recompute call also replaces the shared
        // snapshot.
        snapshot = snap;

        Burmalda.LOGGER.info("[Burmaldrop] Матрица ценности: {} рецептов, {} предметов оценено "
                + "(ручных цен: {}), {} мс",
                rawRecipeCount, finalValues.size(), overrideCount,
                System.currentTimeMillis() - t0);
        return snap;
    }

    /**
     * Стоимость процесса по типу рецепта, {@link BurmaldaConfig#processCost(String)}.
     * При любой ошибке — 0.
     */
    private static double processCostOf(Recipe<?> recipe, BurmaldaConfig config) {
        try {
            String typeId;
            try {
                var key = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
                typeId = key != null ? key.toString() : String.valueOf(recipe.getType());
            } catch (Throwable t) {
                // If the type cannot be resolved, the config is looked up under "unknown" rather
                // than skipping the recipe.
                typeId = "unknown";
            }
            return config.processCost(typeId);
        } catch (Throwable t) {
            return 0.0;
        }
    }

    private static double ceilValue(double v) {
        if (!Double.isFinite(v)) return v;
        // The epsilon absorbs floating-point noise before rounding up. 2.0000000001 becomes 2,
        // while 2.3 becomes 3.
        double c = Math.ceil(v - 1e-9);
        // Negative results clamp to zero. For example, -3.2 gives a ceil of -3, which becomes 0.
        return c < 0 ? 0 : c;
    }

    // ------------------------------------------------------------------
    //  Каталог
    // ------------------------------------------------------------------

    /**
     * Каталог оценённых предметов без чёрного списка и без предметов,
     * закрытых для игрока. Отсортирован по возрастанию цены.
     */
    public List<BurmaldaPayloads.CatalogEntry> catalog(MinecraftServer server,
                                                       FapProgressData progress,
                                                       BurmaldaConfig config) {
        ensureFresh(server, config);
        // Reads the field after ensureFresh, which has just published or confirmed it.
        Snapshot snap = snapshot;
        Set<String> lockedIds = lockedItemIds(progress);
        List<BurmaldaPayloads.CatalogEntry> result = new ArrayList<>(snap.values().size());
        for (Map.Entry<Item, Long> en : snap.values().entrySet()) {
            String idStr = BuiltInRegistries.ITEM.getKey(en.getKey()).toString();
            // This is matched against raw config strings, not resolved items.
            if (config.blacklist.contains(idStr)) continue;
            if (lockedIds.contains(idStr)) continue;
            result.add(new BurmaldaPayloads.CatalogEntry(
                    BuiltInRegistries.ITEM.getId(en.getKey()),
                    en.getValue()));
        }
        // Ascending by price. The order among entries with equal prices is not defined.
        result.sort(Comparator.comparingLong(BurmaldaPayloads.CatalogEntry::value));
        return result;
    }

    // ------------------------------------------------------------------
    //  Закрытые предметы игрока
    // ------------------------------------------------------------------

    /**
     * Множество id предметов, к которым игрок ещё не открыл доступ:
     * постоянные запреты сценария плюс предметы всех неоткрытых крафт-стадий,
     * начиная с текущей, с раскрытием вариантов через {@link VariantItemExpander}.
     */
    public static Set<String> lockedItemIds(FapProgressData progress) {
        FapScenario sc = FapIndustry.SCENARIOS.scenario();
        Set<String> out = new HashSet<>();
        // With no scenario loaded, nothing is locked.
        if (sc == null) return out;

        Set<String> denied = new HashSet<>();
        denied.addAll(sc.permanentCraftBans());
        // A negative stage index is treated as 0. Stages before the index are treated as open
        // without checking.
        int next = Math.max(0, progress.stageIndex(CollectorFunction.CRAFTS));
        for (int i = next; i < sc.craftStages().size(); i++) {
            FapScenario.CraftStage st = sc.craftStages().get(i);
            // A stage ahead of the index that is already unlocked stays open.
            if (!progress.isCraftUnlocked(st.key())) {
                denied.addAll(st.unlockItems());
            }
        }
        out.addAll(VariantItemExpander.expandSet(denied));
        return out;
    }
}
