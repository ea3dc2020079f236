package com.dalrobex.fapindustry.burmalda;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Ручные цены предметов из {@code config/burmalda_prices.json}: объект id → число,
 * либо такой же объект под ключом "values". Ключи "format", "comment" и "values" пропускаются,
 * числа округляются, отрицательные и нечисловые значения отбрасываются.
 * Файл перечитывается через reload() или при смене mtime (проверка в ensureLoaded).
 */
public final class BurmaldaPriceStore {

    /**
     * The file is looked up in the config directory on every call to filePath(), so reload() and
     * ensureLoaded() always check the same location.
     */
    public static final String FILE = "burmalda_prices.json";

    private static final BurmaldaPriceStore INSTANCE = new BurmaldaPriceStore();

    /**
     * Guarded by this instance's lock; values() hands out an immutable copy, so callers never see
     * a reload half-applied.
     */
    private final Map<String, Long> values = new LinkedHashMap<>();
    /**
     * Bumped under the lock on every reload, including when the file is missing; read without the
     * lock, so callers compare it to spot a price change.
     */
    private volatile long stamp;
    private volatile long loadedMtime = Long.MIN_VALUE;
    private volatile boolean loaded;

    private BurmaldaPriceStore() {}

    public static BurmaldaPriceStore get() {
        return INSTANCE;
    }

    /** Путь к файлу. */
    public static Path filePath() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }

    /** Копия таблицы id → цена. */
    public synchronized Map<String, Long> values() {
        return Map.copyOf(values);
    }

    /** Сколько записей. */
    public synchronized int size() {
        return values.size();
    }

    /** Цена по id предмета; {@code null}, если записи нет. */
    public synchronized Long get(String itemId) {
        return values.get(itemId);
    }

    /** Счётчик версии цен. */
    public long stamp() {
        return stamp;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Перечитать файл. Нечисловые/отрицательные строки пропускаются с предупреждением.
     *
     * @return число загруженных записей; если файла нет — 0, когда до этого были записи, иначе -1;
     *         -1 при ошибке чтения
     */
    public synchronized int reload() {
        Path path = filePath();
        if (!Files.exists(path)) {
            boolean hadAny = !values.isEmpty();
            values.clear();
            loaded = true;
            // Matches the MIN_VALUE that ensureLoaded uses for a missing file, so a missing file
            // is not reread on every call; the file appearing triggers a reload.
            loadedMtime = Long.MIN_VALUE;
            stamp++;
            return hadAny ? 0 : -1;
        }
        try {
            Map<String, Long> parsed = new LinkedHashMap<>();
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            // A "values" key that is not an object is ignored here and skipped below, so the root
            // object is read instead.
            JsonObject source = root.has("values") && root.get("values").isJsonObject()
                    ? root.getAsJsonObject("values") : root;
            for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
                String key = entry.getKey();
                if ("format".equals(key) || "comment".equals(key) || "values".equals(key)) continue;
                try {
                    double raw = entry.getValue().getAsDouble();
                    // Rounds half up: 2.5 becomes 3, and -0.4 becomes 0 and is kept, while -0.6
                    // becomes -1 and is dropped.
                    long value = Math.round(raw);
                    if (value < 0) {
                        Burmalda.LOGGER.warn("[Burmaldrop] {}={}: отрицательная цена игнорируется", FILE, key);
                        continue;
                    }
                    parsed.put(key, value);
                } catch (Exception e) {
                    Burmalda.LOGGER.warn("[Burmaldrop] {}={}: не число, игнорируется", FILE, key);
                }
            }
            // Entries are parsed into a separate map first, so a broken file leaves the previous
            // prices in place.
            values.clear();
            values.putAll(parsed);
            loadedMtime = Files.getLastModifiedTime(path).toMillis();
            loaded = true;
            stamp++;
            Burmalda.LOGGER.info("[Burmaldrop] Ручные цены: {} записей из {}", parsed.size(), path);
            return parsed.size();
        } catch (Exception e) {
            Burmalda.LOGGER.warn("[Burmaldrop] Не смог прочитать {}: {}", FILE, e.toString());
            return -1;
        }
    }

    /** Перечитать файл, если он ещё не загружен или изменился на диске. @return счётчик версии цен */
    public long ensureLoaded() {
        try {
            Path path = filePath();
            long mtime = Files.exists(path) ? Files.getLastModifiedTime(path).toMillis() : Long.MIN_VALUE;
            // After a failed read, loaded and loadedMtime stay unchanged, so the next call tries
            // again.
            if (!loaded || mtime != loadedMtime) reload();
        } catch (Throwable ignored) {
        }
        return stamp;
    }
}
