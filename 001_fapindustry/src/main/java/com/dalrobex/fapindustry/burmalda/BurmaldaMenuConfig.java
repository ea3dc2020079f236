/*
 * Holds the button menu's settings: a title, text pages and tiles on an 8×4 grid, stored as
 * pretty-printed JSON in the game's config directory. active() caches one shared instance, loading
 * it from file() on first use, and invalidate() swaps in a new instance. The instance can also be
 * rebuilt from a JSON string or gzipped bytes. Each parse path passes the result through
 * sanitize(), which fixes page ids and lines and drops bad or overlapping tiles. When input is
 * null or unreadable, createDefault() supplies a five-page, seven-tile menu.
 */
package com.dalrobex.fapindustry.burmalda;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Конфиг кнопочного меню: страницы с текстом и кнопки-плитки на сетке 8×4.
 * Файл — `config/burmalda_menu.json`.
 */
public final class BurmaldaMenuConfig {
    /**
     * One shared Gson for every read and write; HTML escaping is off, so characters such as < > &
     * and = stay literal in the file and in the JSON string.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    /**
     * Stays null until the first active() or invalidate(); after that it holds the instance every
     * active() caller shares.
     */
    private static final AtomicReference<BurmaldaMenuConfig> ACTIVE =
            new AtomicReference<>();

    /** Путь к файлу конфига. */
    public static Path file() { return FMLPaths.CONFIGDIR.get().resolve("burmalda_menu.json"); }

    /** Текущий конфиг; при первом обращении загружается из файла. */
    public static BurmaldaMenuConfig active() {
        // Only the first call reads the file; later calls return the cached object until
        // invalidate() replaces it, so edits to the file on disk are not picked up by this method
        // alone.
        BurmaldaMenuConfig c = ACTIVE.get();
        if (c == null) {
            c = load(file());
            ACTIVE.set(c);
        }
        return c;
    }

    /** Подменяет активную копию (см. {@link #active}). */
    public static void invalidate(BurmaldaMenuConfig updated) { ACTIVE.set(updated); }

    /** Заголовок меню. */
    public String title = "БУРМАЛЯНДИЯ";
    /**
     * After sanitize() no entry has a null field, and every id is non-blank and unique ignoring
     * case.
     */
    public List<MenuPage> pages = new ArrayList<>();
    /**
     * After sanitize() the list keeps its original order but holds only tiles that link to a known
     * page or a prefixed link, fit the grid and overlap no earlier tile.
     */
    public List<MenuButtonDef> buttons = new ArrayList<>();

    /** Сетка карусели: 8 столбцов, 4 ряда — 2×2-тайлы дают 4×2 = 8 кнопок. */
    public static final int GRID_COLS = 8;
    /**
     * sanitize() clamps each tile against these bounds, so a 2-wide tile can start at column 6 at
     * most and a 2-high tile at row 2 at most.
     */
    public static final int GRID_ROWS = 4;

    /** Имена встроенных изображений для страниц. */
    public static final List<String> GALLERY = List.of(
            "lore_airship", "lore_map", "lore_founders", "lore_war", "lore_skywhale",
            "lore_storm", "lore_library", "lore_burmalda", "lore_beacon", "lore_ruins",
            "clan_gears", "clan_sky", "clan_forge", "clan_trade", "clan_military",
            "clan_explorers", "clan_engineers", "clan_council",
            "feat_roulette", "feat_progression", "feat_border", "feat_collector",
            "feat_missiles", "feat_cannons", "feat_trains", "feat_factory",
            "feat_voice", "feat_events", "mechanics_crafting", "welcome");

    /** Одна страница меню с текстом. */
    public static class MenuPage {
        /**
         * Matched ignoring case by pageById() and by sanitize(); a blank or repeated id is
         * replaced with an automatic "pageN" id.
         */
        public String id = "";
        public String title = "";
        public String subtitle = "";
        public String image = "";
        /**
         * sanitize() turns null lines into empty strings, cuts each line to 120 characters and
         * keeps at most 200 lines.
         */
        public List<String> text = new ArrayList<>();
    }

