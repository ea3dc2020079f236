/*
 * On each server-side chunk load, scans the chunk's block entities and, for each collector whose
 * block directly above is a stage-clear anvil, replaces that anvil with air and logs where it was.
 * The method runs only once an instance of the class is registered on the event bus. Anything
 * thrown during the scan is caught and logged as a warning, so it does not escape the chunk-load
 * event.
 */
package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.block.CollectorBlockEntity;
import com.dalrobex.fapindustry.block.StageClearAnvilBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class LegacyAnvilCleanup {
    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only a LevelChunk exposes the block-entity map used below; chunks of any other type are
        // skipped without cleanup.
        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        try {
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (blockEntity instanceof CollectorBlockEntity) {
                    // Only the block straight above a collector is checked; a stage-clear anvil
                    // anywhere else is left in place.
                    BlockPos anvilPos = blockEntity.getBlockPos().above();
                    if (level.getBlockState(anvilPos).getBlock() instanceof StageClearAnvilBlock) {
                        // Clients are told, but no neighbour or shape updates run: they would read
                        // the neighbouring chunk, which may not be loaded yet, from inside this load.
                        level.setBlock(anvilPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                        FapIndustry.LOGGER.info("FAP Industry: removed legacy stage-clear anvil at {} (chunk {})", anvilPos.toShortString(), chunk.getPos());
                    }
                }
            }
        } catch (Throwable throwable) {
            // Catching Throwable also covers Errors, so one bad chunk is only logged and the next
            // load runs normally.
            FapIndustry.LOGGER.warn("FAP Industry: legacy anvil cleanup skipped for a chunk (non-fatal)", throwable);
        }
    }
}
