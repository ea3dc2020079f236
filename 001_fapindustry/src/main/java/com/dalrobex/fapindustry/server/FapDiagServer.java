/*
 * Writes server lifecycle diagnostics through FapDiag, keeping all of its state in static fields.
 * On start it logs one snapshot of the overworld, its border and the scenario. Every post-tick
 * bumps a counter, and each 200th tick logs the border lerp if one is running. Stopping records a
 * timestamp and starts a daemon watchdog that dumps memory, chosen thread stacks and deadlocks
 * each round. Stopped computes the elapsed time, ends the watchdog with a flag plus an interrupt,
 * and marks exits longer than 30 seconds. Each failure in the start dump or a tick sample is
 * caught, so logging cannot abort those events.
 */
package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.FapDiag;
import com.dalrobex.fapindustry.FapIndustry;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side diagnostic of the LIFECYCLE:
 *
 * <ul>
 *   <li>on start: players, spawn, loaded chunks, border state and scenario state;</li>
 *   <li>every 200 ticks: the border lerp progress, while it is lerping;</li>
 *   <li>SLOW EXIT: the stop is timed (stopping -> stopped), and while
 *       waiting a WATCHDOG thread dumps memory and the relevant thread stacks
 *       every 5 s, giving up after 15 min.</li>
 * </ul>
 */
public final class FapDiagServer {
  private FapDiagServer() {}

  private static final int TICK_SAMPLE_INTERVAL = 200;
  private static final long WATCHDOG_INTERVAL_MS = 5_000L;
  /**
   * 15 × 60000 = 900000 ms.
   */
  private static final long WATCHDOG_MAX_MS = 15 * 60_000L;

  /**
   * Passed from the stopping handler to the stopped handler. Being volatile, it lets the stopped
   * handler see the thread that stopping stored.
   */
  private static volatile Thread watchdogThread;
  /**
   * Checked at the top of each watchdog round. It is reset to false before every new watchdog, so
   * an earlier stop cannot end the new one at once.
   */
  private static final AtomicBoolean watchdogStop = new AtomicBoolean(false);
  private static long stopStartedAtMs;
  private static int tickCounter;
  private static long startedAtMs;

  @SubscribeEvent
  public static void onServerStarted(ServerStartedEvent event) {
    startedAtMs = System.currentTimeMillis();
    try {
      MinecraftServer server = event.getServer();
      ServerLevel level = server.overworld();
      WorldBorder border = level.getWorldBorder();
      FapDiag.diag("server", "SERVER STARTED (integrated or dedicated). players="
          + server.getPlayerCount() + " spawn=" + String.valueOf(level.getSharedSpawnPos())
          + " loadedChunks=" + level.getChunkSource().getLoadedChunksCount());
      FapDiag.diag("server", String.format(
          "server border: size=%.0f rect=[%.0f,%.0f]->[%.0f,%.0f] lerpRemaining=%ds lerpTarget=%.0f status=%s",
          border.getSize(), border.getMinX(), border.getMinZ(), border.getMaxX(), border.getMaxZ(),
          border.getLerpRemainingTime() / 1000, border.getLerpTarget(), border.getStatus()));
      FapDiag.diag("server", "scenario active=" + FapIndustry.isScenarioActive()
          + (FapIndustry.isScenarioActive() ? "" : (" reason=" + FapIndustry.inactiveReason())));
    } catch (Throwable t) {
      FapDiag.error("server", "server-started dump failed", t);
    }
  }

  // -----------------------------------------------------------------------
  // Server tick sample: one compact line every 200 ticks while the border
  // is lerping.
  // -----------------------------------------------------------------------

  @SubscribeEvent
  public static void onServerTick(ServerTickEvent.Post event) {
    // Pre-increment: on the 200th call the counter reaches 200, is reset to 0, and the sample
    // runs. Counting then starts again from the next tick.
    if (++tickCounter < TICK_SAMPLE_INTERVAL) return;
    tickCounter = 0;
    try {
      MinecraftServer server = event.getServer();
      ServerLevel level = server.overworld();
      WorldBorder border = level.getWorldBorder();
      // Logs only while a lerp is active. A static border produces no output.
      if (border.getLerpRemainingTime() > 0) {
        FapDiag.diag("server", String.format(
            "border lerping: remaining=%ds lerpTarget=%.0f",
            border.getLerpRemainingTime() / 1000, border.getLerpTarget()));
      }
    } catch (Throwable ignored) {
      // diagnostics must never break the server
    }
  }

  // -----------------------------------------------------------------------
  // SLOW EXIT: time stopServer + watchdog that dumps the server thread while
  // the game is waiting.
  // -----------------------------------------------------------------------

  @SubscribeEvent
  public static void onServerStopping(ServerStoppingEvent event) {
    stopStartedAtMs = System.currentTimeMillis();
    FapDiag.diag("exit", "SERVER-STOPPING: stopServer begins (autosave + level close). players="
        + event.getServer().getPlayerCount()
        + " Watchdog starting: it will dump the server thread stack every 5s.");
    watchdogStop.set(false);
    Thread watchdog = new Thread(FapDiagServer::watchdogLoop, "FAP-exit-watchdog");
    // A daemon thread cannot keep the JVM alive if the stopped event never arrives.
    watchdog.setDaemon(true);
    watchdog.start();
    // Stored only after start(), so onServerStopped can interrupt this exact thread.
    watchdogThread = watchdog;
  }

  @SubscribeEvent
  public static void onServerStopped(ServerStoppedEvent event) {
    // Example: stopping at 10000 ms and stopped at 42000 ms gives 32000 ms. That is above 30000,
    // so the slow-exit marker is appended.
    long elapsed = System.currentTimeMillis() - stopStartedAtMs;
    // The flag ends the loop between rounds, and the interrupt wakes it if it is in the middle of
    // its 5-second sleep.
    watchdogStop.set(true);
    Thread watchdog = watchdogThread;
    if (watchdog != null) {
      watchdog.interrupt();
      watchdogThread = null;
    }
    FapDiag.diag("exit", "SERVER-STOPPED: stopServer finished in " + elapsed + " ms"
        + ((elapsed > 30_000L) ? "  <-- SLOW EXIT CONFIRMED (see the dumps above for the cause)" : ""));
  }

  private static void watchdogLoop() {
    // The 15-minute limit counts from when this thread begins, not from stopStartedAtMs.
    long begin = System.currentTimeMillis();
    int round = 0;
    while (!watchdogStop.get()) {
      long passed = System.currentTimeMillis() - begin;
      if (passed > WATCHDOG_MAX_MS) {
        FapDiag.diag("exit", "watchdog giving up after 15 min (game still not stopped)");
        return;
      }
      round++;
      FapDiag.diag("exit", "--- watchdog round " + round + " (+" + (passed / 1000)
          + "s since stop began) ---");
      FapDiag.dumpMemory("exit");
      // Relevant threads: server thread, render thread, worker pool and
      // chunk / light threads.
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
        String name = thread.getName();
        if ("Server thread".equals(name)) {
          FapDiag.dumpThread("exit", thread, 35);
        } else if ("Render thread".equals(name)) {
          FapDiag.dumpThread("exit", thread, 12);
        } else if (name.startsWith("Worker-Main") || name.contains("Chunk") || name.contains("Light")) {
          FapDiag.dumpThread("exit", thread, 8);
        }
      }
      // Runs once per round, after the stack dumps and before the sleep.
      FapDiag.dumpDeadlocks("exit");
      try {
        Thread.sleep(WATCHDOG_INTERVAL_MS);
      } catch (InterruptedException interrupted) {
        // stopServer finished — watchdog's work is done
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

}
