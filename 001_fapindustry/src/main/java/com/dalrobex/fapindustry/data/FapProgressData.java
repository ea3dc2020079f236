/*
 * Keeps world-wide progression for two collector tracks, border and craft, as saved data stored on
 * the overworld, so every dimension shares one copy. Each track has a stage index, per-item
 * deposit counts and one untyped legacy counter. addDeposited fills the counts,
 * requirementsComplete compares them with a scenario's item requirements, and completeStage
 * advances the index and wipes that track's deposits. migrateLegacyContribution moves the legacy
 * counter into the per-item map when a stage has exactly one requirement. Unlocked craft keys and
 * cleared stage numbers are kept as sets, and each change marks the data dirty so save persists
 * it.
 */
package com.dalrobex.fapindustry.data;

import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.config.FapScenario;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class FapProgressData extends SavedData {
    /**
     * Storage name that get passes to computeIfAbsent; existing saves are found under this name.
     */
    private static final String DATA_NAME = "fapindustry_progression";
    private static final String BORDER_DEPOSITS = "BorderDepositedByItem";
    private static final String CRAFT_DEPOSITS = "CraftDepositedByItem";

    /**
     * Empty means no scenario is bound yet; bindScenario and resetAll rely on that.
     */
    private String scenarioId = "";
    private int borderStageIndex;
    /**
     * Untyped total added by addDeposited(function, amount); deposited(function) counts it, but
     * per-item queries and requirement checks do not.
     */
    private int legacyBorderDeposited;
    private final Map<String, Integer> borderDepositedByItem = new HashMap<>();
    private int craftStageIndex;
    private int legacyCraftDeposited;
    private final Map<String, Integer> craftDepositedByItem = new HashMap<>();
    private final Set<String> unlockedCraftKeys = new HashSet<>();
    private final Set<Integer> clearedBorderStages = new HashSet<>();
    private final Set<Integer> clearedCraftStages = new HashSet<>();

    /**
     * Always goes through the overworld, so a call from any dimension returns the same instance; a
     * new empty instance is created when nothing is saved, otherwise load is used.
     */
    public static FapProgressData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(FapProgressData::new, FapProgressData::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE),
                DATA_NAME
        );
    }

    /**
     * The first non-blank id is stored and kept; later calls only report whether they match it.
     * Example: bound to "a", bindScenario("b") returns false and "a" stays. Null or blank ids
     * always return false.
     */
    public boolean bindScenario(String id) {
        if (id == null || id.isBlank()) {
            return false;
        }
        if (scenarioId.isEmpty()) {
            scenarioId = id;
            setDirty();
            return true;
        }
        return scenarioId.equals(id);
    }

    public String scenarioId() {
        return scenarioId;
    }

    public int stageIndex(CollectorFunction function) {
        return function == CollectorFunction.BORDER ? borderStageIndex : craftStageIndex;
    }

    /**
     * Sums the per-item counts plus the legacy counter, floored at zero. Example: {iron: 3, stone:
     * 5} with legacy 2 gives 10.
     */
    public int deposited(CollectorFunction function) {
        Map<String, Integer> itemDeposits = deposits(function);
        int total = itemDeposits.values().stream().mapToInt(Integer::intValue).sum();
        int legacy = function == CollectorFunction.BORDER ? legacyBorderDeposited : legacyCraftDeposited;
        return Math.max(0, total + legacy);
    }

    public int deposited(CollectorFunction function, String itemId) {
        return Math.max(0, deposits(function).getOrDefault(itemId, 0));
    }

    /**
     * Floored at zero so over-delivery reads as done. Example: required 64, deposited 70 gives 0
     * rather than -6.
     */
    public int remaining(FapScenario.ItemRequirement requirement, CollectorFunction function) {
        return Math.max(0, requirement.requiredCount() - deposited(function, requirement.itemId()));
    }

    /**
     * Runs only when there is exactly one requirement and no per-item deposits yet. A repeat call
     * is therefore a no-op once the map has an entry.
     */
    public void migrateLegacyContribution(CollectorFunction function, List<FapScenario.ItemRequirement> requirements) {
        if (requirements.size() != 1 || !deposits(function).isEmpty()) {
            return;
        }
        int legacy = function == CollectorFunction.BORDER ? legacyBorderDeposited : legacyCraftDeposited;
        if (legacy <= 0) {
            return;
        }
        FapScenario.ItemRequirement requirement = requirements.getFirst();
        // The legacy amount is capped at the required count and any excess is dropped. Example:
        // legacy 100, required 64 stores 64 and zeroes the counter.
        deposits(function).put(requirement.itemId(), Math.min(legacy, requirement.requiredCount()));
        if (function == CollectorFunction.BORDER) {
            legacyBorderDeposited = 0;
        } else {
            legacyCraftDeposited = 0;
        }
        setDirty();
    }

    /**
     * An empty requirement list never counts as complete. Only per-item deposits are checked, so
     * an unmigrated legacy counter does not help.
     */
    public boolean requirementsComplete(CollectorFunction function, List<FapScenario.ItemRequirement> requirements) {
        if (requirements.isEmpty()) {
            return false;
        }
        for (FapScenario.ItemRequirement requirement : requirements) {
            if (remaining(requirement, function) > 0) {
                return false;
            }
        }
        return true;
    }

    public void addDeposited(CollectorFunction function, String itemId, int amount) {
        if (amount <= 0 || itemId == null || itemId.isBlank()) {
            return;
        }
        // addExact throws ArithmeticException if an item's count would pass Integer.MAX_VALUE; the
        // map is then left unchanged and not marked dirty.
        deposits(function).merge(itemId, amount, Math::addExact);
        setDirty();
    }

    /**
     * Goes only to the legacy counter; it counts toward requirements only after
     * migrateLegacyContribution moves it.
     */
    public void addDeposited(CollectorFunction function, int amount) {
        if (amount <= 0) {
            return;
        }
        if (function == CollectorFunction.BORDER) {
            legacyBorderDeposited = Math.addExact(legacyBorderDeposited, amount);
        } else {
            legacyCraftDeposited = Math.addExact(legacyCraftDeposited, amount);
        }
        setDirty();
    }

    /**
     * Advances without checking requirements, and clears both the legacy counter and the per-item
     * deposits of that track only. The cleared-stage sets are not touched.
     */
    public void completeStage(CollectorFunction function) {
        if (function == CollectorFunction.BORDER) {
            borderStageIndex++;
            legacyBorderDeposited = 0;
            borderDepositedByItem.clear();
        } else {
            craftStageIndex++;
            legacyCraftDeposited = 0;
            craftDepositedByItem.clear();
        }
        setDirty();
    }

    public boolean isCraftUnlocked(String key) {
        return unlockedCraftKeys.contains(key);
    }

    public void unlockCraft(String key) {
        // Set.add returns false for a key already present, so duplicates do not mark the data
        // dirty.
        if (unlockedCraftKeys.add(key)) {
            setDirty();
        }
    }

    /**
     * Negative stages are ignored, and repeated stages do not mark the data dirty. This set is
     * separate from the stage index that completeStage advances.
     */
    public void clearStage(CollectorFunction function, int stage) {
        Set<Integer> stages = function == CollectorFunction.BORDER ? clearedBorderStages : clearedCraftStages;
        if (stage >= 0 && stages.add(stage)) {
            setDirty();
        }
    }

    public boolean isStageCleared(CollectorFunction function, int stage) {
        Set<Integer> stages = function == CollectorFunction.BORDER ? clearedBorderStages : clearedCraftStages;
        return stages.contains(stage);
    }

    /**
     * Returns every field to the freshly constructed state. It also unbinds the scenario, so the
     * next bindScenario call accepts any id.
     */
    public void resetAll() {
        scenarioId = "";
        borderStageIndex = 0;
        legacyBorderDeposited = 0;
        borderDepositedByItem.clear();
        craftStageIndex = 0;
        legacyCraftDeposited = 0;
        craftDepositedByItem.clear();
        unlockedCraftKeys.clear();
        clearedBorderStages.clear();
        clearedCraftStages.clear();
        setDirty();
    }

    /**
     * Missing keys read as 0 or empty, negative indices and counters are clamped to 0, and the
     * scenario id is trimmed. The "BorderDeposited" and "CraftDeposited" keys hold the legacy
     * counters.
     */
    public static FapProgressData load(CompoundTag tag, HolderLookup.Provider provider) {
        FapProgressData data = new FapProgressData();
        data.scenarioId = tag.getString("ScenarioId").trim();
        data.borderStageIndex = Math.max(0, tag.getInt("BorderStageIndex"));
        data.legacyBorderDeposited = Math.max(0, tag.getInt("BorderDeposited"));
        data.readDeposits(tag, BORDER_DEPOSITS, data.borderDepositedByItem);
        data.craftStageIndex = Math.max(0, tag.getInt("CraftStageIndex"));
        data.legacyCraftDeposited = Math.max(0, tag.getInt("CraftDeposited"));
        data.readDeposits(tag, CRAFT_DEPOSITS, data.craftDepositedByItem);
        // getList returns an empty list when the key is absent or holds another tag type, so older
        // saves load with no unlocked keys.
        ListTag keys = tag.getList("UnlockedCraftKeys", Tag.TAG_STRING);
        for (int i = 0; i < keys.size(); i++) {
            data.unlockedCraftKeys.add(keys.getString(i));
        }
        data.clearedBorderStages.addAll(readIntSet(tag, "ClearedBorderStages"));
        data.clearedCraftStages.addAll(readIntSet(tag, "ClearedCraftStages"));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putString("ScenarioId", scenarioId);
        tag.putInt("BorderStageIndex", borderStageIndex);
        tag.putInt("BorderDeposited", legacyBorderDeposited);
        writeDeposits(tag, BORDER_DEPOSITS, borderDepositedByItem);
        tag.putInt("CraftStageIndex", craftStageIndex);
        tag.putInt("CraftDeposited", legacyCraftDeposited);
        writeDeposits(tag, CRAFT_DEPOSITS, craftDepositedByItem);
        ListTag keys = new ListTag();
        for (String key : unlockedCraftKeys) {
            keys.add(StringTag.valueOf(key));
        }
        tag.put("UnlockedCraftKeys", keys);
        writeIntSet(tag, "ClearedBorderStages", clearedBorderStages);
        writeIntSet(tag, "ClearedCraftStages", clearedCraftStages);
        return tag;
    }

    private Map<String, Integer> deposits(CollectorFunction function) {
        return function == CollectorFunction.BORDER ? borderDepositedByItem : craftDepositedByItem;
    }

    private void readDeposits(CompoundTag tag, String name, Map<String, Integer> deposits) {
        // An absent key, or one that is not a compound, leaves the map empty. Blank ids and
        // non-positive counts are dropped while reading.
        if (!tag.contains(name, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag itemTag = tag.getCompound(name);
        for (String itemId : itemTag.getAllKeys()) {
            int count = itemTag.getInt(itemId);
            if (!itemId.isBlank() && count > 0) {
                deposits.put(itemId, count);
            }
        }
    }

    /**
     * Values are taken as stored, so negative stage numbers in the file are not filtered here,
     * unlike in clearStage.
     */
    private static Set<Integer> readIntSet(CompoundTag tag, String name) {
        Set<Integer> values = new HashSet<>();
        ListTag list = tag.getList(name, Tag.TAG_INT);
        for (int i = 0; i < list.size(); i++) {
            values.add(list.getInt(i));
        }
        return values;
    }

    private static void writeIntSet(CompoundTag tag, String name, Set<Integer> values) {
        ListTag list = new ListTag();
        for (Integer value : values) {
            list.add(IntTag.valueOf(value));
        }
        tag.put(name, list);
    }

    /**
     * The compound is always written, even when empty, and entries at zero or below are skipped.
     */
    private static void writeDeposits(CompoundTag tag, String name, Map<String, Integer> deposits) {
        CompoundTag itemTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : deposits.entrySet()) {
            if (entry.getValue() > 0) {
                itemTag.putInt(entry.getKey(), entry.getValue());
            }
        }
        tag.put(name, itemTag);
    }
}
