/*
 * Mirrors the client's synced territory data into Xaero's Minimap as one waypoint per base,
 * reaching the minimap's classes only through reflection. onFrame is the per-frame entry point: it
 * runs update on the first call, on every 100th call and after requestRefresh, and swallows any
 * failure. update resolves the reflective handles once and walks session, world manager, world and
 * container. It then skips the work when the container and a data stamp are unchanged. Otherwise
 * it groups territory chunks into bases by name and collector position, clears this mod's waypoint
 * collection and re-adds one waypoint per base.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Границы баз на миникарте Xaero через внутренний ThirdPartyWaypointManager (через рефлексию). */
public final class BetaXaeroWaypoints {
    /**
     * Key passed to the third-party manager's get to fetch the collection that update clears and
     * refills.
     */
    private static final ResourceLocation ORIGIN = ResourceLocation.fromNamespaceAndPath("fapindustry", "bases");
    /**
     * Counts onFrame calls and resets at 100, so a refresh is queued at least every 100 frames
     * even without requestRefresh.
     */
    private static int frameCounter;
    /**
     * Starts true so the very first onFrame call performs an update.
     */
    private static boolean refreshRequested = true;
    /**
     * Compared by reference with the current container, so a different container object forces a
     * rebuild even when the data stamp matches.
     */
    private static Object lastContainerIdentity;
    private static long lastDataStamp = -1L;

    /**
     * Set only at the end of resolve, so a resolve that throws partway is attempted again on the
     * next update.
     */
    private static boolean resolved;
    private static boolean broken;

    /**
     * Filled by resolve; update calls them only after resolved is true.
     */
    private static Method mGetCurrentSession, mGetWorldManager, mGetCurrentWorld, mGetContainer;
    private static Object moduleMinimap;

    /**
     * Collects the chunks of one base. Its key must be built exactly as in update so that all
     * entries of a base land in the same box.
     */
    private static final class BaseBox {
        final String key;
        final String name;
        final int rgb;
        final int collectorX;
        final int collectorZ;
        final int collectorY;
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        BaseBox(BetaPayloads.TerritoryEntry entry) {
            this.key = entry.name() + "@" + entry.collectorX() + ":" + entry.collectorZ();
            this.name = entry.name();
            this.rgb = entry.rgb() & 0xFFFFFF;
            this.collectorX = entry.collectorX();
            this.collectorZ = entry.collectorZ();
            // The waypoint height is fixed rather than taken from the entry.
            this.collectorY = 80;
        }

        /**
         * Converts a chunk to its 16-block span and widens the bounds to cover it: chunk X 3, Z -2
         * gives blocks 48..63 by -32..-17.
         */
        void add(int chunkX, int chunkZ) {
            int x = chunkX << 4, z = chunkZ << 4;
            minX = Math.min(minX, x); minZ = Math.min(minZ, z); maxX = Math.max(maxX, x + 15); maxZ = Math.max(maxZ, z + 15);
        }
    }

    /**
     * Snapshot of the client's player and level taken when get is called; level() yields null when
     * no level is loaded.
     */
    private static final class MinecraftLike {
        final Minecraft mc;
        final Object player;
        final Object level;

        private MinecraftLike(Minecraft mc) {
            this.mc = mc;
            this.player = mc.player;
            this.level = mc.level;
        }

        static MinecraftLike get() {
            return new MinecraftLike(Minecraft.getInstance());
        }

        Object player() { return player; }
        LevelLike level() { return level == null ? null : new LevelLike(level); }
    }

    private static final class LevelLike {
        final Level level;
        LevelLike(Object level) { this.level = (Level) level; }
        int getMinBuildHeight() { return level.getMinBuildHeight(); }
        int getMaxBuildHeight() { return level.getMaxBuildHeight(); }
    }

    private BetaXaeroWaypoints() {}

    /**
     * Any Throwable from update, including a failed resolve, is caught here and does not reach the
     * caller.
     */
    public static void onFrame() {
        if (broken) return;
        if (++frameCounter >= 100) {
            frameCounter = 0;
            refreshRequested = true;
        }
        if (!refreshRequested) return;
        // Cleared before updating, so a failing update waits for the next 100-frame tick or
        // requestRefresh instead of retrying every frame.
        refreshRequested = false;
        try { update(false); } catch (Throwable ignored) { /* не роняем игру */ }
    }

    /**
     * Only sets the flag; the rebuild itself happens on the next onFrame call.
     */
    public static void requestRefresh() { refreshRequested = true; }

    /**
     * force bypasses the unchanged-data check.
     */
    private static synchronized void update(boolean force) throws Throwable {
        MinecraftLike mc = MinecraftLike.get();
        if (mc == null || mc.player() == null || mc.level() == null) return;
        if (!resolved) resolve();
        if (broken) return;

        // Any null along the session, world and container chain ends this update without recording
        // the stamp, so a later refresh tries again.
        Object session = mGetCurrentSession.invoke(moduleMinimap);
        if (session == null) return;
        Object worldManager = mGetWorldManager.invoke(session);
        Object world = mGetCurrentWorld.invoke(worldManager);
        if (world == null) return;
        Object container = mGetContainer.invoke(world);
        if (container == null) return;

        // Cheap change detector: lastSyncAt 1000 with 5 territories gives 31005, and a new sync
        // time or entry count yields a different stamp.
        long stamp = BetaClientPayloads.Data.lastSyncAt * 31L + BetaClientPayloads.Data.territories.size();
        if (!force && container == lastContainerIdentity && stamp == lastDataStamp) return;

        Object manager = mGetThirdPartyManager.invoke(container);
        Object collection = mGetThirdParty.invoke(manager, ORIGIN);

        // Each territory entry is a single chunk; entries sharing a name and collector position
        // merge into one box.
        Map<String, BaseBox> boxes = new HashMap<>();
        for (BetaPayloads.TerritoryEntry entry : BetaClientPayloads.Data.territories.values()) {
            String key = entry.name() + "@" + entry.collectorX() + ":" + entry.collectorZ();
            BaseBox box = boxes.computeIfAbsent(key, k -> new BaseBox(entry));
            long chunk = entry.chunk();
            // The high 32 bits hold chunk X and the low 32 bits chunk Z, the same packing the
            // world-map highlighter uses for its lookups.
            box.add((int) (chunk >> 32), (int) chunk);
        }

        // The collection is cleared wholesale, so bases no longer in the data lose their
        // waypoints.
        mThirdPartyClear.invoke(collection);
        // One waypoint per base, at its collector, keyed like the box.
        for (BaseBox box : boxes.values()) {
            String name = safeName(box.name);
            addWaypoint(collection, box.key, box.collectorX, box.collectorY, box.collectorZ, name,
                    initialsOf(name), nearestColor(box.rgb));
        }
        // Identity and stamp are recorded only after the clear and the adds succeed, so an
        // exception earlier leaves them stale and the next refresh retries.
        lastContainerIdentity = container;
        lastDataStamp = stamp;
    }

