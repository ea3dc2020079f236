/*
 * Holds every tunable number of the political layer and reads and writes it as JSON with Gson:
 * per-mode chunk budgets, build heights, war parameters and per-stage prices. load writes and
 * returns defaults when the file is absent, otherwise deserializes it and pads the price lists. On
 * any read or parse failure it logs and returns defaults without overwriting the file. Because the
 * class has a no-arg constructor, keys missing from the JSON keep the field initializers below.
 * The price lists start empty, so only defaults and fillPrices fill them.
 */
package com.dalrobex.fapindustry.beta;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Конфиг беты: {@code config/burmalda_beta.json}. Каждый режим имеет ДВА бюджета чанков:
 *   <ul><li><b>ЗАЩИТНЫЙ</b> ({@code *StartDefensive}+{@code *DefensivePerStage}).
 *       СОЛО 4 стартовых, +1/стадию.</li>
 *   <li><b>ТЕРРИТОРИАЛЬНЫЙ</b> ({@code *StartTerritorial}+{@code *TerritorialPerStage}).
 *       СОЛО 2 стартовых, +1/стадию.</li></ul>
 */
public final class BetaConfig {

    /**
     * HTML escaping is disabled so characters such as '<' or '=' are written literally, and pretty
     * printing keeps the saved file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    public int maxStage = 10; // потолок стадий
    /** Секунды на слом коллектора владельцем. */
    public int collectorBreakSeconds = 20;

    // СОЛО — бюджеты по режиму.
    public int soloStartChunks = 6;
    public int soloChunksPerStage = 2;
    public int soloStartDefensive = 4;       // стартовые защитные чанки
    public int soloDefensivePerStage = 1;    // +чанков защиты за стадию
    public int soloStartTerritorial = 2;     // стартовые территориальные чанки
    public int soloTerritorialPerStage = 1;  // +территориальных чанков за стадию
    /** Высота вверх/вниз: база и прирост за стадию (см. {@link #heightUp}, {@link #heightDown}). */
    public int soloUpBase = 35, soloDownBase = 7, soloUpPerStage = 5, soloDownPerStage = 3;
    public int partyStartChunks = 10;
    public int partyChunksPerStage = 4;
    public int partyStartDefensive = 6, partyDefensivePerStage = 2;
    public int partyStartTerritorial = 4, partyTerritorialPerStage = 2;
    public int partyUpBase = 35, partyDownBase = 10, partyUpPerStage = 5, partyDownPerStage = 4;
    public int clanStartChunks = 18, clanFirstStageChunks = 8, clanChunksPerStage = 8;
    public int clanStartDefensive = 10, clanDefensivePerStage = 4;
    public int clanStartTerritorial = 8, clanTerritorialPerStage = 4;
    public int clanUpBase = 45, clanDownBase = 15, clanUpPerStage = 7, clanDownPerStage = 5;

    // Война (/war).
    public int warEndDamagePercent = 70;  // % урона для завершения войны
    public int warMechanismWeight = 60;  // вес механизмов
    public int warBlockWeight = 40;      // вес блоков
    public int warCooldownHours = 24;    // кулдаун между войнами (ч)
    public int warPendingExpireDays = 7; // срок жизни непринятого вызова (дни)
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour.
     */
    public long warCountdownMs = 60L * 60L * 1000L;  // обратный отсчёт войны (мс)
    public int reparationsPercent = 70;   // процент репараций

    /** Стоимость стадий по режимам (предмет за стадию). */
    public List<StageCost> soloPrices = new ArrayList<>();
    public List<StageCost> partyPrices = new ArrayList<>();
    public List<StageCost> clanPrices = new ArrayList<>();

    /**
     * Returns the live list held by this config, so a caller that edits it changes the prices that
     * save writes out.
     */
    public List<StageCost> prices(BetaState.Kind k) {
        return switch (k) { case SOLO -> soloPrices; case PARTY -> partyPrices; case CLAN -> clanPrices; };
    }

