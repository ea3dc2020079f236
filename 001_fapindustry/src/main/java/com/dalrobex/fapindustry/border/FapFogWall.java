/*
 * Removes fog blocks from loaded overworld chunks by replacing them with air, and spreads the work
 * across server ticks. Chunks enter one queue from two sources: chunk-load events and a periodic
 * sweep of the area around each overworld player. A set of packed chunk keys stops any chunk from
 * being queued twice between serverStarted and the next serverStopping. Each tick drains the queue
 * first and then runs the sweep. All state is held in static fields that serverStarted resets.
 */
package com.dalrobex.fapindustry.border;

import com.dalrobex.fapindustry.FapDiag;
import com.dalrobex.fapindustry.registry.FapFogBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Fog-block CLEANER: removes every legacy fog block (FOG/EDGE/CORNER/HAZE)
 * from loaded overworld chunks, replacing it with air (setBlock flag 2).
 *
 * Scan: chunks are enqueued when they load and, every {@value #SWEEP_INTERVAL_TICKS}
 * ticks, around every overworld player; every server tick the queue drains
 * within a time budget. Each chunk is enqueued at most once per server run.
 */
public final class FapFogWall {

    private FapFogWall() {}

    private static final long SWEEP_INTERVAL_TICKS = 100L; // 5s
    /**
     * A radius of 3 gives (2*3+1)^2 = 49 chunk positions per player per sweep.
     */
    private static final int SWEEP_CHUNK_RADIUS = 3;       // 7x7 around each player
    private static final long DRAIN_BUDGET_MS = 25L;       // per tick
    private static final long ENQUEUE_BUDGET_MS = 200L;    // per sweep
    /**
     * Queue length cap; enqueue skips new chunks once it is reached.
     */
    private static final int MAX_QUEUE = 8192;

    /**
     * Pending chunk positions, processed oldest first.
     */
    private static final ArrayDeque<ChunkPos> queue = new ArrayDeque<>();
    /**
     * Packed keys of every chunk queued this run. Entries are not removed during a run, so a chunk
     * that unloads and reloads later is not scanned again.
     */
    private static final Set<Long> queuedOrDone = new HashSet<>();

    /**
     * -1 means no sweep has run yet, so the first tick sweeps immediately.
     */
    private static long lastSweepTick = -1;
    /**
     * Counters reported by stats(): chunks queued, chunks scanned and blocks removed.
     */
    private static int queued;
    private static int scanned;
    private static int removed;
    /**
     * Gates every event handler; it is false before serverStarted and after serverStopping.
     */
    private static boolean active;

    public static void serverStarted(MinecraftServer server) {
        queue.clear();
        queuedOrDone.clear();
        removed = 0;
        scanned = 0;
        queued = 0;
        lastSweepTick = -1;
        // True only when the server's overworld level is present and carries the overworld
        // dimension key.
        active = BorderFogZone.isOverworld(server.overworld());
        FapDiag.diag("wall", "v2.0.5 server started: fog wall is a CLIENT-SIDE layered translucent "
                + "curtain band; FapFogWall is clean-only (removes fog blocks from v1.4.10-1.4.23 walls)");
    }

    public static void serverStopping(MinecraftServer server) {
        FapDiag.diag("wall", "SERVER-STOPPING (stopServer begins; cleaner queue size "
                + queue.size() + ", removed=" + removed + ")");
        // The cleaner keeps no persistent state; pending work is simply dropped.
        queue.clear();
        queuedOrDone.clear();
        // Turning this off stops chunk-load and tick handling for the rest of shutdown.
        active = false;
    }

    // ─── scan ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!active || event.getLevel().isClientSide()) return;
        // Only full LevelChunk instances are queued; other chunk types from the event are ignored.
        if (!(event.getChunk() instanceof LevelChunk)) return;
        if (!BorderFogZone.isOverworld(((LevelChunk) event.getChunk()).getLevel())) return;
        enqueue(((LevelChunk) event.getChunk()).getPos());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!active) return;
        MinecraftServer server = event.getServer();
        // Draining comes before sweeping, so chunks queued by this tick's sweep wait until the
        // next tick.
        drain(server);
        sweep(server);
    }

    private static void enqueue(ChunkPos pos) {
        // Past 200,000 remembered keys or MAX_QUEUE pending chunks, new chunks are skipped without
        // being marked, so a later load or sweep can still queue them.
        if (queuedOrDone.size() >= 200_000 || queue.size() >= MAX_QUEUE) return;
        long key = ChunkPos.asLong(pos.x, pos.z);
        // add returns false for a key already seen, and that is the deduplication.
        if (queuedOrDone.add(key)) {
            queue.addLast(pos);
            queued++;
        }
    }

    private static void drain(MinecraftServer server) {
        if (queue.isEmpty()) return;
        long start = System.nanoTime();
        long budget = DRAIN_BUDGET_MS * 1_000_000L;
        while (!queue.isEmpty()) {
            ServerLevel overworld = server.overworld();
            if (overworld == null) return;
            ChunkPos pos = queue.peekFirst();
            // getChunkNow only reads chunks that are ALREADY loaded: the cleaner
            // must never force-generate terrain.
            LevelChunk chunk = overworld.getChunkSource().getChunkNow(pos.x, pos.z);
            // A chunk unloaded since it was queued is dropped without a scan, and its key stays
            // marked, so it is not queued again this run.
            if (chunk != null) {
                int removedHere = scanChunk(overworld, chunk);
                if (removedHere > 0) {
                    FapDiag.diag("wall", "chunk [" + pos.x + "," + pos.z + "] cleaned: "
                            + removedHere + " legacy fog blocks removed");
                }
            }
            // The head is removed only after its scan, so at least one chunk is processed per call
            // even when the budget is already spent.
            queue.pollFirst();
            // Masking clears the sign bit so elapsed time compares as non-negative. With 25 ms,
            // the loop stops after the first chunk that finishes past 25,000,000 ns.
            if (((System.nanoTime() - start) & Long.MAX_VALUE) > budget) return;
        }
    }

    private static void sweep(MinecraftServer server) {
        long tick = server.getTickCount();
        // Example: if the last sweep ran at tick 200, ticks 201 to 299 return here and tick 300
        // sweeps.
        if (lastSweepTick >= 0 && tick - lastSweepTick < SWEEP_INTERVAL_TICKS) return;
        lastSweepTick = tick;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;
        long start = System.nanoTime();
        long budget = ENQUEUE_BUDGET_MS * 1_000_000L;
        // Chunks that are already marked cost only a set lookup. When the 200 ms budget runs out,
        // the whole sweep ends, and the remaining players wait for the next sweep.
        for (ServerPlayer player : overworld.players()) {
            ChunkPos center = player.chunkPosition();
            for (int dx = -SWEEP_CHUNK_RADIUS; dx <= SWEEP_CHUNK_RADIUS; dx++) {
                for (int dz = -SWEEP_CHUNK_RADIUS; dz <= SWEEP_CHUNK_RADIUS; dz++) {
                    enqueue(new ChunkPos(center.x + dx, center.z + dz));
                    if (((System.nanoTime() - start) & Long.MAX_VALUE) > budget) return;
                }
            }
        }
    }

    /** Removes every legacy fog block from the chunk. Returns the removed count. */
    public static int scanChunk(ServerLevel level, LevelChunk chunk) {
        scanned++;
        int removedHere = 0;
        LevelChunkSection[] sections = chunk.getSections();
        int minSection = chunk.getMinSection();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // Null or all-air sections cannot hold fog blocks.
            if (section == null || section.hasOnlyAir()) continue;
            // maybeHas is a safe positive check: when it misses, no fog block exists.
            if (!section.getStates().maybeHas(FapFogWall::isFogBlock)) continue;
            // Converts the section index to a block Y. For example, minSection -4 and i = 0 give
            // (-4 + 0) << 4 = -64.
            int baseY = (minSection + i) << 4;
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.getBlockState(x, y, z);
                        if (!isFogBlock(state)) continue;
                        BlockPos pos = new BlockPos(
                                chunk.getPos().getMinBlockX() + x,
                                baseY + y,
                                chunk.getPos().getMinBlockZ() + z);
                        // UPDATE_CLIENTS sends the change to clients without neighbour-update
                        // notifications. A false return means nothing changed, and the block is
                        // not counted.
                        if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS)) {
                            removedHere++;
                        }
                    }
                }
            }
        }
        // Marks the chunk dirty so the removals are written on the next save.
        if (removedHere > 0) chunk.setUnsaved(true);
        removed += removedHere;
        return removedHere;
    }

    /** Legacy fog blocks (all variants). */
    private static boolean isFogBlock(BlockState state) {
        Block block = state.getBlock();
        // Matches five block types by identity against their registered instances.
        return block == FapFogBlocks.FOG.get()
                || block == FapFogBlocks.FOG_EDGE_INNER.get()
                || block == FapFogBlocks.FOG_EDGE_OUTER.get()
                || block == FapFogBlocks.FOG_CORNER.get()
                || block == FapFogBlocks.FOG_HAZE.get();
    }

    /**
     * Totals since the last serverStarted; serverStopping leaves these counters unchanged.
     */
    public static String stats() {
        return String.format("cleaner{queued=%d scanned=%d removed=%d}", queued, scanned, removed);
    }
}
