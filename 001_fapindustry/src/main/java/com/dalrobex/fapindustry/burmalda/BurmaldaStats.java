/*
 * Keeps per-player spin totals, win totals and the highest won price, stored as SavedData on the
 * overworld so it persists with the world no matter which dimension the player is in. record
 * replaces a player's immutable Entry with an updated one and marks the data dirty, so the next
 * world save writes the "Entries" list through save; load rebuilds the map from that list.
 */
package com.dalrobex.fapindustry.burmalda;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Статистика Бурмалдропа по игрокам в SavedData верхнего мира: спины, победы и лучший выигрыш.
 * Map UUID->Entry, сериализуется через NBT.
 */
public final class BurmaldaStats extends SavedData {

    private static final String DATA_NAME = "burmalda_stats";

    /** Игрок: спинов, побед, максимальная выигранная цена. */
    public record Entry(int spins, int wins, double bestWinValue) {}

    private final Map<UUID, Entry> stats = new HashMap<>();

    public static BurmaldaStats get(MinecraftServer server) {
        // Returns the stored instance, loading it through load or creating an empty one on first
        // access.
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(BurmaldaStats::new, BurmaldaStats::load, null), DATA_NAME);
    }

    public Entry get(UUID playerId) {
        // The zero default is not stored; only record adds a player to the map.
        return stats.getOrDefault(playerId, new Entry(0, 0, 0.0d));
    }

    /** Записать спин. */
    public void record(UUID playerId, boolean isWin, double winValue) {
        Entry current = get(playerId);
        Entry updated = new Entry(
            current.spins() + 1,
            current.wins() + (isWin ? 1 : 0),
            Math.max(current.bestWinValue(), isWin ? winValue : 0.0d)
        );
        stats.put(playerId, updated);
        // Without setDirty the change would not be written on the next save.
        setDirty();
    }

    public static BurmaldaStats load(CompoundTag tag, HolderLookup.Provider provider) {
        BurmaldaStats data = new BurmaldaStats();
        ListTag list = tag.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.getCompound(i);
            try {
                // A malformed Uuid string throws IllegalArgumentException and that entry alone is
                // skipped; missing numbers read as 0.
                UUID uuid = UUID.fromString(entryTag.getString("Uuid"));
                data.stats.put(uuid, new Entry(
                    entryTag.getInt("Spins"),
                    entryTag.getInt("Wins"),
                    entryTag.getDouble("Best")
                ));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> e : stats.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Uuid", e.getKey().toString());
            entry.putInt("Spins", e.getValue().spins());
            entry.putInt("Wins", e.getValue().wins());
            entry.putDouble("Best", e.getValue().bestWinValue());
            list.add(entry);
        }
        tag.put("Entries", list);
        return tag;
    }
}
