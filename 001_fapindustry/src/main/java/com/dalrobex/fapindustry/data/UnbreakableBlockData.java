/*
 * Records block positions that must not be broken, together with the registry id of the block
 * present when each position was marked. It is saved in the given level's own data storage, so
 * each dimension keeps a separate set. protects matches both the position and the current block
 * id, and lazily drops a record whose block has changed. Positions are stored as packed longs from
 * BlockPos.asLong.
 */
package com.dalrobex.fapindustry.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class UnbreakableBlockData extends SavedData {
    private static final String DATA_NAME = "fapindustry_unbreakable_blocks";
    private static final String ENTRIES = "Entries";
    private static final String POS = "Pos";
    private static final String BLOCK = "Block";

    /**
     * Maps packed BlockPos.asLong to the block's registry id string.
     */
    private final Map<Long, String> protectedBlocks = new HashMap<>();

    public static UnbreakableBlockData get(ServerLevel level) {
        // Uses the passed level's storage rather than the overworld's, unlike the progression and
        // settings data.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(UnbreakableBlockData::new, UnbreakableBlockData::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE),
                DATA_NAME
        );
    }

    /**
     * Marking a position again replaces the earlier block id.
     */
    public void mark(BlockPos pos, BlockState state) {
        protectedBlocks.put(pos.asLong(), BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        setDirty();
    }

    public void clear(BlockPos pos) {
        if (protectedBlocks.remove(pos.asLong()) != null) {
            setDirty();
        }
    }

    public List<Long> positions() {
        // Returns a copy, so callers can iterate while clear or protects removes entries.
        return new ArrayList<>(protectedBlocks.keySet());
    }

    /**
     * Returns true only if the current block id equals the recorded one. Example: a position
     * marked as stone that now holds air is cleared and returns false, and no longer appears in
     * positions().
     */
    public boolean protects(BlockPos pos, BlockState state) {
        String recorded = protectedBlocks.get(pos.asLong());
        if (recorded == null) {
            return false;
        }
        String current = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        if (recorded.equals(current)) {
            return true;
        }
        clear(pos);
        return false;
    }

    /**
     * Entries with an empty or unparseable block id are skipped. The position value is taken as
     * stored.
     */
    public static UnbreakableBlockData load(CompoundTag tag, HolderLookup.Provider provider) {
        UnbreakableBlockData data = new UnbreakableBlockData();
        ListTag entries = tag.getList(ENTRIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            String block = entry.getString(BLOCK).trim();
            if (!block.isEmpty() && ResourceLocation.tryParse(block) != null) {
                data.protectedBlocks.put(entry.getLong(POS), block);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag entries = new ListTag();
        for (Map.Entry<Long, String> entry : protectedBlocks.entrySet()) {
            CompoundTag compound = new CompoundTag();
            compound.putLong(POS, entry.getKey());
            compound.putString(BLOCK, entry.getValue());
            entries.add(compound);
        }
        tag.put(ENTRIES, entries);
        return tag;
    }
}