    /**
     * The waypoint gets purpose NORMAL and both trailing flags false; the collection stores it
     * under the box key.
     */
    private static void addWaypoint(Object collection, String key, int x, int y, int z, String name, String initials, Object color) throws Throwable {
        Object waypoint = waypointCtor.newInstance(x, y, z, name, initials, color, purposeNormal, false, false);
        mThirdPartyAdd.invoke(collection, key, waypoint);
    }

    private static Method mThirdPartyAdd, mThirdPartyClear, mGetThirdPartyManager, mGetThirdParty;
    private static Constructor<?> waypointCtor;
    private static Object purposeNormal;

    /**
     * Looks up every class, method, constructor and field up front. If any of them is missing, the
     * reflective exception propagates to onFrame and resolved stays false.
     */
    private static void resolve() throws Throwable {
        moduleMinimap = Class.forName("xaero.hud.minimap.BuiltInHudModules").getField("MINIMAP").get(null);
        mGetCurrentSession = moduleMinimap.getClass().getMethod("getCurrentSession");
        mGetWorldManager = Class.forName("xaero.hud.minimap.module.MinimapSession").getMethod("getWorldManager");
        mGetCurrentWorld = Class.forName("xaero.hud.minimap.world.MinimapWorldManager").getMethod("getCurrentWorld");
        mGetContainer = Class.forName("xaero.hud.minimap.world.MinimapWorld").getMethod("getContainer");
        mGetThirdPartyManager = Class.forName("xaero.hud.minimap.world.container.MinimapWorldContainer").getMethod("getThirdPartyWaypointManager");
        mGetThirdParty = Class.forName("xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypointManager").getMethod("get", ResourceLocation.class);

        Class<?> tpw = Class.forName("xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypoints");
        Class<?> wpClass = Class.forName("xaero.common.minimap.waypoints.Waypoint");
        Class<?> colorClass = Class.forName("xaero.hud.minimap.waypoint.WaypointColor");
        Class<?> purposeClass = Class.forName("xaero.hud.minimap.waypoint.WaypointPurpose");
        mThirdPartyAdd = tpw.getMethod("add", String.class, wpClass);
        mThirdPartyClear = tpw.getMethod("clear");
        waypointCtor = wpClass.getConstructor(int.class, int.class, int.class, String.class, String.class, colorClass, purposeClass, boolean.class, boolean.class);
        purposeNormal = purposeClass.getField("NORMAL").get(null);
        resolved = true;
        Beta.LOGGER.info("[{}] Xaero's Minimap найден — интеграция границ баз активна", "burmalda-beta");
    }

    /**
     * RGB values matched to the WaypointColor constants by position, so index i stands for
     * values()[i].
     */
    private static final int[] XAERO_COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
        0xAA0000, 0xAA00AA, 0xFFAA00, 0x555555,
        0xAAAAAA, 0x5555FF, 0x55FF55, 0x55FFFF,
        0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    /**
     * Picks the entry with the smallest squared RGB distance, and ties keep the lower index.
     * Example: 0xFF0000 is 85² = 7225 from 0xAA0000 and 14450 from 0xFF5555, so index 4 wins. Only
     * indices present in both arrays are considered.
     */
    private static Object nearestColor(int rgb) throws Throwable {
        Object[] values = (Object[]) Class.forName("xaero.hud.minimap.waypoint.WaypointColor").getMethod("values").invoke(null);
        int best = 0, bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < Math.min(XAERO_COLORS.length, values.length); i++) {
            int c = XAERO_COLORS[i];
            int dr = ((c >> 16) & 255) - ((rgb >> 16) & 255);
            int dg = ((c >> 8) & 255) - ((rgb >> 8) & 255);
            int db = (c & 255) - (rgb & 255);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) { bestDist = d; best = i; }
        }
        return values[best];
    }

    /**
     * Null or empty names get a fixed default. Colons become spaces and section signs, which start
     * formatting codes, are removed. The result is then cut to 24 characters, so "A:§cB" becomes
     * "A cB".
     */
    private static String safeName(String name) {
        if (name == null || name.isEmpty()) return "База";
        String clean = name.replace(":", " ").replace("§", "");
        return clean.length() > 24 ? clean.substring(0, 24) : clean;
    }

    /**
     * Takes the first two letters or digits and skips spaces and punctuation: "A cB" gives "Ac",
     * and a name with neither gives "B".
     */
    private static String initialsOf(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
                if (sb.length() >= 2) break;
            }
        }
        return sb.length() == 0 ? "B" : sb.toString();
    }
}
