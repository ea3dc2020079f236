/*
 * Keeps a static map from each server level to the positions of its collector block entities, so
 * their displays can be reloaded together. track and untrack add and drop positions, and
 * reloadLoadedPanels walks the map for one server, asks each collector still present to reload and
 * prunes stale positions and emptied levels.
 */
package com.dalrobex.fapindustry.service;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Registro ligero de colectores vivos para poder recargar sus paneles.
 */
public final class CollectorDisplayService {

    private static final Map<ServerLevel, Set<BlockPos>> LIVE_COLLECTORS = new HashMap<>();

    private CollectorDisplayService() {
    }

    public static void track(ServerLevel level, BlockPos pos) {
        // immutable() stores a fixed copy, so a mutable position changed by the caller later
        // cannot corrupt the hash set.
        LIVE_COLLECTORS.computeIfAbsent(level, key -> new HashSet<>()).add(pos.immutable());
    }

    public static void untrack(ServerLevel level, BlockPos pos) {
        Set<BlockPos> positions = LIVE_COLLECTORS.get(level);
        if (positions == null) {
            return;
        }

        positions.remove(pos);
        // Dropping the emptied set stops the map from keeping a level key with nothing tracked.
        if (positions.isEmpty()) {
            LIVE_COLLECTORS.remove(level);
        }
    }

    public static int reloadLoadedPanels(MinecraftServer server) {
        int reloaded = 0;
        Iterator<Map.Entry<ServerLevel, Set<BlockPos>>> levels = LIVE_COLLECTORS.entrySet().iterator();
        while (levels.hasNext()) {
            Map.Entry<ServerLevel, Set<BlockPos>> levelEntry = levels.next();
            ServerLevel level = levelEntry.getKey();
            // Levels owned by another server are skipped untouched, not pruned.
            if (level.getServer() != server) {
                continue;
            }

            Iterator<BlockPos> positions = levelEntry.getValue().iterator();
            while (positions.hasNext()) {
                BlockPos pos = positions.next();
                if (level.getBlockEntity(pos) instanceof CollectorBlockEntity collector) {
                    collector.requestDisplayReload(level);
                    reloaded++;
                } else {
                    // The block entity is gone or replaced, so the position is dropped through the
                    // iterator, which avoids a ConcurrentModificationException.
                    positions.remove();
                }
            }

            if (levelEntry.getValue().isEmpty()) {
                levels.remove();
            }
        }
        // Counts only reloaded collectors: three tracked with one gone returns 2.
        return reloaded;
    }
}