    public int startChunks(BetaState.Kind k) {
        // The start budget is the stage-0 budget from the defensive and territorial fields: with
        // the defaults SOLO gives 4 + 2 = 6, PARTY 6 + 4 = 10 and CLAN 10 + 8 = 18.
        return defensiveChunksForStage(k, 0) + territorialChunksForStage(k, 0);
    }

    /** ЗАЩИТНЫЕ чанки на стадии {@code stage}. */
    public int defensiveChunksForStage(BetaState.Kind k, int stage) {
        int start = switch (k) { case SOLO -> soloStartDefensive; case PARTY -> partyStartDefensive;
            case CLAN -> clanStartDefensive; };
        int per = switch (k) { case SOLO -> soloDefensivePerStage; case PARTY -> partyDefensivePerStage;
            case CLAN -> clanDefensivePerStage; };
        // A negative stage counts as 0. With the defaults, SOLO at stage 3 gets 4 + 3 × 1 = 7
        // defensive chunks and PARTY gets 6 + 3 × 2 = 12.
        return start + Math.max(0, stage) * per;
    }

    /** ТЕРРИТОРИАЛЬНЫЕ чанки на стадии {@code stage}. */
    public int territorialChunksForStage(BetaState.Kind k, int stage) {
        int start = switch (k) { case SOLO -> soloStartTerritorial; case PARTY -> partyStartTerritorial;
            case CLAN -> clanStartTerritorial; };
        int per = switch (k) { case SOLO -> soloTerritorialPerStage; case PARTY -> partyTerritorialPerStage;
            case CLAN -> clanTerritorialPerStage; };
        return start + Math.max(0, stage) * per;
    }

    /** ПОЛНЫЙ бюджет на стадии (защита+территория). */
    public int chunksForStage(BetaState.Kind k, int stage) {
        // With the defaults, PARTY at stage 3 totals (6 + 3 × 2) + (4 + 3 × 2) = 12 + 10 = 22
        // chunks.
        return defensiveChunksForStage(k, stage) + territorialChunksForStage(k, stage);
    }

    /** Высота вверх по режиму и стадии: база + стадия × прирост. */
    public int heightUp(BetaState.Kind k, int stage) {
        // Unlike the chunk budgets, stage is not clamped here, so a negative stage lowers the
        // height. With the defaults, SOLO at stage 2 gives 35 + 2 × 5 = 45 and CLAN at stage 10
        // gives 45 + 70 = 115.
        return switch (k) {
            case SOLO -> soloUpBase + stage * soloUpPerStage;
            case PARTY -> partyUpBase + stage * partyUpPerStage;
            case CLAN -> clanUpBase + stage * clanUpPerStage;
        };
    }

