/*
 * Holds the Burmalda settings: per-recipe processing costs, manual base prices for items and item
 * tags, a blacklist of ids, the drop-chance curve, a spin cooldown, a catalog part size and an
 * on/off switch. load always starts from defaults() and overrides only the keys present in the
 * JSON file. If the file is missing, load writes the defaults with save. If the file is broken,
 * load falls back to fresh defaults. Either way it finishes by enforcing the hard bans.
 * processCost, baseValueOf and chanceFor are read-only lookups over the loaded fields, and they
 * never write back to disk.
 */
package com.dalrobex.fapindustry.burmalda;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Конфигурация Бурмалды: стоимость способов обработки, базовые цены, блэклист и
 * параметры шанса дропа.
 *
 * <p>Все исключения при повреждении файла гасятся — при проблемах поднимаются дефолты.
 */
public final class BurmaldaConfig {

    /**
     * Pretty printing keeps the saved file readable and hand-editable; only save uses it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Стоимость способов обработки: id рецепта (или метода) → вес. */
    public final Map<String, Double> processCosts = new LinkedHashMap<>();
    /** Базовые цены: id предмета/тега → ручная цена. */
    public final Map<String, Double> baseValues = new LinkedHashMap<>();

    /**
     * Serves twice in chanceFor: as the multiplier of the power curve and as the upper clamp, so
     * no chance ever exceeds it.
     */
    public double baseChance = 0.8D;
    /**
     * Steepness of the falloff: with the defaults, a ratio of 2 gives 0.8·2^−1.21 ≈ 0.8/2.313 ≈
     * 0.346.
     */
    public double exponent = 1.21D;
    /**
     * Lower clamp of chanceFor; it is also returned directly for ratios at or below zero.
     */
    public double minChance = 0.005D;
    /**
     * Read and written as a long under spin_cooldown_ms; load applies no bound to it.
     */
    public long   spinCooldownMs = 3000L;
    /**
     * load raises any configured value below 500 to 500; the default of 6000 passes unchanged.
     */
    public int    catalogPartSize = 6000;
    /** Глобальный рубильник. */
    public boolean enabled = true;
    /**
     * Plain id strings; when the file has a blacklist key, the list is replaced wholesale, and
     * elytra is then re-added by enforceHardBans.
     */
    public final List<String> blacklist = new ArrayList<>();

