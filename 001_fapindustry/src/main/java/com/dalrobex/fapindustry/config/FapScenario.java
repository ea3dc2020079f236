/*
 * Holds one immutable scenario: an id, ordered border and craft stages, permanent craft bans and a
 * ban-flag string, with nested records for item requirements and the two stage kinds. Every
 * constructor copies its lists into unmodifiable ones and runs colours and flags through the
 * shared static normalizers, so stored values are already canonical. Shorter constructors delegate
 * to the full ones with empty names, empty ban lists or null colours and flags. A null flag string
 * is later read as every flag by the OrDefault accessors, and stage titles take a zero-based
 * position but number stages from one.
 */
package com.dalrobex.fapindustry.config;

import java.util.List;
import java.util.Locale;

public record FapScenario(
        String scenarioId,
        List<BorderStage> borderStages,
        List<CraftStage> craftStages,
        List<String> permanentCraftBans,
        String banFlags) {
    public FapScenario(
            String scenarioId,
            List<BorderStage> borderStages,
            List<CraftStage> craftStages,
            List<String> permanentCraftBans,
            String banFlags) {
        this.scenarioId = scenarioId;
        // List.copyOf makes the stored lists unmodifiable and rejects a null list or a null
        // element with a NullPointerException, so callers must pass empty lists rather than null.
        this.borderStages = List.copyOf(borderStages);
        this.craftStages = List.copyOf(craftStages);
        this.permanentCraftBans = List.copyOf(permanentCraftBans);
        this.banFlags = normalizeFlags(banFlags);
    }

    public FapScenario(
            String scenarioId,
            List<BorderStage> borderStages,
            List<CraftStage> craftStages,
            List<String> permanentCraftBans) {
        this(scenarioId, borderStages, craftStages, permanentCraftBans, null);
    }

    public FapScenario(
            String scenarioId,
            List<BorderStage> borderStages,
            List<CraftStage> craftStages) {
        this(scenarioId, borderStages, craftStages, List.of());
    }

    public String banFlagsOrDefault() {
        // A null result means no flags were given, so all seven flags apply in their fixed order.
        String normalized = normalizeFlags(banFlags);
        return normalized == null ? "D U I P B A C" : normalized;
    }

    public static String normalizeColor(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.trim();
        if (normalized.isEmpty()) {
            return null;
        }
        // A leading hash is optional and the result always has exactly one, e.g. " #A1B2C3 "
        // trims, strips to A1B2C3 and returns #a1b2c3, while "abc" or "#12345G" returns null.
        String hex = normalized.startsWith("#") ? normalized.substring(1) : normalized;
        if (hex.length() != 6 || !hex.matches("[0-9a-fA-F]{6}")) {
            return null;
        }
        return "#" + hex.toLowerCase();
    }

    public static String normalizeFlags(String value) {
        if (value == null) {
            return null;
        }
        // Flags match case-insensitively anywhere in the text, and the loop walks the fixed flag
        // order rather than the input, e.g. "cab x" becomes "CAB X", finds B, A and C, and returns
        // "B A C"; repeats and unknown letters are dropped.
        String source = value.trim().toUpperCase(Locale.ROOT);
        if (source.isEmpty()) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (char flag : new char[] {'D', 'U', 'I', 'P', 'B', 'A', 'C'}) {
            if (source.indexOf(flag) >= 0) {
                if (!result.isEmpty()) {
                    result.append(' ');
                }
                result.append(flag);
            }
        }
        // Input containing none of the seven letters returns null, the same as blank input, which
        // the default accessors treat as all flags.
        return result.isEmpty() ? null : result.toString();
    }

    public record ItemRequirement(String itemId, int requiredCount) {
    }

    public record CraftStage(String key, String name, List<ItemRequirement> requirements, List<String> unlockItems, String nameColor, String numeralColor, String flags) {
        public CraftStage(String key, String name, List<ItemRequirement> requirements, List<String> unlockItems, String nameColor, String numeralColor, String flags) {
            this.key = key;
            // A null name becomes empty so title and plainTitle can call isBlank without a null
            // check.
            this.name = name == null ? "" : name.trim();
            this.requirements = List.copyOf(requirements);
            this.unlockItems = List.copyOf(unlockItems);
            this.nameColor = FapScenario.normalizeColor(nameColor);
            this.numeralColor = FapScenario.normalizeColor(numeralColor);
            this.flags = FapScenario.normalizeFlags(flags);
        }

        public CraftStage(String key, String name, List<ItemRequirement> requirements, List<String> unlockItems, String nameColor, String numeralColor) {
            this(key, name, requirements, unlockItems, nameColor, numeralColor, null);
        }

        public CraftStage(String key, String name, List<ItemRequirement> requirements, List<String> unlockItems) {
            this(key, name, requirements, unlockItems, null, null, null);
        }

        public CraftStage(String key, List<ItemRequirement> requirements, List<String> unlockItems) {
            this(key, "", requirements, unlockItems, null, null, null);
        }

        public CraftStage(String key, String requirementItem, int requirementCount, List<String> unlockItems) {
            this(key, "", List.of(new ItemRequirement(requirementItem, requirementCount)), unlockItems, null, null, null);
        }

        public String flagsOrDefault() {
            String normalized = FapScenario.normalizeFlags(flags);
            return normalized == null ? "D U I P B A C" : normalized;
        }

        public String title(int index) {
            // Index is zero-based: index 2 gives the default prefix plus III, and any non-blank
            // name replaces the numbered label entirely.
            return name.isBlank() ? "Этап " + RomanNumerals.format(index + 1) : name;
        }

        public String plainTitle(int index) {
            return name.isBlank() ? "Этап " + (index + 1) : name;
        }
    }

    /**
     * A border stage stores addBlocks and seconds exactly as given with no range check, and unlike
     * a craft stage it has no key or flags.
     */
    public record BorderStage(String name, List<ItemRequirement> requirements, double addBlocks, int seconds, String nameColor, String numeralColor) {
        public BorderStage(String name, List<ItemRequirement> requirements, double addBlocks, int seconds, String nameColor, String numeralColor) {
            this.name = name == null ? "" : name.trim();
            this.requirements = List.copyOf(requirements);
            this.addBlocks = addBlocks;
            this.seconds = seconds;
            this.nameColor = FapScenario.normalizeColor(nameColor);
            this.numeralColor = FapScenario.normalizeColor(numeralColor);
        }

        public BorderStage(String name, List<ItemRequirement> requirements, double addBlocks, int seconds) {
            this(name, requirements, addBlocks, seconds, null, null);
        }

        public BorderStage(List<ItemRequirement> requirements, double addBlocks, int seconds) {
            this("", requirements, addBlocks, seconds);
        }

        public BorderStage(String requirementItem, int requirementCount, double addBlocks, int seconds) {
            this("", List.of(new ItemRequirement(requirementItem, requirementCount)), addBlocks, seconds);
        }

        public String title(int index) {
            return name.isBlank() ? "Этап " + RomanNumerals.format(index + 1) : name;
        }

        /**
         * Same label as title but with an Arabic number, e.g. index 0 gives the prefix plus 1.
         */
        public String plainTitle(int index) {
            return name.isBlank() ? "Этап " + (index + 1) : name;
        }
    }
}
