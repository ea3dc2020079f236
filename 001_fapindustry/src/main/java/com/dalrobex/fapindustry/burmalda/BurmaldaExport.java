/*
 * Builds a JSON dump of every registered item with its current value, where that value comes from,
 * blacklist and lock flags, and a slim list of the recipes that produce it. write first makes sure
 * the spin service's value engine exists and takes one snapshot of it. It then indexes all server
 * recipes by output item id, walks the item registry in sorted id order to build one row per item,
 * and adds the formula settings and totals. The JSON goes to a temporary file that is then moved
 * over the final path, and the totals come back as an ExportResult.
 */
package com.dalrobex.fapindustry.burmalda;

import com.dalrobex.fapindustry.data.FapProgressData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Export dump: every item in the registry (not only priced ones), with its
 * value, its value source (override → base → recipe, or none), and whether it
 * is blacklisted / locked. Items with no resolvable value stay in the dump
 * with value 0 and source {@code "none"}.
 *
 * Also embeds a slim recipe index per item.
 *
 * Written atomically to {@code burmalda_export.json} next to the price store
 * file.
 */
public final class BurmaldaExport {
    /**
     * A default Gson instance, so the dump is written as compact JSON with no pretty-printing.
     */
    private static final Gson GSON = new Gson();
    public static final String FILE = "burmalda_export.json";

    private BurmaldaExport() {}

    public static Path filePath() {
        // resolveSibling keeps the export in the same directory as the price store file.
        return BurmaldaPriceStore.filePath().resolveSibling(FILE);
    }

    /**
     * Each count matches the same-named field in the JSON "counts" block; write returns null
     * instead of a result when the file cannot be written.
     */
    public record ExportResult(Path path, int items, int priced, int valueless,
                               int recipes, int overrides, int locked) {}