    /**
     * Builds a brand-new instance each call, so load can discard a partially applied broken file
     * by calling it again.
     */
    private static BurmaldaConfig defaults() {
        BurmaldaConfig c = new BurmaldaConfig();

        // ── Способы обработки ──
        c.processCosts.put("minecraft:crafting", 0.0D);
        c.processCosts.put("minecraft:smelting", 0.0D);
        c.processCosts.put("minecraft:blasting", 0.0D);
        c.processCosts.put("minecraft:smoking", 0.0D);
        c.processCosts.put("minecraft:campfire_cooking", 0.0D);
        c.processCosts.put("minecraft:stonecutting", 0.0D);
        c.processCosts.put("minecraft:smithing", 0.0D);
        c.processCosts.put("minecraft:crafting_shaped", 0.0D);
        c.processCosts.put("minecraft:crafting_shapeless", 0.0D);
        c.processCosts.put("create:crushing", 0.0D);
        c.processCosts.put("create:milling", 0.0D);
        c.processCosts.put("create:mixing", 0.0D);
        c.processCosts.put("create:compacting", 0.0D);
        c.processCosts.put("create:haunting", 0.0D);
        c.processCosts.put("create:pressing", 0.0D);
        c.processCosts.put("create:sandpaper_polishing", 0.0D);
        c.processCosts.put("create:deploying", 0.0D);
        c.processCosts.put("create:mechanical_crafting", 0.0D);
        c.processCosts.put("create:sequenced_assembly", 0.0D);
        c.processCosts.put("create:fan_blasting", 0.0D);
        c.processCosts.put("create:fan_smelting", 0.0D);
        c.processCosts.put("create:fan_washing", 0.0D);
        c.processCosts.put("create:spout_filling", 0.0D);
        c.processCosts.put("create:draining", 0.0D);
        c.processCosts.put("create:item_application", 0.0D);
        // The default key is the fallback that processCost reads when lookupProcessCost finds
        // nothing; every shipped cost is 0.0, so each recipe is free until the file changes them.
        c.processCosts.put("default", 0.0D);

        // ── Базовые цены ──
        c.baseValues.put("minecraft:dirt", 1.0D);
        c.baseValues.put("minecraft:coarse_dirt", 1.0D);
        c.baseValues.put("minecraft:rooted_dirt", 1.0D);
        c.baseValues.put("minecraft:grass_block", 1.0D);
        c.baseValues.put("minecraft:mud", 1.0D);
        c.baseValues.put("minecraft:cobblestone", 1.0D);
        c.baseValues.put("minecraft:stone", 1.0D);
        c.baseValues.put("minecraft:sand", 1.0D);
        c.baseValues.put("minecraft:red_sand", 1.0D);
        c.baseValues.put("minecraft:gravel", 1.0D);
        c.baseValues.put("minecraft:flint", 1.0D);
        c.baseValues.put("minecraft:clay_ball", 1.0D);
        c.baseValues.put("minecraft:snowball", 1.0D);
        c.baseValues.put("minecraft:ice", 1.0D);
        c.baseValues.put("minecraft:obsidian", 12.0D);
        c.baseValues.put("minecraft:bedrock", 1.0D);

        // Keys with the tag: prefix are consulted by baseValueOf only after the exact item id
        // misses, in map insertion order, and the first tag containing the item wins.
        c.baseValues.put("tag:minecraft:logs", 4.0D);
        c.baseValues.put("tag:minecraft:leaves", 1.0D);

        c.baseValues.put("minecraft:wheat", 1.0D);
        c.baseValues.put("minecraft:wheat_seeds", 1.0D);
        c.baseValues.put("minecraft:bone", 1.0D);
        c.baseValues.put("minecraft:string", 1.0D);
        c.baseValues.put("minecraft:rotten_flesh", 1.0D);
        c.baseValues.put("minecraft:beef", 3.0D);
        c.baseValues.put("minecraft:porkchop", 3.0D);
        c.baseValues.put("minecraft:chicken", 2.0D);
        c.baseValues.put("minecraft:cod", 2.0D);
        c.baseValues.put("minecraft:salmon", 2.0D);
        c.baseValues.put("minecraft:apple", 1.0D);
        c.baseValues.put("minecraft:sweet_berries", 1.0D);

        c.baseValues.put("minecraft:gunpowder", 6.0D);
        c.baseValues.put("minecraft:slime_ball", 4.0D);
        c.baseValues.put("minecraft:ender_pearl", 30.0D);

        c.baseValues.put("minecraft:leather", 2.0D);
        c.baseValues.put("minecraft:feather", 1.0D);
        c.baseValues.put("minecraft:egg", 1.0D);

        c.baseValues.put("minecraft:sugar_cane", 1.0D);
        c.baseValues.put("minecraft:melon_slice", 1.0D);
        c.baseValues.put("minecraft:cactus", 1.0D);
        c.baseValues.put("minecraft:bamboo", 1.0D);
        c.baseValues.put("minecraft:kelp", 1.0D);

        c.baseValues.put("minecraft:netherrack", 1.0D);
        c.baseValues.put("minecraft:soul_sand", 1.0D);
        c.baseValues.put("minecraft:soul_soil", 1.0D);
        c.baseValues.put("minecraft:glowstone_dust", 1.0D);

        c.baseValues.put("minecraft:coal", 6.0D);
        c.baseValues.put("minecraft:raw_iron", 9.0D);
        c.baseValues.put("minecraft:raw_copper", 5.0D);
        c.baseValues.put("minecraft:raw_gold", 40.0D);
        c.baseValues.put("minecraft:iron_ore", 9.0D);
        c.baseValues.put("minecraft:deepslate_iron_ore", 9.0D);
        c.baseValues.put("minecraft:copper_ore", 5.0D);
        c.baseValues.put("minecraft:deepslate_copper_ore", 5.0D);
        c.baseValues.put("minecraft:gold_ore", 40.0D);
        c.baseValues.put("minecraft:deepslate_gold_ore", 40.0D);
        c.baseValues.put("minecraft:nether_quartz_ore", 10.0D);
        c.baseValues.put("minecraft:nether_gold_ore", 40.0D);
        c.baseValues.put("minecraft:redstone", 7.0D);
        c.baseValues.put("minecraft:lapis_lazuli", 8.0D);
        c.baseValues.put("minecraft:quartz", 10.0D);
        c.baseValues.put("minecraft:diamond", 220.0D);
        c.baseValues.put("minecraft:emerald", 260.0D);
        c.baseValues.put("minecraft:ancient_debris", 500.0D);
        c.baseValues.put("minecraft:amethyst_shard", 14.0D);

        // ── Блэклист ──
        c.blacklist.add("fapindustry:collector");
        c.blacklist.add("fapindustry:collector_part");
        c.blacklist.add("fapindustry:border_collector");
        c.blacklist.add("fapindustry:craft_collector");
        c.blacklist.add("fapindustry:stage_anvil");
        c.blacklist.add("minecraft:command_block");
        c.blacklist.add("minecraft:chain_command_block");
        c.blacklist.add("minecraft:repeating_command_block");
        c.blacklist.add("minecraft:structure_block");
        c.blacklist.add("minecraft:structure_void");
        c.blacklist.add("minecraft:barrier");
        c.blacklist.add("minecraft:light");
        c.blacklist.add("minecraft:debug_stick");
        c.blacklist.add("minecraft:knowledge_book");
        c.blacklist.add("minecraft:bedrock");
        c.blacklist.add("minecraft:spawner");
        c.blacklist.add("minecraft:trial_spawner");
        c.blacklist.add("minecraft:vault");
        return c;
    }

