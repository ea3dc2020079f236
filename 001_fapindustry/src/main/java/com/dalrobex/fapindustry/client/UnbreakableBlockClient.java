/*
 * Client-side set of block positions marked as protected, stored as packed BlockPos longs.
 * replaceSnapshot swaps in a whole new set, isProtected checks a position against it, and clear
 * empties it.
 */
package com.dalrobex.fapindustry.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class UnbreakableBlockClient {
    private static final Set<Long> PROTECTED_POSITIONS = new HashSet<>();

    private UnbreakableBlockClient() {
    }

    public static void replaceSnapshot(List<Long> positions) {
        PROTECTED_POSITIONS.clear();
        PROTECTED_POSITIONS.addAll(positions);
    }

    public static boolean isProtected(BlockPos pos) {
        // Lookup relies on BlockPos.asLong, so the snapshot must contain positions packed the same
        // way.
        return PROTECTED_POSITIONS.contains(pos.asLong());
    }

    public static void clear() {
        PROTECTED_POSITIONS.clear();
    }
}
