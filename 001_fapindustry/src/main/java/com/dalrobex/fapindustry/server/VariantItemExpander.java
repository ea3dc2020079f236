package com.dalrobex.fapindustry.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Widens a locked item set to whole colour families of modded items: an id whose path holds a dye
 * colour (create:white_seat) belongs to the family create:*_seat, and every registered item of
 * that family is locked with it. Vanilla ids are never expanded, so a vanilla ban stays exact.
 */
public final class VariantItemExpander {
    /**
     * Two-word colours come first, so light_blue is matched before blue.
     */
    private static final List<String> COLOURS = List.of("light_blue", "light_gray", "white", "orange", "magenta",
            "yellow", "lime", "pink", "gray", "cyan", "purple", "blue", "brown", "green", "red", "black");
    /** At most this many sibling ids are named on one summary line. */
    private static final int LISTED = 8;

    private VariantItemExpander() {
    }

    /** The ids plus the registered siblings of every modded id that belongs to a family. */
    public static Set<String> expandSet(Set<String> ids) {
        Set<String> out = new LinkedHashSet<>(ids);
        Map<String, List<String>> families = families();
        for (String id : ids) {
            String family = familyOf(id);
            if (family != null) {
                out.addAll(families.getOrDefault(family, List.of()));
            }
        }
        return out;
    }

    /** One line per id that gained siblings, for the log. */
    public static List<String> expansionsSummary(Set<String> ids) {
        List<String> lines = new ArrayList<>();
        Map<String, List<String>> families = families();
        for (String id : ids) {
            String family = familyOf(id);
            if (family == null) {
                continue;
            }
            List<String> added = new ArrayList<>(families.getOrDefault(family, List.of()));
            added.removeAll(ids);
            if (!added.isEmpty()) {
                lines.add(id + " -> +" + added.size() + " (" + family + "): " + listed(added));
            }
        }
        return lines;
    }

    /** Text for /burmaldrop variants: the family of the id and its registered members. */
    public static String describe(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) {
            return itemId + ": не похоже на id предмета.";
        }
        if (id.getNamespace().equals("minecraft")) {
            return id + ": ванильный id, варианты не раскрываются.";
        }
        String family = familyOf(id.toString());
        if (family == null) {
            return id + ": вариантов нет (в id нет цвета), запрещается только он сам.";
        }
        List<String> members = families().getOrDefault(family, List.of());
        return id + ": семья " + family + " — " + members.size() + " предмет(ов) в реестре: " + listed(members);
    }

    /**
     * Family key of a modded id, e.g. create:*_seat for create:white_seat; null for vanilla ids,
     * unparsable ids and paths without a colour word.
     */
    private static String familyOf(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null || id.getNamespace().equals("minecraft")) {
            return null;
        }
        // Padding with underscores makes every colour match only as whole words: "redstone" keeps
        // its "red".
        String path = "_" + id.getPath() + "_";
        for (String colour : COLOURS) {
            String word = "_" + colour + "_";
            int at = path.indexOf(word);
            if (at >= 0) {
                String key = path.substring(0, at) + "_*_" + path.substring(at + word.length());
                return id.getNamespace() + ":" + key.substring(1, key.length() - 1);
            }
        }
        return null;
    }

    /** Registered modded items grouped by family key, in registry order. */
    private static Map<String, List<String>> families() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            String family = familyOf(id.toString());
            if (family != null) {
                out.computeIfAbsent(family, key -> new ArrayList<>()).add(id.toString());
            }
        }
        return out;
    }

    private static String listed(List<String> ids) {
        String shown = String.join(", ", ids.subList(0, Math.min(LISTED, ids.size())));
        return ids.size() > LISTED ? shown + ", … (+" + (ids.size() - LISTED) + ")" : shown;
    }
}