    /** Цена способа обработки; без совпадения — значение ключа {@code default}. */
    public double processCost(String recipeId) {
        // If the default key itself has been removed, an unmatched recipe costs 0.0.
        Double c = lookupProcessCost(recipeId);
        return c != null ? c : processCosts.getOrDefault("default", 0.0D);
    }

    /**
     * Поиск цены обработки по id рецепта без выброса: любой сбой резолва → null.
     */
    private Double lookupProcessCost(String recipeId) {
        // Tries keys from most to least specific and returns the first hit. For
        // create:pressing_iron it checks the full id, then pressing_iron, then pressing, then
        // create:pressing, which is where the hit comes.
        try {
            if (recipeId == null || recipeId.isEmpty()) {
                return null;
            }
            Double hit = processCosts.get(recipeId);
            if (hit != null) {
                return hit;
            }
            // Разбор «ns:path»: ищем по пути без namespace, затем по базовому токену до «_».
            int colon = recipeId.indexOf(':');
            // Only a colon after position 0 yields a namespace, so :x is treated as having none.
            String ns = colon > 0 ? recipeId.substring(0, colon) : null;
            // A trailing colon, as in abc:, keeps the whole string as the path; a leading one, as
            // in :x, gives path x, which is then also tried as minecraft:x.
            String path = (colon >= 0 && colon < recipeId.length() - 1) ? recipeId.substring(colon + 1) : recipeId;
            hit = processCosts.get(path);
            if (hit != null) {
                return hit;
            }
            // id без namespace пробуем как «minecraft:<путь>».
            if (ns == null) {
                // Example: smelting misses both exactly and as a path, then hits
                // minecraft:smelting.
                hit = processCosts.get("minecraft:" + path);
                if (hit != null) {
                    return hit;
                }
            }
            // Only the text before the first underscore becomes the base token, and a leading
            // underscore skips this step. So minecraft:crafting_shaped_foo falls back to
            // minecraft:crafting, not to crafting_shaped.
            int us = path.indexOf('_');
            if (us > 0) {
                String base = path.substring(0, us);
                hit = processCosts.get(base);
                if (hit == null && ns != null) {
                    hit = processCosts.get(ns + ":" + base);
                }
                // id без namespace: базовый токен как «minecraft:<токен>».
                if (hit == null && ns == null) {
                    hit = processCosts.get("minecraft:" + base);
                }
            }
            // Null here means every candidate key missed; processCost then applies the default.
            return hit;
        } catch (Throwable t) {
            // Любой сбой резолва — null, дальше берётся default.
            return null;
        }
    }