    /** Одна плитка на сетке карусели. */
    public static class MenuButtonDef {
        /** id страницы или ссылка с префиксом cmd:, chat:, act: или input:. */
        public String page = "";
        /**
         * Top-left cell of the tile, counted from zero; sanitize() clamps it so the whole tile
         * stays inside the grid.
         */
        public int col = 0;
        public int row = 0;
        /** Ширина/высота тайла в клетках. */
        public int w = 1;
        /**
         * sanitize() limits both w and h to the range 1 to 2.
         */
        public int h = 1;
        /** Надпись поверх тайла. */
        public String title = "";
        public String subtitle = "";
        /** item-id иконки для плитки. */
        public String icon = "";
    }

    /** Загружает конфиг; если файла нет — создаёт и сохраняет дефолтный. */
    public static BurmaldaMenuConfig load(Path path) {
        // Three outcomes: a missing file yields a default that is also written to disk, empty JSON
        // yields a default that is not saved, and any exception, including malformed JSON, is
        // logged and yields a default while the broken file stays as it is.
        try {
            if (!Files.exists(path)) {
                BurmaldaMenuConfig def = createDefault();
                // save() logs its own errors, so the default is still returned even when it could
                // not be written.
                def.save(path);
                Burmalda.LOGGER.info("[Burmalda] Создан дефолтный конфиг меню: {} (страниц: {})", path, def.pages.size());
                return def;
            }
            try (BufferedReader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                BurmaldaMenuConfig cfg = GSON.fromJson(r, BurmaldaMenuConfig.class);
                // Gson returns null for input with no JSON value, for example an empty file.
                return cfg == null ? createDefault() : cfg.sanitize();
            }
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmalda] Не смог прочитать конфиг меню {}, использую дефолт", path, t);
            return createDefault();
        }
    }

    /** Сохранить конфиг в файл. */
    public void save(Path path) {
        try {
            Files.createDirectories(path.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // Writes the fields exactly as they are; nothing is sanitized on the way out.
                GSON.toJson(this, w);
            }
        } catch (Throwable t) {
            Burmalda.LOGGER.error("[Burmalda] Не смог записать конфиг меню {}", path, t);
        }
    }

    /**
     * Same pretty-printed format as the file. Pair it with fromJson() to copy a config as text.
     */
    public String toJson() {
        return GSON.toJson(this);
    }

    public static BurmaldaMenuConfig fromJson(String json) {
        // Unlike load(), this method does not catch exceptions, so malformed JSON throws Gson's
        // parse exception to the caller.
        BurmaldaMenuConfig cfg = GSON.fromJson(json, BurmaldaMenuConfig.class);
        return cfg == null ? createDefault() : cfg.sanitize();
    }

    /** Конфиг в виде JSON, сжатого GZIP. */
    public byte[] toGzip() {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf);
                 OutputStreamWriter w = new OutputStreamWriter(gz, StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
            // The try-with-resources has already closed the writer and the GZIP stream here, which
            // writes the GZIP trailer; reading buf inside that block would give a stream cut off
            // before its end.
            return buf.toByteArray();
        } catch (IOException e) {
            // Writing into an in-memory buffer has no file to fail on; the checked exception is
            // wrapped only to keep the signature free of it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses toGzip(); bytes that are not GZIP data raise an IOException, which comes back
     * wrapped in a RuntimeException.
     */
    public static BurmaldaMenuConfig fromGzip(byte[] bytes) {
        try (InputStreamReader r = new InputStreamReader(
                new GZIPInputStream(new ByteArrayInputStream(bytes)), StandardCharsets.UTF_8)) {
            BurmaldaMenuConfig cfg = GSON.fromJson(r, BurmaldaMenuConfig.class);
            return cfg == null ? createDefault() : cfg.sanitize();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Очистка: ограничивает длины, даёт id страницам без уникального id, вписывает
     * плитки в сетку, отбрасывает кнопки с неизвестной страницей и перекрывающиеся плитки.
     */
    public BurmaldaMenuConfig sanitize() {
        // A null or blank title falls back to the default, and a longer one is cut to its first 32
        // characters.
        if (title == null || title.isBlank()) title = "БУРМАЛЯНДИЯ";
        if (title.length() > 32) title = title.substring(0, 32);
        if (pages == null) pages = new ArrayList<>();
        if (buttons == null) buttons = new ArrayList<>();

        // Страницы без уникальных id дополучают авто-id; поля — без null.
        Set<String> pageIds = new HashSet<>();
        // A single counter serves all pages, so automatic ids keep rising through the list and are
        // never handed out twice.
        int n = 1;
        for (MenuPage p : pages) {
            // Example: ids "", "page1", "Lore", "lore" become "page2"? No — the blank first page
            // takes "page1", the second page's "page1" is then a duplicate and gets "page2",
            // "Lore" keeps its id, and "lore" repeats it ignoring case and gets "page3".
            if (p.id == null || p.id.isBlank() || !pageIds.add(p.id.toLowerCase(Locale.ROOT))) {
                String id;
                // Skips numbers whose id is already taken, including ids claimed by earlier pages.
                while (pageIds.contains(id = "page" + n++)) { /* до свободного номера */ }
                p.id = id;
                pageIds.add(id);
            }
            if (p.title == null) p.title = "";
            if (p.subtitle == null) p.subtitle = "";
            if (p.image == null) p.image = "";
            if (p.text == null) p.text = new ArrayList<>();
            // Each null line is first set to "" so that the length check on the next line never
            // sees null.
            for (int i = 0; i < p.text.size(); i++) {
                String line = p.text.get(i);
                p.text.set(i, line == null ? "" : line);
                if (p.text.get(i).length() > 120) p.text.set(i, p.text.get(i).substring(0, 120));
            }
            // subList is only a view, so it is copied into a new list that keeps the first 200
            // lines.
            if (p.text.size() > 200) p.text = new ArrayList<>(p.text.subList(0, 200));
        }
        // Rebuilt from the final ids in lower case, so buttons are matched against the ids the
        // pages now carry.
        pageIds.clear();
        for (MenuPage p : pages) pageIds.add(p.id.toLowerCase(Locale.ROOT));

        List<MenuButtonDef> kept = new ArrayList<>();
        Set<String> occupied = new HashSet<>();
        for (MenuButtonDef b : buttons) {
            // page принимает id страницы меню или ссылку с префиксом cmd:, chat:, act: или input:.
            boolean linkPage = b != null && b.page != null
                    && (b.page.startsWith("cmd:") || b.page.startsWith("chat:")
                        || b.page.startsWith("act:") || b.page.startsWith("input:"));
            // The link prefixes must be in lower case, while page ids match ignoring case; a null
            // button, a null page or a name that matches neither form is dropped.
            if (b == null || b.page == null || !(linkPage || pageIds.contains(b.page.toLowerCase(Locale.ROOT)))) continue;
            // Example: w = 5 becomes 2, and w = 0 or a negative value becomes 1.
            b.w = Math.max(1, Math.min(2, b.w));
            b.h = Math.max(1, Math.min(2, b.h));
            // Example: w = 2 and col = 7 gives min(6, 7) = 6, and col = -3 becomes 0. Size is
            // clamped before position because the bound depends on the final size.
            b.col = Math.max(0, Math.min(GRID_COLS - b.w, b.col));
            b.row = Math.max(0, Math.min(GRID_ROWS - b.h, b.row));
            boolean clash = false;
            // Cells are keyed "col:row". Buttons earlier in the list win, and a later tile that
            // overlaps any taken cell is dropped whole; its cells are taken only when it is kept.
            for (int dc = 0; dc < b.w && !clash; dc++)
                for (int dr = 0; dr < b.h && !clash; dr++)
                    if (occupied.contains((b.col + dc) + ":" + (b.row + dr))) clash = true;
            if (clash) continue;
            // Example: a 2×2 tile kept at (0,0) takes cells 0:0, 1:0, 0:1 and 1:1, so a later 1×1
            // tile at col 1, row 1 is dropped.
            for (int dc = 0; dc < b.w; dc++)
                for (int dr = 0; dr < b.h; dr++) occupied.add((b.col + dc) + ":" + (b.row + dr));
            kept.add(b);
        }
        // Dropped buttons are lost from this object; a later save() writes only the kept ones.
        buttons = kept;
        return this;
    }

    /** Страница по id (регистр не важен). */
    public MenuPage pageById(String id) {
        // Linear scan; a null id, or an id matching no page, gives null.
        if (id == null) return null;
        for (MenuPage p : pages) {
            if (p.id.equalsIgnoreCase(id)) return p;
        }
        return null;
    }

    /** Дефолтный конфиг: пять страниц и семь кнопок. */
    public static BurmaldaMenuConfig createDefault() {
        // The default is returned without going through sanitize(); its ids are already unique and
        // its tiles do not overlap.
        BurmaldaMenuConfig c = new BurmaldaMenuConfig();
        c.title = "БУРМАЛЯНДИЯ";

        MenuPage lore = new MenuPage();
        lore.id = "lore";
        lore.title = "Лор Бурмаляндии";
        lore.subtitle = "как всё началось";
        lore.image = "lore_map";
        lore.text = List.of(
                "§6§lЛегенда о Бурмаляндии", "",
                "§fМир не всегда был таким. До Памятного Гудка",
                "§fнебо было чистым, и дирижабли летали свободно.", "",
                "§7Потом пришёл §fТуман§7. Он съедал земли,",
                "§7города и дороги. Уцелели лишь те, кто сумел",
                "§7поставить §fсборщики§7 — машины, что держат",
                "§7границу мира на замке.", "",
                "§fС тех пор каждая пядь земли отвоёвана:",
                "§7приносишь машины и припасы в сборщик —",
                "§7мир §aрасширяется§7, туман отступает,",
                "§7открываются новые земли и технологии.", "",
                "§6§lО Бурмалде", "",
                "§fБурмалда — бог удачи с дурным характером.",
                "§fГоворят, он был вором: крал у богов самые",
                "§fредкие вещи и прятал их в тумане.", "",
                "§7Теперь его рулетка — §f/burmaldrop§7: отдай",
                "§7предмет, назови мечту — и молись.",
                "§7Чем жирнее цель, тем тоньше шанс.",
                "§7Такова кривая Бурмалды: она несправедлива",
                "§7красиво — шанс падает быстрее цены.", "",
                "§8«Один предмет. Один шанс. Омайгад или в туман.»");

        MenuPage features = new MenuPage();
        features.id = "features";
        features.title = "Особенности сервера";
        features.subtitle = "что тут есть";
        features.image = "feat_roulette";
        features.text = List.of(
                "§6§lЧто ждёт в Бурмаляндии", "",
                "§f• §7Машины и механизмы §fCreate§7: фабрики,",
                "§7  поезда, конвейеры, шестерни до горизонта.",
                "§f• §7Настоящие §fдирижабли§7 и аэростаты —",
                "§7  строй свой флот и живи в небе.",
                "§f• §fРакеты и пушки§7: смотри под ноги.",
                "§f• §7Прогрессия через §fсборщики§7: мир",
                "§7  растёт только общими усилиями.",
                "§f• §fРулетка Бурмалдроп§7 — /burmaldrop",
                "§f• §7Голосовой чат — рация экипажа",
                "§f• §7Ивенты, кланы и война за туман", "",
                "§8Владелец может дополнять эту вкладку:",
                "§8/burmalda settings — редактор страниц.");

        MenuPage factions = new MenuPage();
        factions.id = "clans";
        factions.title = "Кланы";
        factions.subtitle = "небесные дома";
        factions.image = "clan_gears";
        factions.text = List.of(
                "§6§lКланы Бурмаляндии", "",
                "§fКлан — это больше, чем тег в чате.",
                "§fЭто ангар, дирижабль и общая касса.", "",
                "§7• §fДом Шестерён§7 — инженеры и фабрики",
                "§7• §fНебесный Дом§7 — пилоты и торговцы",
                "§7• §fКузнечный Дом§7 — оружие и оборона",
                "§7• §fДом Исследователей§7 — картографы тумана", "",
                "§7Объединяйтесь, чтобы быстрее открывать",
                "§7земли: сборщики принимают вклад от всех.", "",
                "§8Правила кланов придумает владелец —",
                "§8эта страница редактируется в /burmalda settings.");

        MenuPage rules = new MenuPage();
        rules.id = "rules";
        rules.title = "Защита Баз";
        rules.subtitle = "коллекторы и правила";
        rules.image = "feat_collector";
        rules.text = List.of(
                "§6§lПравила баз и коллекторов", "",
                "§f• §a/base settings§7 — настройки базы и черный список.",
                "§f• §7Ломать базу может §cТОЛЬКО владелец§7!",
                "§f• §7Время поломки базы: §eровно 20 секунд§7.",
                "§f• §6Граничные и крафтовые коллекторы§7 — §cНЕРАЗРУШИМЫЕ§7!",
                "§f• §7Защитный радиус базы: §a16 блоков§7 (до 32).",
                "§f• §7Враги из ЧС на базе получают §cпредупреждение§7.",
                "§f• §7Подсветка территории работает в §eXaero картах§7!");

        MenuPage commands = new MenuPage();
        commands.id = "commands";
        commands.title = "Команды";
        commands.subtitle = "список полезных команд";
        commands.image = "lore_library";
        commands.text = List.of(
                "§6§lОсновные команды сервера", "",
                "§f• §e/base settings§7 — панель настроек вашей базы",
                "§f• §e/burmaldrop§7 — рулетка улучшений Бурмалды",
                "§f• §e/party invite [ник]§7 — пригласить в группу",
                "§f• §e/clan create [имя]§7 — создать клан (от 3 игроков)",
                "§f• §e/clan invite [ник]§7 — пригласить в клан",
                "§f• §e/clan settings§7 — панель управления кланом",
                "§f• §e/clan democracy§7 — запустить выборы лидера");

        c.pages.add(lore);
        c.pages.add(features);
        c.pages.add(factions);
        c.pages.add(rules);
        c.pages.add(commands);

        // Дефолтные плитки 2×2: четыре в верхнем ряду, три в нижнем.
        c.buttons.add(button("cmd:burmaldrop", 0, 0, 2, 2, "РУЛЕТКА", "/burmaldrop", "minecraft:gold_block"));
        c.buttons.add(button("cmd:base settings", 2, 0, 2, 2, "МОЯ БАЗА", "/base settings", "minecraft:beacon"));
        c.buttons.add(button("features", 4, 0, 2, 2, "СЕРВЕР", "Create & флот", "minecraft:compass"));
        c.buttons.add(button("rules", 6, 0, 2, 2, "ПРАВИЛА", "базы и защита", "minecraft:shield"));
        // The top row uses columns 0, 2, 4 and 6 and fills all 8 columns. The bottom row starts at
        // column 1, so its three tiles cover columns 1 to 6 and leave columns 0 and 7 empty.
        c.buttons.add(button("clans", 1, 2, 2, 2, "КЛАНЫ", "союзы и пати", "minecraft:player_head"));
        c.buttons.add(button("commands", 3, 2, 2, 2, "КОМАНДЫ", "список команд", "minecraft:command_block"));
        c.buttons.add(button("lore", 5, 2, 2, 2, "ЛОР МИРА", "легенда тумана", "minecraft:book"));
        return c;
    }

    /**
     * Sets every field of a new tile as given, without clamping; sanitize() does the checks.
     */
    private static MenuButtonDef button(String page, int col, int row, int w, int h,
                                        String title, String subtitle, String icon) {
        MenuButtonDef b = new MenuButtonDef();
        b.page = page;
        b.col = col;
        b.row = row;
        b.w = w;
        b.h = h;
        b.title = title;
        b.subtitle = subtitle;
        b.icon = icon;
        return b;
    }

    /**
     * Same as the full helper, with title, subtitle and icon left as empty strings.
     */
    private static MenuButtonDef button(String page, int col, int row, int w, int h) {
        return button(page, col, row, w, h, "", "", "");
    }
}
