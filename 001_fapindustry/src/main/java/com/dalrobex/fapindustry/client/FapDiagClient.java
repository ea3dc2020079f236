package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.FapDiag;
import com.dalrobex.fapindustry.border.FapFogWall;
import com.dalrobex.fapindustry.client.fog.FogPass;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side diagnostics sampler. While a world is loaded it logs, every
 * {@link #SAMPLE_INTERVAL_TICKS} ticks, the FPS, the client world border, the
 * fog wall / fog pass / collector text stats and the current RenderSystem fog
 * values. It also logs the render environment (Iris shader pack in use,
 * Chloride's fog config) at every world join and periodically afterwards.
 */
public final class FapDiagClient {

    /**
     * 40 ticks at 20 ticks per second.
     */
    private static final int SAMPLE_INTERVAL_TICKS = 40; // 2 s

    private static int tickCounter;
    private static boolean inWorld;
    private static long lastJoinLogMs;
    private static int sampleCounter;

    private FapDiagClient() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        try {
            Minecraft mc = Minecraft.getInstance();
            ClientLevel level = mc.level;
            boolean nowInWorld = level != null;
            // The state flips on every join or leave; only the log line is debounced to one per 2
            // s. Leaving returns at once. Joining forces a fresh environment probe and restarts
            // the sample count used for the periodic re-probe.
            if (nowInWorld != inWorld) {
                inWorld = nowInWorld;
                long now = System.currentTimeMillis();
                if (now - lastJoinLogMs > 2000) { // debounce relog loops
                    lastJoinLogMs = now;
                    FapDiag.diag("client", inWorld
                            ? "world joined: dimension=" + level.dimension().location()
                            : "world left (back in menu)");
                }
                if (!inWorld) return;
                envProbed = false;
                sampleCounter = 0;
            }
            if (!inWorld) return;
            // tickCounter is not reset on join, so the first sample after a join can come sooner
            // than 40 ticks.
            if (++tickCounter < SAMPLE_INTERVAL_TICKS) return;
            tickCounter = 0;
            sampleCounter++;

            WorldBorder border = level.getWorldBorder();
            String pos = "n/a";
            // Stays NaN when there is no player and is printed as NaN.
            double insetToInner = Double.NaN;
            if (mc.player != null) {
                double x = mc.player.getX();
                double z = mc.player.getZ();
                pos = String.format("(%.0f, %.0f, %.0f)", x, mc.player.getY(), z);
                // distance to the wall's inner edge, 22 blocks inside the border
                insetToInner = border.getDistanceToBorder(x, z) - 22.0;
            }
            // Lerp time is divided by 1000 with integer division, truncating to whole seconds.
            FapDiag.diag("client", "fps=" + mc.getFps()
                    + " renderDist=" + mc.options.renderDistance().get()
                    + " dim=" + level.dimension().location()
                    + " player=" + pos
                    + String.format(" | client border: size=%.0f playerInsetToWallInnerEdge=%.1f lerpRemaining=%ds",
                    border.getSize(),
                    insetToInner,
                    border.getLerpRemainingTime() / 1000)
                    + " | " + FapFogWall.stats()
                    + " | " + FogPass.stats()
                    + " | " + CollectorTextRenderer.stats()
                    + String.format(" | RenderSystem fog: start=%.2f end=%.2f shape=%s (vanilla -"
                                    + " FAP does not touch fog)",
                            RenderSystem.getShaderFogStart(),
                            RenderSystem.getShaderFogEnd(),
                            RenderSystem.getShaderFogShape()));

            // Render environment: a shader pack rewrites the fog per pixel,
            // Chloride replaces its values.
            // Re-probe at every world join and every 20 samples (~40 s).
            if (!envProbed || sampleCounter % 20 == 0) {
                envProbed = true;
                // Kept so the last probe result can be reused between re-probes.
                cachedRenderEnv = probeRenderEnv();
                FapDiag.diag("client", "render env: " + cachedRenderEnv);
            }
        } catch (Throwable t) {
            FapDiag.error("client", "client tick sampler failed", t); // diagnostics must never break the game
        }
    }

    /** Reflection-only probe: optional mods may be absent from the classpath. */
    private static String probeRenderEnv() {
        StringBuilder sb = new StringBuilder();
        // Each probe has its own catch, so a missing Iris does not hide Chloride's values or the
        // other way round. The exception's simple name is recorded instead.
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object iris = api.getMethod("getInstance").invoke(null);
            boolean inUse = (Boolean) api.getMethod("isShaderPackInUse").invoke(iris);
            sb.append("iris.shaderPackInUse=").append(inUse);
        } catch (Throwable e) {
            sb.append("iris=absent(").append(e.getClass().getSimpleName()).append(")");
        }
        try {
            Class<?> cfg = Class.forName("me.srrapero720.chloride.ChlorideConfig");
            Object fog = cfg.getField("fog").get(null);
            Class<?> fc = fog.getClass();
            sb.append(" | chloride.fog: enabled=").append(fc.getField("enabled").get(fog))
              .append(" custom=").append(fc.getField("custom").get(fog))
              .append(" start=").append(fc.getField("start").get(fog))
              .append(" end=").append(fc.getField("end").get(fog));
        } catch (Throwable e) {
            sb.append(" | chloride=absent(").append(e.getClass().getSimpleName()).append(")");
        }
        return sb.toString();
    }

    /**
     * Declared after use. The tick handler is the only reader, and it runs after class
     * initialization.
     */
    private static String cachedRenderEnv = "(not probed)";
    private static boolean envProbed;
}