    /**
     * Базовая цена предмета. Матч по точному id предмета, иначе по
     * тегам вида {@code tag:namespace:path} (берётся первый совпавший в порядке файла).
     *
     * @return цена, {@code NaN} если предмет не оценён.
     */
    public double baseValueOf(Item item) {
        // The registry key prints as namespace:path, the same form as the plain keys in
        // baseValues.
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(item);
        Double exact = baseValues.get(rl.toString());
        if (exact != null) {
            return exact;
        }
        // Теги: линейный прогон по ключам вида tag:.
        for (Map.Entry<String, Double> e : baseValues.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith("tag:")) {
                continue;
            }
            // Strips the four-character tag: prefix; a malformed remainder makes tryParse return
            // null, and that entry is skipped rather than failing.
            ResourceLocation tl = ResourceLocation.tryParse(k.substring(4));
            if (tl == null) {
                continue;
            }
            TagKey<Item> tag = TagKey.create(BuiltInRegistries.ITEM.key(), tl);
            // Membership is checked through the item's registry holder, so the result depends on
            // the tags currently bound in the registry.
            if (item.builtInRegistryHolder().is(tag)) {
                return e.getValue();
            }
        }
        // NaN marks an unpriced item; callers have to test it with Double.isNaN, because NaN
        // compares unequal even to itself.
        return Double.NaN;
    }

    /** Шанс выпадения: base·n^(−exponent), зажатый в [minChance, baseChance]. */
    public double chanceFor(double ratio) {
        // A zero or negative ratio goes straight to the floor, which also keeps pow away from zero.
        if (ratio <= 0) {
            return minChance;
        }
        // With the defaults, a ratio of 0.5 gives about 1.85 and is clamped to 0.8, and a ratio of
        // 100 gives about 0.003 and is raised to 0.005. A NaN ratio slips past the check above and
        // comes out of the clamp as NaN.
        double c = baseChance * Math.pow(ratio, -exponent);
        // If a file sets minChance above baseChance, the outer max wins and minChance is returned
        // for every positive ratio.
        return Math.max(minChance, Math.min(baseChance, c));
    }

    /** Хард-бан: элитра всегда в блэклисте. */
    private void enforceHardBans() {
        // The contains check keeps the entry from being duplicated when the loaded blacklist
        // already lists it.
        for (String ban : new String[] {"minecraft:elytra"}) {
            if (!blacklist.contains(ban)) {
                blacklist.add(ban);
            }
        }
    }

    /** Загрузка конфига; при отсутствии файла пишет дефолты. Никогда не бросает. */
    public static BurmaldaConfig load(Path file) {
        // Starting from defaults means any key absent from the file keeps its default value.
        BurmaldaConfig c = defaults();
        if (!Files.exists(file)) {
            c.enforceHardBans();
            // The first run therefore writes a complete file that already includes the hard-banned
            // ids.
            save(c, file);
            return c;
        }
        try {
            // A top-level value that is not a JSON object throws here and sends the whole load to
            // the catch.
            JsonObject o = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            if (o.has("base_chance")) {
                c.baseChance = o.get("base_chance").getAsDouble();
            }
            if (o.has("exponent")) {
                c.exponent = o.get("exponent").getAsDouble();
            }
            if (o.has("min_chance")) {
                c.minChance = o.get("min_chance").getAsDouble();
            }
            if (o.has("spin_cooldown_ms")) {
                c.spinCooldownMs = o.get("spin_cooldown_ms").getAsLong();
            }
            if (o.has("catalog_part_size")) {
                // Example: a configured 100 becomes 500.
                c.catalogPartSize = Math.max(500, o.get("catalog_part_size").getAsInt());
            }
            if (o.has("enabled")) {
                c.enabled = o.get("enabled").getAsBoolean();
            }
            if (o.has("process_costs")) {
                // File entries are merged into the default map: they override or add keys but
                // cannot remove a default key. Existing keys keep their original position, and new
                // keys are appended, which decides tag precedence in baseValueOf.
                readDoubleMap(o.getAsJsonObject("process_costs"), c.processCosts);
            }
            if (o.has("base_values")) {
                readDoubleMap(o.getAsJsonObject("base_values"), c.baseValues);
            }
            if (o.has("blacklist")) {
                // Unlike the maps, the blacklist is replaced, so an empty array in the file leaves
                // only the hard bans. A non-string element throws and drops the whole load to
                // defaults.
                c.blacklist.clear();
                for (JsonElement e : o.getAsJsonArray("blacklist")) {
                    c.blacklist.add(e.getAsString());
                }
            }
        } catch (Exception e) {
            // Битый файл не кладёт сервер — поднимаем дефолты и идём дальше.
            Burmalda.LOGGER.warn("[Burmaldrop] Конфиг битый ({}), использую дефолты", e.toString());
            // Replacing c rather than keeping it discards whatever fields were already overridden
            // before the failure.
            c = defaults();
        }
        // Runs on both the parsed and the fallback path, so the hard bans hold no matter what the
        // file says.
        c.enforceHardBans();
        return c;
    }

    /**
     * Each entry is converted inside its own try, so one non-numeric value skips only that key and
     * leaves its default in place.
     */
    private static void readDoubleMap(JsonObject o, Map<String, Double> target) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            try {
                target.put(e.getKey(), e.getValue().getAsDouble());
            } catch (Exception ignored) {
                // битая строка не валит всё — пропускаем
            }
        }
    }

    /** Пишет конфиг через tmp + rename (по возможности атомарно). Ошибка диска → только warn. */
    public static void save(BurmaldaConfig c, Path file) {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("base_chance", c.baseChance);
            o.addProperty("exponent", c.exponent);
            o.addProperty("min_chance", c.minChance);
            o.addProperty("spin_cooldown_ms", c.spinCooldownMs);
            o.addProperty("catalog_part_size", c.catalogPartSize);
            o.addProperty("enabled", c.enabled);
            o.add("process_costs", mapToJson(c.processCosts));
            o.add("base_values", mapToJson(c.baseValues));
            JsonArray bl = new JsonArray();
            for (String id : c.blacklist) {
                bl.add(id);
            }
            o.add("blacklist", bl);

            // The temporary file sits next to the target under the same name plus .tmp, keeping
            // both on one filesystem so the rename can stay atomic.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.createDirectories(file.getParent());
            Files.writeString(tmp, GSON.toJson(o), StandardCharsets.UTF_8);
            try {
                // Tries an atomic replace first; when that throws an IOException, it falls back to
                // a plain replacing move.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicNotSupported) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // The failure is only logged: the caller keeps its in-memory config and is not told
            // the file was not written.
            Burmalda.LOGGER.warn("[Burmaldrop] Не смог сохранить конфиг: {}", e.toString());
        }
    }

    /**
     * Entries are written in map iteration order, so with the LinkedHashMap fields the file keeps
     * the same order as memory.
     */
    private static JsonObject mapToJson(Map<String, Double> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Double> e : map.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }
}
