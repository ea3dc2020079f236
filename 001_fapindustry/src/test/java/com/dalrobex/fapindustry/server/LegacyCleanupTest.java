/*
 * Checks that the mod clears content left by older versions: fog-wall blocks are removed within a
 * few ticks, a stage anvil resting on a collector goes when its chunk loads, and collector
 * displays with a missing, unreadable or non-text owner are discarded. Each test starts a fresh
 * host, builds the world through console commands, then reads blocks and entities straight from
 * the overworld.
 */
package com.dalrobex.fapindustry.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalrobex.fapindustry.Mods;
import com.dalrobex.fapindustry.block.CollectorBlock;
import com.dalrobex.fapindustry.block.StageClearAnvilBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

class LegacyCleanupTest {
    /**
     * Marks a display as a collector display; the display helper adds it beside an owner tag that
     * holds the collector's packed position.
     */
    private static final String TAG = "fapindustry_collector_display";

    /** Old fog-wall blocks near players go on the next ticks; other blocks stay. */
    @Test
    void legacyFogWallBlocksAreRemoved() {
        Host host = Mods.fresh();
        ServerLevel level = host.server().overworld();
        host.run("/setblock 5 70 5 fapindustry:fog");
        host.run("/setblock 40 64 -20 fapindustry:fog_haze");
        // The stone sits beside the first fog block, so it shows the cleanup leaves non-fog blocks
        // alone.
        host.run("/setblock 6 70 5 minecraft:stone");
        // Two ticks give the cleanup a chance to run before the block states are read back.
        host.run("tick 2");
        assertTrue(level.getBlockState(new BlockPos(5, 70, 5)).isAir());
        assertTrue(level.getBlockState(new BlockPos(40, 64, -20)).isAir());
        assertTrue(level.getBlockState(new BlockPos(6, 70, 5)).is(Blocks.STONE));
    }

    /** A stage anvil right on a collector goes when its chunk loads; tagged displays without a live collector and displays an old collector saved go. */
    @Test
    void anvilsOnCollectorsAndOrphanedDisplaysAreRemoved() {
        Host host = Mods.fresh();
        ServerLevel level = host.server().overworld();
        BlockPos centre = new BlockPos(3, 64, 3);
        host.run("give fapindustry:craft_collector");
        // Placing the given collector at 3 64 3 makes centre the collector's position.
        host.run("use 3 64 3");
        host.run("/setblock 3 65 3 fapindustry:stage_anvil");
        // This anvil is one block east, not on a collector, so it must survive the cleanup.
        host.run("/setblock 4 65 3 fapindustry:stage_anvil");
        // The load event is posted by hand so the chunk-load handlers see the collector and the
        // anvil above it.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunkAt(centre), false));
        assertTrue(level.getBlockState(centre.above()).isAir());
        assertTrue(level.getBlockState(new BlockPos(4, 65, 3)).getBlock() instanceof StageClearAnvilBlock);
        assertTrue(level.getBlockState(centre).getBlock() instanceof CollectorBlock);

        // The owner tag packs the collector's position with BlockPos.asLong, so this one points at
        // the live collector at centre.
        String owner = "fapindustry_collector_owner:" + centre.asLong();
        Entity live = display(level, true, TAG, owner);
        // Five blocks east of centre no collector stands, so this owner is orphaned.
        Entity orphan = display(level, true, TAG, "fapindustry_collector_owner:" + centre.offset(5, 0, 0).asLong());
        // "x" is not a packed position, so the owner cannot be read.
        Entity badOwner = display(level, true, TAG, "fapindustry_collector_owner:x");
        // Correctly tagged, but an item display rather than a text display, and it is still
        // removed.
        Entity item = display(level, false, TAG, owner);
        // Without TAG the display is outside the sweep, even though its owner tag is valid.
        Entity untagged = display(level, true, owner);
        // No tick runs between spawning and this check, so the removal happens as each display is
        // added to the level.
        assertEquals(List.of(false, true, true, true, false),
                List.of(live.isRemoved(), orphan.isRemoved(), badOwner.isRemoved(), item.isRemoved(), untagged.isRemoved()));

        // A collector saved by an old version names its text display; the next panel refresh discards it.
        CompoundTag saved = new CompoundTag();
        // The old save format points at the display by UUID under FapInfoText.
        saved.putUUID("FapInfoText", untagged.getUUID());
        // Loading this tag into the collector's block entity stands for reading an old chunk; an
        // empty registry access is enough for a tag holding only a UUID.
        level.getBlockEntity(centre).loadWithComponents(saved, RegistryAccess.EMPTY);
        // Ten ticks leave room for the collector's panel refresh that drops the remembered
        // display.
        host.run("tick 10");
        assertTrue(untagged.isRemoved());
    }

    /**
     * Builds a text or item display, gives it each tag in order and adds it to the level,
     * returning it so the caller can check isRemoved later.
     */
    private static Entity display(ServerLevel level, boolean text, String... tags) {
        Entity entity = text ? new Display.TextDisplay(EntityType.TEXT_DISPLAY, level)
                : new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
        // Centred on the collector's column, two blocks above it.
        entity.setPos(3.5, 66, 3.5);
        for (String tag : tags) {
            entity.addTag(tag);
        }
        level.addFreshEntity(entity);
        return entity;
    }
}
