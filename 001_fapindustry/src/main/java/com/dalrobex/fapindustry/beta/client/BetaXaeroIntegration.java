package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.Beta;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Tick-driven lazy hook installer.
 *
 * <p>At most once per second we:
 * <ol>
 *   <li>Look up the active Xaero session in BOTH Minimap and WorldMap.</li>
 *   <li>If a *new* session object is observed, inject
 *       {@link BetaXaeroMinimapHighlighter#INSTANCE}
 *       / {@link BetaXaeroWorldMapHighlighter#INSTANCE} into the session's
 *       highlighter registry (if not already there) and call
 *       {@code requestRefresh()} to force a chunk redraw.</li>
 * </ol>
 *
 * <p>All Xaero access goes through reflection inside
 * {@code try/catch(Throwable)}, so missing mods are a silent no-op.
 */
public final class BetaXaeroIntegration {

    private BetaXaeroIntegration() {}

    private static Object lastMinimapSession;
    private static Object lastWorldMapSession;

    /** Last hooked minimap writer / world map processor; reused by {@link #requestRefresh()}. */
    private static Object cachedMinimapWriter;
    private static Object cachedMapProcessor;

    /** Time of the last hook check, in milliseconds. */
    private static long lastCheckMs;

    public static void onClientTick() {
        if (Minecraft.getInstance().level == null
                || Minecraft.getInstance().player == null) {
            // Leaving a world clears both sessions, so the next world is hooked again even if the
            // same session object comes back.
            lastMinimapSession = null;
            lastWorldMapSession = null;
            return;
        }
        long now = System.currentTimeMillis();
        // Throttles the reflective lookups to at most one per second; lastCheckMs starts at 0, so
        // the first in-world tick checks immediately.
        if (now - lastCheckMs < 1000L) return;
        lastCheckMs = now;
        ensureRegistered();
    }

    /** Hooks both maps right away instead of waiting for the next tick check. */
    public static void ensureRegistered() {
        // Each hook calls requestRefresh() itself once it succeeds, so the caller does not need
        // to.
        hookMinimap();
        hookWorldMap();
    }

    /** Forces the minimap, world map and waypoints to redraw against the current territories. */
    public static void requestRefresh() {
        // Stays null until hookMinimap gets through to the registry, and until then the minimap
        // refresh is skipped.
        if (cachedMinimapWriter != null) {
            try {
                Object dhh = cachedMinimapWriter
                        .getClass()
                        .getMethod("getDimensionHighlightHandler")
                        .invoke(cachedMinimapWriter);
                if (dhh != null) {
                    dhh.getClass().getMethod("requestRefresh").invoke(dhh);
                }
            } catch (Throwable t) {
                /* no minimap — ok. */
            }
        }
        // Each map has its own try block, so a failure in one never skips the world map or
        // waypoint refresh that follows.
        try {
            if (cachedMapProcessor != null) {
                Object mapWorld = cachedMapProcessor.getClass()
                        .getMethod("getMapWorld").invoke(cachedMapProcessor);
                if (mapWorld != null) {
                    // Clearing the cached highlight hashes forces a redraw.
                    mapWorld.getClass()
                            .getMethod("clearAllCachedHighlightHashes")
                            .invoke(mapWorld);
                }
            }
        } catch (Throwable t) { /* no worldmap — ok. */ }
        try { BetaXaeroWaypoints.requestRefresh(); }
        catch (Throwable ignored) { /* waypoints unavailable — fine. */ }
    }

    // -------------------------------------------------- minimap hook ---

    private static void hookMinimap() {
        try {
            Object session = Class.forName("xaero.common.XaeroMinimapSession")
                    .getMethod("getCurrentSession").invoke(null);
            // Sessions are compared by identity, so each session object is hooked once; later
            // checks return here cheaply.
            if (session == null || session == lastMinimapSession) return;
            Object processor = session.getClass()
                    .getMethod("getMinimapProcessor").invoke(session);
            if (processor == null) return;
            Object writer = processor.getClass()
                    .getMethod("getMinimapWriter").invoke(processor);
            if (writer == null) return;

            // Walk up the class hierarchy — `highlighterRegistry` may be
            // declared on a superclass of the writer.
            Field fReg = null;
            // Stops at the first class that declares the field, or once getSuperclass() runs out
            // past Object.
            for (Class<?> c = writer.getClass(); c != null && fReg == null; c = c.getSuperclass()) {
                try {
                    fReg = c.getDeclaredField("highlighterRegistry");
                } catch (NoSuchFieldException ignored) {}
            }
            if (fReg == null) return;
            fReg.setAccessible(true);
            Object reg = fReg.get(writer);
            if (reg == null) return;

            // Unlike the writer's field, this one is looked up on the registry's own class only;
            // if it is absent, the exception lands in the catch below.
            Field fHighlighters = reg.getClass().getDeclaredField("highlighters");
            fHighlighters.setAccessible(true);
            @SuppressWarnings("unchecked") List<Object> highlighters =
                    (List<Object>) fHighlighters.get(reg);
            // The contains check prevents a duplicate entry when a registry outlives its session.
            if (!highlighters.contains(BetaXaeroMinimapHighlighter.INSTANCE)) {
                // Builds and installs a fresh list instead of adding to the one in the field, so
                // afterwards the field holds an unmodifiable list.
                List<Object> next = new ArrayList<>(highlighters);
                next.add(BetaXaeroMinimapHighlighter.INSTANCE);
                fHighlighters.set(reg, Collections.unmodifiableList(next));
                Beta.LOGGER.info(
                        "[burmalda-beta] Хайлайтер баз успешно зарегистрирован в Xaero's Minimap"
                );
            }

            // Cached even when the highlighter was already present, so requestRefresh() can reach
            // this writer.
            cachedMinimapWriter = writer;

            // Recorded only after every step succeeded, so an early return or exception above
            // means the next check retries the same session.
            lastMinimapSession = session;
            // Refreshes the world map and waypoints too, not just the minimap.
            requestRefresh();
        } catch (Throwable t) {
            // Minimap missing or incompatible; silent.
        }
    }

    // -------------------------------------------------- worldmap hook ---

    private static void hookWorldMap() {
        try {
            Object session = Class.forName("xaero.map.WorldMapSession")
                    .getMethod("getCurrentSession").invoke(null);
            // Identity check; a session is hooked once, and only if the whole sequence succeeds.
            if (session == null || session == lastWorldMapSession) return;
            Object processor = session.getClass()
                    .getMethod("getMapProcessor").invoke(session);
            if (processor == null) return;

            Object reg = processor.getClass()
                    .getMethod("getHighlighterRegistry").invoke(processor);
            if (reg == null) return;

            Field fHighlighters = reg.getClass().getDeclaredField("highlighters");
            fHighlighters.setAccessible(true);
            @SuppressWarnings("unchecked") List<Object> highlighters =
                    (List<Object>) fHighlighters.get(reg);
            if (!highlighters.contains(BetaXaeroWorldMapHighlighter.INSTANCE)) {
                List<Object> next = new ArrayList<>(highlighters);
                next.add(BetaXaeroWorldMapHighlighter.INSTANCE);
                fHighlighters.set(reg, Collections.unmodifiableList(next));
                Beta.LOGGER.info(
                        "[burmalda-beta] Хайлайтер баз успешно зарегистрирован в Xaero's WorldMap"
                );
            }

            cachedMapProcessor = processor;

            // Set last so that any failure above leaves the session unhooked and retried on the
            // next check.
            lastWorldMapSession = session;
            requestRefresh();
        } catch (Throwable t) {
            // Worldmap missing or incompatible; silent.
        }
    }

}