    /** Высота вниз по режиму и стадии: база + стадия × прирост. */
    public int heightDown(BetaState.Kind k, int stage) {
        // With the defaults, SOLO at stage 2 gives 7 + 2 × 3 = 13 and CLAN at stage 10 gives 15 +
        // 10 × 5 = 65.
        return switch (k) {
            case SOLO -> soloDownBase + stage * soloDownPerStage;
            case PARTY -> partyDownBase + stage * partyDownPerStage;
            case CLAN -> clanDownBase + stage * clanDownPerStage;
        };
    }

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("burmalda_beta.json");
    }

    private static BetaConfig defaults() {
        BetaConfig c = new BetaConfig();
        // Entry i is the price of stage i + 1: SOLO costs 8, 16, … 80 iron ingots, PARTY 4 … 40
        // gold ingots, CLAN 1 … 10 diamonds.
        for (int i = 0; i < 10; i++) {
            c.soloPrices.add(new StageCost("minecraft:iron_ingot", 8 * (i + 1)));
            c.partyPrices.add(new StageCost("minecraft:gold_ingot", 4 * (i + 1)));
            c.clanPrices.add(new StageCost("minecraft:diamond", i + 1));
        }
        return c;
    }

    public static BetaConfig load() {
        Path f = file();
        try {
            // On first run the defaults are written to disk so the file exists for editing.
            if (!Files.exists(f)) {
                BetaConfig d = defaults();
                d.save();
                return d;
            }
            try (BufferedReader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                BetaConfig c = GSON.fromJson(r, BetaConfig.class);
                // Gson returns null for an empty file. Then defaults are returned but not saved,
                // and no padding is needed because defaults already holds ten prices per mode.
                if (c == null) return defaults();
                // The JSON may set a list to null or give fewer than ten entries, so padding runs
                // after every successful parse.
                c.fillPrices();
                return c;
            }
        } catch (Throwable t) {
            // Catching Throwable also covers malformed JSON and wrong value types. The broken file
            // stays on disk untouched.
            Beta.LOGGER.warn("[burmalda-beta] Не смог прочитать {}: {} — использую дефолты", f, t.toString());
            return defaults();
        }
    }

    /**
     * Pads each list to exactly ten entries with the same formula as defaults, continuing from the
     * current size: a file with three SOLO prices gains iron at 32, 40, … 80. Lists longer than
     * ten are kept, and the target of ten does not follow maxStage.
     */
    private void fillPrices() {
        if (soloPrices == null) soloPrices = new ArrayList<>();
        if (partyPrices == null) partyPrices = new ArrayList<>();
        if (clanPrices == null) clanPrices = new ArrayList<>();
        while (soloPrices.size() < 10) soloPrices.add(new StageCost("minecraft:iron_ingot", 8 * (soloPrices.size() + 1)));
        while (partyPrices.size() < 10) partyPrices.add(new StageCost("minecraft:gold_ingot", 4 * (partyPrices.size() + 1)));
        while (clanPrices.size() < 10) clanPrices.add(new StageCost("minecraft:diamond", clanPrices.size() + 1));
    }

    /**
     * Writes every public field, the price lists included, and creates the config directory first
     * if needed. The static GSON field is not serialized, and failures are only logged.
     */
    public void save() {
        try {
            Files.createDirectories(file().getParent());
            try (BufferedWriter w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (Throwable t) {
            Beta.LOGGER.warn("[burmalda-beta] Не смог записать {}: {}", file(), t.toString());
        }
    }

    /** Парсит стоимость(и): {@code [{"item":"id","count":N}]}. */
    public static List<StageCost> parseCosts(String json) {
        // A non-array input gives an empty list and non-object elements are skipped. A missing
        // item becomes iron ingot and a missing count becomes 1, with count raised to at least 1.
        // Any exception keeps the entries gathered so far:
        // [{"item":"minecraft:diamond","count":0},{},5] yields diamond×1 and iron_ingot×1.
        List<StageCost> out = new ArrayList<>();
        try {
            JsonElement el = JsonParser.parseString(json);
            if (!el.isJsonArray()) return out;
            for (JsonElement e : el.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                String item = o.has("item") ? o.get("item").getAsString() : "minecraft:iron_ingot";
                int count = o.has("count") ? o.get("count").getAsInt() : 1;
                out.add(new StageCost(item, Math.max(1, count)));
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * Produces the same [{"item","count"}] shape that parseCosts reads, so the two round-trip. It
     * uses no state of this instance.
     */
    public JsonArray costsToJson(List<StageCost> list) {
        JsonArray a = new JsonArray();
        for (StageCost s : list) {
            JsonObject o = new JsonObject();
            o.addProperty("item", s.item);
            o.addProperty("count", s.count);
            a.add(o);
        }
        return a;
    }

    /** Одна оплата: предмет + количество. */
    public static final class StageCost {
        /**
         * Gson uses these no-arg defaults for keys a price object omits, so {} loads as 8 iron
         * ingots.
         */
        public String item = "minecraft:iron_ingot";
        public int count = 8;
        public StageCost() {}
        public StageCost(String item, int count) { this.item = item; this.count = count; }
    }
}