    public static ExportResult write(MinecraftServer server) {
        BurmaldaSpinService svc = BurmaldaSpinService.INSTANCE;
        // ensureEngine has to run before engine() is read, and the snapshot is taken once so every
        // row is priced from the same set of values.
        svc.ensureEngine(server);
        BurmaldaValueEngine.Snapshot snap = svc.engine().snapshot();
        BurmaldaConfig cfg = svc.config();
        // Overrides come from the price store, keyed by item id string; their ids decide the
        // "override" source and their count fills the overrides total.
        Map<String, Long> overrides = BurmaldaPriceStore.get().values();

        // Lock state is read from the overworld's progress data and turned into a set of item id
        // strings checked per row.
        Set<String> locked = BurmaldaValueEngine.lockedItemIds(FapProgressData.get(server.overworld()));

        // Index every recipe by its output item id.
        Map<String, List<JsonObject>> recipesByItem = new TreeMap<>();
        int recipeCount = 0;
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            try {
                Recipe<?> recipe = holder.value();
                ItemStack out = recipe.getResultItem(server.registryAccess());
                // Recipes whose result stack is empty have no output item to index under, so they
                // are skipped and not counted.
                if (out.isEmpty()) continue;
                String outId = BuiltInRegistries.ITEM.getKey(out.getItem()).toString();
                JsonObject r = new JsonObject();
                r.addProperty("type", recipeTypeId(recipe));
                // The output count is clamped to at least 1, so the field never reads 0.
                r.addProperty("out", Math.max(1, out.getCount()));
                JsonArray in = new JsonArray();
                NonNullList<Ingredient> ings = recipe.getIngredients();
                if (ings != null) {
                    for (Ingredient ing : ings) {
                        ItemStack[] opt;
                        // If an ingredient throws while listing its options, only that input slot
                        // is dropped; the rest of the recipe is still indexed.
                        try { opt = ing.getItems(); } catch (Throwable t) { continue; }
                        if (opt == null || opt.length == 0) continue;
                        // A TreeSet removes duplicate ids and sorts the alternatives, so the "any"
                        // array is stable from run to run.
                        TreeSet<String> any = new TreeSet<>();
                        int need = 1;
                        for (ItemStack s : opt) {
                            if (s == null || s.isEmpty()) continue;
                            any.add(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
                            // "n" is the largest stack count among the options, never below 1;
                            // options of 1 and 4 of an item give n = 4.
                            need = Math.max(need, s.getCount());
                        }
                        if (any.isEmpty()) continue;
                        JsonObject slot = new JsonObject();
                        JsonArray anyArr = new JsonArray();
                        any.forEach(anyArr::add);
                        slot.add("any", anyArr);
                        slot.addProperty("n", need);
                        in.add(slot);
                    }
                }
                r.add("in", in);
                // Several recipes can share an output, so each id maps to a list; the TreeMap
                // keeps ids sorted.
                recipesByItem.computeIfAbsent(outId, k -> new ArrayList<>()).add(r);
                recipeCount++;
            } catch (Throwable ignored) {
                // A recipe that throws anywhere in indexing is still counted, so "recipes" is the
                // number of recipes visited minus those skipped for an empty output, not the
                // number stored.
                recipeCount++;
            }
        }

        // Every registry item gets a row, sorted by id.
        TreeMap<String, Item> items = new TreeMap<>();
        // Every registered item gets a row, priced or not; the TreeMap sorts the rows by id
        // string.
        for (Item item : BuiltInRegistries.ITEM) {
            items.put(BuiltInRegistries.ITEM.getKey(item).toString(), item);
        }

        JsonObject root = new JsonObject();
        root.addProperty("format", 1);
        // Instant.toString gives an ISO-8601 UTC timestamp.
        root.addProperty("generated", Instant.now().toString());
        root.addProperty("version", "2.2.6");

        JsonObject formula = new JsonObject();
        formula.addProperty("base_chance", cfg.baseChance);
        formula.addProperty("exponent", cfg.exponent);
        // With base_chance 0.5 and exponent 1, a target worth twice the input (r = 2) gives 0.5 ×
        // 2^-1 = 0.25.
        formula.addProperty("hint", "chance = base_chance * r^-exponent, r = target/input");
        root.add("formula", formula);

        JsonArray itemArr = new JsonArray();
        int priced = 0;
        int valueless = 0;
        int lockedN = 0;
        for (Map.Entry<String, Item> e : items.entrySet()) {
            String id = e.getKey();
            Item item = e.getValue();
            Long value = snap.values().get(item);
            String source;
            // The checks run in order: an override id wins even if the snapshot has no value for
            // the item, then a non-NaN base value, then any snapshot value counts as "recipe",
            // else "none".
            if (overrides.containsKey(id)) source = "override";
            else if (!Double.isNaN(cfg.baseValueOf(item))) source = "base";
            else if (value != null) source = "recipe";
            else source = "none";

            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            // Items with no snapshot value are written as 0, so a 0 here may mean "none" rather
            // than a real price.
            row.addProperty("value", value == null ? 0L : value);
            row.addProperty("source", source);
            // The blacklisted and locked flags are written only when true; readers should treat a
            // missing key as false.
            if (cfg.blacklist.contains(id)) row.addProperty("blacklisted", true);
            if (locked.contains(id)) { row.addProperty("locked", true); lockedN++; }

            List<JsonObject> itemRecipes = recipesByItem.get(id);
            if (itemRecipes != null && !itemRecipes.isEmpty()) {
                JsonArray recipes = new JsonArray();
                itemRecipes.forEach(recipes::add);
                row.add("recipes", recipes);
            }

            itemArr.add(row);
            // priced and valueless depend only on whether the snapshot has a value, not on the
            // source label, so together they always equal the item count.
            if (value != null) priced++; else valueless++;
        }
        root.add("items", itemArr);

        JsonObject counts = new JsonObject();
        counts.addProperty("items", itemArr.size());
        counts.addProperty("priced", priced);
        counts.addProperty("valueless", valueless);
        counts.addProperty("recipes", recipeCount);
        counts.addProperty("overrides", overrides.size());
        counts.addProperty("locked", lockedN);
        root.add("counts", counts);

        Path path = filePath();
        try {
            // The JSON is written to a ".tmp" sibling first, so a crash mid-write leaves any
            // earlier export intact.
            Path tmp = path.resolveSibling(FILE + ".tmp");
            Files.createDirectories(path.getParent());
            Files.writeString(tmp, GSON.toJson(root), StandardCharsets.UTF_8);
            try {
                // An atomic move is tried first; where the file system refuses it, a plain
                // replacing move is used instead.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicFail) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception exc) {
            Burmalda.LOGGER.error("[Burmaldrop] Не смог записать {}: {}", FILE, exc.toString());
            // Any I/O failure is logged and reported as null; callers must check for it before
            // using the result.
            return null;
        }
        return new ExportResult(path, itemArr.size(), priced, valueless, recipeCount, overrides.size(), lockedN);
    }

    private static String recipeTypeId(Recipe<?> recipe) {
        try {
            ResourceLocation key = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
            // A type with no registry key falls back to its toString, and any exception gives
            // "unknown", so the recipe index always gets a type string.
            return key != null ? key.toString() : String.valueOf(recipe.getType());
        } catch (Throwable t) {
            return "unknown";
        }
    }
}
