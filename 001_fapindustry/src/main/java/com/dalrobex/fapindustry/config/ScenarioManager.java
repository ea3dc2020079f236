package com.dalrobex.fapindustry.config;

import com.dalrobex.fapindustry.block.CollectorFunction;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Holds the scenario of {@code config/fapindustry_scenario.json} twice: the live copy that the
 * collectors and locks use, and the draft that the editor changes. Saving writes the draft to the
 * file only; the live copy follows on the next reload.
 */
public final class ScenarioManager {
    private static final String FILE = "fapindustry_scenario.json";
    /**
     * Id of the scenario written when no file exists yet, and used when the file's id is blank.
     */
    private static final String DEFAULT_ID = "fapindustry_default";
    /**
     * Every FapScenario field is stored under its snake_case name, e.g. permanent_craft_bans.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private volatile FapScenario scenario = empty(DEFAULT_ID);
    private volatile FapScenario draft = scenario;

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }

    /** Live scenario; never null. */
    public FapScenario scenario() {
        return scenario;
    }

    /** Scenario as last saved by the editor; never null. */
    public FapScenario draft() {
        return draft;
    }

    /**
     * Reads the file; the live copy and the draft both become what it holds. A missing file gives
     * an empty scenario, which is written out. On a read error both copies stay as they were.
     */
    public synchronized void reload() throws IOException {
        Path path = file();
        FapScenario loaded;
        if (Files.exists(path)) {
            ScenarioFile stored = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), ScenarioFile.class);
            // An empty file reads as null and counts as an empty scenario.
            loaded = stored == null ? empty(DEFAULT_ID) : stored.toScenario();
        } else {
            loaded = empty(DEFAULT_ID);
            write(loaded);
        }
        scenario = loaded;
        draft = loaded;
    }

    /**
     * Writes the draft only. The running scenario changes after /fapindustry reload.
     */
    public synchronized void save(FapScenario next) throws IOException {
        validate(next);
        write(next);
        draft = next;
    }

    /**
     * Drops every stage and permanent ban from both copies and from the file; the id stays.
     */
    public synchronized void clear() throws IOException {
        FapScenario cleared = empty(draft.scenarioId());
        write(cleared);
        scenario = cleared;
        draft = cleared;
    }

    /**
     * Names stage {@code number} (1-based) of the draft and saves it; "default" (any case) or "-"
     * clears the name. The caller reloads to apply it.
     */
    public synchronized void renameDraftStage(CollectorFunction type, int number, String name) throws IOException {
        String value = name == null || name.trim().equalsIgnoreCase("default") || name.trim().equals("-")
                ? "" : name.trim();
        FapScenario current = draft;
        boolean border = type == CollectorFunction.BORDER;
        int count = border ? current.borderStages().size() : current.craftStages().size();
        if (number < 1 || number > count) {
            throw new IllegalArgumentException("этапа №" + number + " нет (в черновике этапов "
                    + (border ? "границы" : "крафтов") + ": " + count + ")");
        }
        int index = number - 1;
        List<FapScenario.BorderStage> borders = new ArrayList<>(current.borderStages());
        List<FapScenario.CraftStage> crafts = new ArrayList<>(current.craftStages());
        if (border) {
            FapScenario.BorderStage s = borders.get(index);
            borders.set(index, new FapScenario.BorderStage(value, s.requirements(), s.addBlocks(), s.seconds(),
                    s.nameColor(), s.numeralColor()));
        } else {
            FapScenario.CraftStage s = crafts.get(index);
            crafts.set(index, new FapScenario.CraftStage(s.key(), value, s.requirements(), s.unlockItems(),
                    s.nameColor(), s.numeralColor(), s.flags()));
        }
        save(new FapScenario(current.scenarioId(), borders, crafts, current.permanentCraftBans(), current.banFlags()));
    }

    /**
     * Drops the stages the editor created but never filled: a stage without any requirement can
     * never be completed. Order and every other field are kept.
     */
    public static FapScenario stripIncompleteDraftStages(FapScenario source) {
        List<FapScenario.BorderStage> borders = source.borderStages().stream()
                .filter(stage -> !stage.requirements().isEmpty()).toList();
        List<FapScenario.CraftStage> crafts = source.craftStages().stream()
                .filter(stage -> !stage.requirements().isEmpty()).toList();
        return new FapScenario(source.scenarioId(), borders, crafts, source.permanentCraftBans(), source.banFlags());
    }

    private static FapScenario empty(String id) {
        return new FapScenario(id, List.of(), List.of(), List.of());
    }

    /**
     * Refuses what the file could not hold sensibly: a blank id, blank or repeated craft keys,
     * blank item ids, counts below 1 and negative border values.
     */
    private static void validate(FapScenario value) {
        if (value == null || value.scenarioId() == null || value.scenarioId().isBlank()) {
            throw new IllegalArgumentException("сценарий без id");
        }
        for (FapScenario.BorderStage stage : value.borderStages()) {
            checkRequirements(stage.requirements());
            if (!(stage.addBlocks() >= 0) || Double.isInfinite(stage.addBlocks()) || stage.seconds() < 0) {
                throw new IllegalArgumentException("отрицательное расширение или время у этапа границы");
            }
        }
        Set<String> keys = new HashSet<>();
        for (FapScenario.CraftStage stage : value.craftStages()) {
            if (stage.key() == null || stage.key().isBlank() || !keys.add(stage.key())) {
                throw new IllegalArgumentException("пустой или повторный ключ этапа крафтов: " + stage.key());
            }
            checkRequirements(stage.requirements());
        }
    }

    private static void checkRequirements(List<FapScenario.ItemRequirement> requirements) {
        for (FapScenario.ItemRequirement requirement : requirements) {
            if (requirement.itemId() == null || requirement.itemId().isBlank() || requirement.requiredCount() < 1) {
                throw new IllegalArgumentException("неверное требование: " + requirement);
            }
        }
    }

    private static void write(FapScenario value) throws IOException {
        Path path = file();
        Files.createDirectories(path.getParent());
        // Written next to the target and moved over it, so a failed write never leaves half a file.
        Path tmp = path.resolveSibling(FILE + ".tmp");
        Files.writeString(tmp, GSON.toJson(ScenarioFile.of(value)), StandardCharsets.UTF_8);
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * JSON shape of the file. Plain classes rather than the records, so that a key missing from a
     * hand-edited file reads as an empty list or a default instead of failing.
     */
    private static final class ScenarioFile {
        String scenarioId;
        List<BorderStageFile> borderStages;
        List<CraftStageFile> craftStages;
        List<String> permanentCraftBans;
        String banFlags;

        static ScenarioFile of(FapScenario value) {
            ScenarioFile file = new ScenarioFile();
            file.scenarioId = value.scenarioId();
            file.borderStages = value.borderStages().stream().map(BorderStageFile::of).toList();
            file.craftStages = value.craftStages().stream().map(CraftStageFile::of).toList();
            file.permanentCraftBans = value.permanentCraftBans();
            file.banFlags = value.banFlags();
            return file;
        }

        FapScenario toScenario() {
            List<FapScenario.BorderStage> borders = new ArrayList<>();
            for (BorderStageFile stage : list(borderStages)) if (stage != null) borders.add(stage.toStage());
            List<FapScenario.CraftStage> crafts = new ArrayList<>();
            for (CraftStageFile stage : list(craftStages)) {
                if (stage != null) crafts.add(stage.toStage(crafts.size()));
            }
            String id = scenarioId == null || scenarioId.isBlank() ? DEFAULT_ID : scenarioId.trim();
            return new FapScenario(id, borders, crafts, strings(permanentCraftBans), banFlags);
        }
    }

    private static final class BorderStageFile {
        String name;
        List<RequirementFile> requirements;
        double addBlocks;
        int seconds;
        String nameColor;
        String numeralColor;

        static BorderStageFile of(FapScenario.BorderStage stage) {
            BorderStageFile file = new BorderStageFile();
            file.name = stage.name();
            file.requirements = stage.requirements().stream().map(RequirementFile::of).toList();
            file.addBlocks = stage.addBlocks();
            file.seconds = stage.seconds();
            file.nameColor = stage.nameColor();
            file.numeralColor = stage.numeralColor();
            return file;
        }

        FapScenario.BorderStage toStage() {
            return new FapScenario.BorderStage(name, requirements(requirements), addBlocks, seconds, nameColor, numeralColor);
        }
    }

    private static final class CraftStageFile {
        String key;
        String name;
        List<RequirementFile> requirements;
        List<String> unlockItems;
        String nameColor;
        String numeralColor;
        String flags;

        static CraftStageFile of(FapScenario.CraftStage stage) {
            CraftStageFile file = new CraftStageFile();
            file.key = stage.key();
            file.name = stage.name();
            file.requirements = stage.requirements().stream().map(RequirementFile::of).toList();
            file.unlockItems = stage.unlockItems();
            file.nameColor = stage.nameColor();
            file.numeralColor = stage.numeralColor();
            file.flags = stage.flags();
            return file;
        }

        /** A stage without a key gets craft_stage_N from its position, as the editor names them. */
        FapScenario.CraftStage toStage(int index) {
            String stageKey = key == null || key.isBlank() ? "craft_stage_" + (index + 1) : key.trim();
            return new FapScenario.CraftStage(stageKey, name, requirements(requirements), strings(unlockItems),
                    nameColor, numeralColor, flags);
        }
    }

    private static final class RequirementFile {
        String itemId;
        int requiredCount;

        static RequirementFile of(FapScenario.ItemRequirement requirement) {
            RequirementFile file = new RequirementFile();
            file.itemId = requirement.itemId();
            file.requiredCount = requirement.requiredCount();
            return file;
        }
    }

    private static <T> List<T> list(List<T> values) {
        return values == null ? List.of() : values;
    }

    /** Null and blank entries are dropped, the rest trimmed. */
    private static List<String> strings(List<String> values) {
        List<String> out = new ArrayList<>();
        for (String value : list(values)) if (value != null && !value.isBlank()) out.add(value.trim());
        return out;
    }

    private static List<FapScenario.ItemRequirement> requirements(List<RequirementFile> values) {
        List<FapScenario.ItemRequirement> out = new ArrayList<>();
        for (RequirementFile value : list(values)) {
            if (value != null && value.itemId != null && !value.itemId.isBlank()) {
                out.add(new FapScenario.ItemRequirement(value.itemId.trim(), value.requiredCount));
            }
        }
        return out;
    }
}
