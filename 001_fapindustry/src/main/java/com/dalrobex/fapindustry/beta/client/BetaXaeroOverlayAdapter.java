/*
 * Draws the client's territory data over Xaero's Minimap after each GUI frame. Each frame it
 * groups territory entries by base, maps each chunk's 16-block square to minimap screen pixels
 * from the player's position and the minimap zoom, fills it translucent, and draws opaque edges on
 * sides with no chunk of the same base. Defensive chunks then get a text label. The Xaero handles
 * are looked up by reflection once, on the first frame that has data, and kept in static fields.
 * The resolved and broken flags decide whether later frames draw or return at once.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * HUD overlay that draws territory fills and boundaries on top of
 * Xaero's Minimap, plus a "З" label on defensive chunks.
 *
 * <p>Xaero symbols are resolved at runtime via reflection on the first
 * frame with data. If the API is not found we log a warning and the
 * listener silently no-ops from then on.
 */
public final class BetaXaeroOverlayAdapter {

    private BetaXaeroOverlayAdapter() {}

    /**
     * resolved is set only after every lookup succeeds, and broken is set on any failure and never
     * cleared, so each call to resolve sets exactly one of them.
     */
    private static boolean resolved;
    private static boolean broken;

    private static Object moduleMinimap;
    private static Method mGetCurrentSession;
    private static Method mGetEffectiveX;
    private static Method mGetEffectiveY;
    private static Method mGetWidth;
    private static Method mGetHeight;
    private static Method mGetProcessor;
    private static Method mGetMinimapZoom;
    /**
     * Caps render-error warnings at three for the whole session; the counter is never reset.
     */
    private static int errorLogCount;

    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (broken) return;
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null || minecraft.level == null) return;

            boolean hasData = BetaClientPayloads.Data.territories != null
                    && !BetaClientPayloads.Data.territories.isEmpty();

            if (!hasData) return;

            if (!resolved) {
                resolve();
            }
            // resolve may have just set broken, in which case the method handles below are unset.
            if (broken) return;

            Object session = mGetCurrentSession.invoke(moduleMinimap);
            if (session == null) return;

            int screenW = minecraft.getWindow().getGuiScaledWidth();
            int screenH = minecraft.getWindow().getGuiScaledHeight();
            double guiScale = minecraft.getWindow().getGuiScale();

            // The returned corner and size are used in the same GUI-scaled units that the fill and
            // scissor calls take.
            int renderX = (Integer) mGetEffectiveX.invoke(session, screenW, guiScale);
            int renderY = (Integer) mGetEffectiveY.invoke(session, screenH, guiScale);
            int mmW = (Integer) mGetWidth.invoke(session, guiScale);
            int mmH = (Integer) mGetHeight.invoke(session, guiScale);

            if (mmW <= 0 || mmH <= 0) return;

            // The minimap centre is where the player's own position lands; e.g. renderX 10 and mmW
            // 100 give centerX 60.
            int centerX = renderX + mmW / 2;
            int centerY = renderY + mmH / 2;

            Object mmProcessor = mGetProcessor.invoke(session);
            if (mmProcessor == null) return;

            // zoom acts as pixels per block: every offset below is (world coordinate minus player
            // coordinate) times zoom.
            double zoom = (Double) mGetMinimapZoom.invoke(mmProcessor);
            if (zoom <= 0D) return;

            double playerX = minecraft.player.getX();
            double playerZ = minecraft.player.getZ();

            GuiGraphics guiGraphics = event.getGuiGraphics();

            // A base is keyed by name plus collector position, e.g. "Home@100:-200", so two bases
            // with one name stay apart.
            Map<String, List<long[]>> byBase = new HashMap<>();
            Map<String, Integer> baseRgb = new HashMap<>();

            for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values()) {
                String key = e.name() + "@" + e.collectorX() + ":" + e.collectorZ();
                // The chunk long holds x in the high 32 bits and z in the low 32; e.g. x -1, z 2
                // decode back as -1 and 2 because the int cast keeps the low word signed.
                int cx = (int) (e.chunk() >> 32);
                int cz = (int) (e.chunk());
                byBase.computeIfAbsent(key, k -> new ArrayList<>()).add(new long[]{cx, cz});
                // Only the first colour seen for a base is kept, with alpha bits stripped so the
                // fill and edge alphas can be ORed in.
                baseRgb.putIfAbsent(key, e.rgb() & 0xFFFFFF);
            }

            guiGraphics.pose().pushPose();
            // Lift above the minimap so fills and text aren't hidden behind it.
            guiGraphics.pose().translate(0, 0, 200);
            // The scissor clips all drawing to the minimap rectangle; the finally block always
            // undoes both the scissor and the pose push, even if drawing throws.
            guiGraphics.enableScissor(renderX, renderY, renderX + mmW, renderY + mmH);
            try {
                // Pass A — paint fill + edges for every chunk in every base.
                for (var entry : byBase.entrySet()) {
                    int rgb = baseRgb.getOrDefault(entry.getKey(), 0xE8A22D);
                    // Fill alpha 0x60 is about 38% opacity; edges are fully opaque.
                    int fillColor = 0x60000000 | rgb;
                    int edgeColor = 0xFF000000 | rgb;

                    // Built per base, so a border is drawn against unclaimed chunks and against
                    // chunks of any other base alike.
                    HashSet<Long> cellSet = new HashSet<>();
                    for (long[] xz : entry.getValue()) {
                        cellSet.add(key((int) xz[0], (int) xz[1]));
                    }
                    for (long[] xz : entry.getValue()) {
                        int cx = (int) xz[0], cz = (int) xz[1];
                        double worldMinX = (double) cx * 16;
                        double worldMaxX = worldMinX + 16;
                        double worldMinZ = (double) cz * 16;
                        double worldMaxZ = worldMinZ + 16;
                        // Rounding min down and max up keeps neighbouring squares touching without
                        // gaps; e.g. zoom 2, playerX 5, cx 0 gives ox -10 and ox2 22, a
                        // 32-pixel-wide square.
                        int ox = (int) Math.floor((worldMinX - playerX) * zoom);
                        int ox2 = (int) Math.ceil((worldMaxX - playerX) * zoom);
                        int oz = (int) Math.floor((worldMinZ - playerZ) * zoom);
                        int oz2 = (int) Math.ceil((worldMaxZ - playerZ) * zoom);

                        int sx1 = centerX + ox, sx2 = centerX + ox2;
                        int sy1 = centerY + oz, sy2 = centerY + oz2;
                        // Squares lying wholly outside the minimap are skipped before any drawing.
                        if (sx2 <= renderX || sx1 >= renderX + mmW
                                || sy2 <= renderY || sy1 >= renderY + mmH) continue;

                        int fx1 = Math.max(sx1, renderX);
                        int fy1 = Math.max(sy1, renderY);
                        int fx2 = Math.min(sx2, renderX + mmW);
                        int fy2 = Math.min(sy2, renderY + mmH);
                        if (fx2 <= fx1 || fy2 <= fy1) continue;
                        guiGraphics.fill(fx1, fy1, fx2, fy2, fillColor);

                        boolean t = cellSet.contains(key(cx, cz - 1));
                        boolean b = cellSet.contains(key(cx, cz + 1));
                        boolean l = cellSet.contains(key(cx - 1, cz));
                        boolean r = cellSet.contains(key(cx + 1, cz));

                        // An edge is drawn only when that side of the unclipped square lies inside
                        // the minimap, so a square cut off by the frame gets no false border along
                        // the frame.
                        if (!t && sy1 >= renderY) guiGraphics.fill(fx1, fy1, fx2, fy1 + 1, edgeColor);
                        if (!b && sy2 <= renderY + mmH) guiGraphics.fill(fx1, fy2 - 1, fx2, fy2, edgeColor);
                        if (!l && sx1 >= renderX) guiGraphics.fill(fx1, fy1, fx1 + 1, fy2, edgeColor);
                        if (!r && sx2 <= renderX + mmW) guiGraphics.fill(fx2 - 1, fy1, fx2, fy2, edgeColor);
                    }
                }

                // Pass B — defensive chunks only, labelled on top of everything.
                for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values()) {
                    if (!e.defensive()) continue;
                    int cx = (int) (e.chunk() >> 32);
                    int cz = (int) (e.chunk());
                    // Adding 8 blocks targets the chunk's centre rather than its corner.
                    double mx = (double) cx * 16 + 8;
                    double mz = (double) cz * 16 + 8;
                    int sx = centerX + (int) Math.round((mx - playerX) * zoom);
                    int sy = centerY + (int) Math.round((mz - playerZ) * zoom);
                    // The label is skipped unless a box 4 pixels around the centre fits inside the
                    // minimap, so no half-clipped glyph is drawn.
                    if (sx - 4 < renderX || sx + 4 > renderX + mmW
                            || sy - 4 < renderY || sy + 4 > renderY + mmH) continue;
                    // Subtracting half the text width centres the label horizontally; the y offset
                    // of 4 lifts it to sit near the chunk centre.
                    guiGraphics.drawString(minecraft.font, "З",
                            sx - minecraft.font.width("З") / 2, sy - 4, 0xFFFFFFFF);
                }
            } finally {
                guiGraphics.disableScissor();
                guiGraphics.pose().popPose();
            }

            // a few diagnostic lines for the first renders
            if (diagCount < 3) {
                // diagCount limits these info lines to the first three successful renders.
                diagCount++;
                Beta.LOGGER.info("[burmalda-beta] Xaero overlay render: minimap=({},{}) {}x{}, zoom={}, bases={}, px={}, pz={}",
                        renderX, renderY, mmW, mmH, zoom, byBase.size(), (int) playerX, (int) playerZ);
            }

        } catch (Throwable t) {
            if (errorLogCount < 3) {
                errorLogCount++;
                Beta.LOGGER.warn("[burmalda-beta] Xaero overlay render error: {}", t.toString());
            }
        }
    }

    private static void resolve() {
        try {
            // Any missing class, field or method here lands in the catch and disables the overlay.
            Class<?> bim = Class.forName("xaero.hud.minimap.BuiltInHudModules");
            moduleMinimap = bim.getField("MINIMAP").get(null);
            mGetCurrentSession = moduleMinimap.getClass().getMethod("getCurrentSession");

            Class<?> minimapSession = Class.forName("xaero.hud.minimap.module.MinimapSession");
            // getMethod needs the exact parameter types, so an int/double signature change on
            // Xaero's side resolves as broken.
            mGetEffectiveX = minimapSession.getMethod("getEffectiveX", int.class, double.class);
            mGetEffectiveY = minimapSession.getMethod("getEffectiveY", int.class, double.class);
            mGetWidth = minimapSession.getMethod("getWidth", double.class);
            mGetHeight = minimapSession.getMethod("getHeight", double.class);
            mGetProcessor = minimapSession.getMethod("getProcessor");

            mGetMinimapZoom = Class.forName("xaero.common.minimap.MinimapProcessor")
                    .getMethod("getMinimapZoom");

            resolved = true;
            Beta.LOGGER.info("[burmalda-beta] Xaero API: BuiltInHudModules.MINIMAP + MinimapSession + getMinimapZoom");
        } catch (Throwable t) {
            broken = true;
            Beta.LOGGER.warn("[burmalda-beta] Xaero's Minimap API not found ({})", t.toString());
        }
    }

    /**
     * Counts diagnostic log lines written by onRenderGuiPost; never reset.
     */
    private static int diagCount;

    // ---------------------------------------------------------------- utils ---

    private static long key(int cx, int cz) {
        // Uses the same packing as the chunk field; the mask stops a negative z from
        // sign-extending over x, e.g. cz -1 would otherwise set every high bit.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
