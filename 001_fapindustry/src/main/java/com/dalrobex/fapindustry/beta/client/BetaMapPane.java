package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.BetaPayloads;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Интерактивная карта чанков бета-теста.
 *
 * <ul>
 *     <li>ЛКМ по чанку — отметить/снять отметку (локально).</li>
 *     <li>ПКМ — снять отметку с чанка (или сбросить всё, если чанк не отмечен).</li>
 *     <li>«Применить» — отправить накопленные действия серверу одним пакетом.</li>
 * </ul>
 */
public final class BetaMapPane {
    /** Доступные радиусы видимого окна карты (в чанках). */
    private static final int[] ZOOMS = {2, 3, 4, 6};
    /**
     * Grid line colour: white at alpha 0x26.
     */
    private static final int GRID = 0x26FFFFFF;
    /** Индекс текущего зума в ZOOMS. */
    private int zoomIdx = 3; // initial 6+6
    private int viewRadius;    // view window is 2*viewRadius+1 chunks wide

    public int viewX, viewZ; // view center in chunk coordinates
    public final int radius;   // at least the largest zoom radius, chunks

    private NativeImageLike terrain;       // simple packed rgb
    private DynamicTexture texture;
    private ResourceLocation textureId;
    private long lastTerrainBuild; private int builtViewX = Integer.MIN_VALUE, builtViewZ = Integer.MIN_VALUE;

    /** Режим отметки: «Защита 'З'» / «Территория». */
    public enum ClaimMode { DEFENSIVE, TERRITORIAL }
    public ClaimMode claimMode = ClaimMode.DEFENSIVE;
    /** Локально накопленные изменения. Очищаются при «Применить». */
    public final Set<Long> pendingDefClaims  = new HashSet<>();
    public final Set<Long> pendingTerrClaims = new HashSet<>();
    public final Set<Long> pendingUnclaims   = new HashSet<>();
 
    /** Layout inside parent rect. */
    public int mapX, mapY, mapSize;
    public boolean selectionAllowed;

    public BetaMapPane(int viewX, int viewZ, int radius) {
        this.viewX = viewX; this.viewZ = viewZ;
        // Clamped to at least the largest zoom radius, 6.
        this.radius = Math.max(radius, ZOOMS[ZOOMS.length-1]);
        viewRadius = ZOOMS[zoomIdx];
    }

    public int zoom() { return viewRadius; }
    /** Циклически переключить зум. */
    public void cycleZoom() { zoomIdx = (zoomIdx + 1) % ZOOMS.length; viewRadius = ZOOMS[zoomIdx]; rebuildTerrain(true); }
    /** Шаг зума внутрь/наружу. */
    public void zoomIn() { if (zoomIdx > 0) { zoomIdx--; viewRadius = ZOOMS[zoomIdx]; rebuildTerrain(true); } }
    public void zoomOut() { if (zoomIdx < ZOOMS.length - 1) { zoomIdx++; viewRadius = ZOOMS[zoomIdx]; rebuildTerrain(true); } }
    /** Скролл колёсиком зумит карту. */
    public void handleScroll(double scrollY) { if (scrollY > 0) zoomIn(); else if (scrollY < 0) zoomOut(); }

    /** Расставить квадратную карту по центру родителя. */
    public void layoutSquare(int x, int y, int w, int h) {
        // The map is at least 120 px even when the parent is smaller, and is centred in it. For
        // example, w 300 and h 200 give s = 200 and mapX = x + 50.
        int s = Math.max(120, Math.min(w, h));
        this.mapSize = s;
        this.mapX = x + (w - s) / 2; this.mapY = y + (h - s) / 2;
    }

    /** После sync: убираем из pending всё, что уже появилось/исчезло на сервере. */
    public void onTerritorySync() {
        // Pending claims are dropped once the chunk appears in the synced territories under any
        // owner. Pending unclaims are dropped once the chunk is gone or no longer ours.
        pendingDefClaims.removeIf(k -> BetaClientPayloads.Data.territories.containsKey(k));
        pendingTerrClaims.removeIf(k -> BetaClientPayloads.Data.territories.containsKey(k));
        pendingUnclaims.removeIf(k -> {
            BetaPayloads.TerritoryEntry e = BetaClientPayloads.Data.territories.get(k);
            return e == null || !e.mine();
        });
    }

    /** Сбросить все несохранённые отметки (ПКМ вне выделения / ESC). */
    public void cancelSelection() { pendingDefClaims.clear(); pendingTerrClaims.clear(); pendingUnclaims.clear(); }

    /** Центрировать карту на игроке. */
    public void recenter() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            viewX = mc.player.blockPosition().getX() >> 4;
            viewZ = mc.player.blockPosition().getZ() >> 4;
            rebuildTerrain(true);
        }
    }

    /** Кнопка «Применить»: отправить серверу ClaimChunks со всеми тремя списками и сбросить pending. */
    public void apply() {
        if (pendingDefClaims.isEmpty() && pendingTerrClaims.isEmpty() && pendingUnclaims.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            // The lists are copied into new ArrayLists, so clearing the sets afterwards does not
            // empty the payload.
            PacketDistributor.sendToServer(new BetaPayloads.ClaimChunks(
                    new ArrayList<>(pendingDefClaims), new ArrayList<>(pendingTerrClaims),
                    new ArrayList<>(pendingUnclaims)));
        }
        // The pending sets are cleared whether or not a connection existed to send them.
        pendingDefClaims.clear(); pendingTerrClaims.clear(); pendingUnclaims.clear();
    }

    /** Ленивое обновление рельефа: при сдвиге вида или раз в 2 секунды. */
    public void tick() {
        long now = System.currentTimeMillis();
        if (builtViewX != viewX || builtViewZ != viewZ || (now - lastTerrainBuild) > 2000) {
            rebuildTerrain(false);
        }
    }

    public int pendingCount() { return pendingDefClaims.size() + pendingTerrClaims.size() + pendingUnclaims.size(); }

    public boolean inMap(double mx, double my) {
        return mx >= mapX && mx <= mapX + mapSize && my >= mapY && my <= mapY + mapSize;
    }

    /**
     * @return true — клик пришёлся на карту и обработан; false — клик вне карты.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!inMap(mx, my)) return false;
        long key = chunkAt(mx, my);
        BetaPayloads.TerritoryEntry e = BetaClientPayloads.Data.territories.get(key);
        // Свободный чанк можно отметить, только если он загружен на клиенте.
        net.minecraft.client.Minecraft mcx = net.minecraft.client.Minecraft.getInstance();
        boolean chunkLoaded = mcx.level != null && mcx.level.hasChunk(ChunkHelper.chunkX(key), ChunkHelper.chunkZ(key));
        if (button == 0) {
            // The click is still reported as handled, so it is consumed even when marking is not
            // allowed.
            if (!selectionAllowed || !BetaClientPayloads.Data.hasBase || BetaClientPayloads.Data.myWarActive) return true;
            // Свободный чанк рядом со своей территорией — отметить под захват с учётом лимита режима.
            if (e == null && chunkLoaded && isAdjacentToMine(key)) {
                if (claimMode == ClaimMode.DEFENSIVE) {
                    if (pendingDefClaims.contains(key)) pendingDefClaims.remove(key);
                    else { pendingTerrClaims.remove(key); // в одной клетке — либо защита, либо территория
                        // The cap is the remaining allowance, clamped at 0. For example, a total
                        // of 5 with 3 used allows 2 pending defensive tiles.
                        int cap = Math.max(0, BetaClientPayloads.Data.defensiveTotal - BetaClientPayloads.Data.defensiveUsed);
                        if (pendingDefClaims.size() < cap) pendingDefClaims.add(key); }
                } else { // TERRITORIAL
                    if (pendingTerrClaims.contains(key)) pendingTerrClaims.remove(key);
                    else { pendingDefClaims.remove(key);
                        int cap = Math.max(0, BetaClientPayloads.Data.territorialTotal - BetaClientPayloads.Data.territorialUsed);
                        if (pendingTerrClaims.size() < cap) pendingTerrClaims.add(key); }
                }
            } else if (e != null && e.mine() && !isCollectorChunk(key)) {
                if (pendingUnclaims.contains(key)) pendingUnclaims.remove(key); else pendingUnclaims.add(key);
            }
        } else if (button == 1 && selectionAllowed) {
            // ПКМ по уже выделенной клетке — снять отметку; вне выделения — сбросить всё.
            if (pendingDefClaims.contains(key) || pendingTerrClaims.contains(key) || pendingUnclaims.contains(key)) {
                pendingDefClaims.remove(key); pendingTerrClaims.remove(key); pendingUnclaims.remove(key);
            } else cancelSelection();
        }
        return true;
    }

    /** Возвращает true, если клавиша обработана (WASD/стрелки двигают центр, ESC сбрасывает выделение). */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // GLFW key codes: 87/265 are W and Up, 83/264 S and Down, 65/263 A and Left, 68/262 D and
        // Right, 256 Escape. Panning only moves the centre; tick rebuilds the terrain.
        if (keyCode == 87 || keyCode == 265) { viewZ--; return true; }
        if (keyCode == 83 || keyCode == 264) { viewZ++; return true; }
        if (keyCode == 65 || keyCode == 263) { viewX--; return true; }
        if (keyCode == 68 || keyCode == 262) { viewX++; return true; }
        if (keyCode == 256) { // ESC — сброс всего выделения
            // When nothing is pending, ESC is reported as not handled, so the caller can deal with
            // it.
            if (pendingCount() != 0) { cancelSelection(); return true; }
        }
        return false;
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        // Обрамляющая рамка карты.
        g.fill(mapX - 4, mapY - 4, mapX + mapSize + 4, mapY + mapSize + 4, 0xFF0A0B0E);
        // 1) рельеф, ровно под квадрат карты
        drawTerrain(g);
        // 2) территории (плитки) — попиксельно настоящая площадь чанка
        drawTerritories(g, font);
        // 3) локальные отметки, ещё не отправленные «Применить»
        drawPending(g, font);
        // 4) сетка и маркер игрока, когда клетки достаточно крупные
        drawGrid(g);
        // 5) коллекторы (точки) и подсказка под курсором
        drawCollectors(g);
        drawHover(g, font, mouseX, mouseY);
    }

    public int viewRadius() { return viewRadius; }

    // ---------------- terrain rendering ----------------

    private void drawTerrain(GuiGraphics g) {
        if (textureId == null) { g.fill(mapX, mapY, mapX + mapSize, mapY + mapSize, 0xFF07080A); return; }
        // Texture covers exactly the current view window (16 px per chunk); scale it to the map square.
        int texSize = (2 * viewRadius + 1) * 16;
        g.pose().pushPose();
        g.pose().translate(mapX, mapY, 0);
        float s = (float) mapSize / texSize;
        g.pose().scale(s, s, 1f);
        g.blit(textureId, 0, 0, 0.0F, 0.0F, texSize, texSize, texSize, texSize);
        g.pose().popPose();
    }

    private void rebuildTerrain(boolean force) {
        long now = System.currentTimeMillis();
        // Unforced calls are throttled to one build per 400 ms. builtViewX/Z only change when a
        // build runs, so tick keeps retrying a pan until one gets through.
        if (!force && (now - lastTerrainBuild) < 400) return;
        lastTerrainBuild = now; builtViewX = viewX; builtViewZ = viewZ;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        int texSize = (2 * viewRadius + 1) * 16;
        try {
            // The image and texture are reallocated only when the window width changes, which
            // happens on zoom. The old id is released first, then the same per-instance id is
            // registered again.
            if (terrain == null || terrain.width() != texSize) {
                if (texture != null && textureId != null) mc.getTextureManager().release(textureId);
                terrain = NativeImageLike.create(texSize);
                texture = new DynamicTexture(terrain.image());
                // identityHashCode gives each pane its own texture name, so two panes do not
                // overwrite each other's texture.
                textureId = ResourceLocation.fromNamespaceAndPath("fapindustry", "beta_map_" + System.identityHashCode(this));
                Minecraft.getInstance().getTextureManager().register(textureId, texture);
            }
            int minY = mc.level.getMinBuildHeight();
            int maxH = mc.level.getMaxBuildHeight();
            // World-space origin of texture pixel (0,0)
            int ox = (viewX - viewRadius) << 4;
            int oz = (viewZ - viewRadius) << 4;
            for (int px = 0; px < texSize; px++) {
                int wx = ox + px;
                for (int pz = 0; pz < texSize; pz++) {
                    int wz = oz + pz;
                    // Columns in chunks the client has not loaded are painted with the empty
                    // colour instead of being sampled.
                    if (!mc.level.hasChunk(wx >> 4, wz >> 4)) { terrain.setEmpty(px, pz); continue; }
                    int h = mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
                    // A surface height at or below the minimum build height means the column has
                    // no blocks. Otherwise h - 1 is the topmost block.
                    if (h <= minY) { terrain.setEmpty(px, pz); continue; }
                    BlockPos pos = new BlockPos(wx, h - 1, wz);
                    BlockState st = mc.level.getBlockState(pos);
                    if (st.isAir()) { terrain.setEmpty(px, pz); continue; }
                    // simple shade by height, with map-color tint
                    MapColor mapColor = st.getMapColor(mc.level, pos);
                    int base = mapColor == null ? 0x202020 : mapColor.col;
                    // brightness by relative height
                    double t = 0.55 + 0.50 * Mth.clamp((h - minY) / (double) Math.max(1, (maxH - minY)), 0, 1);
                    int red = (int) Mth.clamp(((base >> 16) & 0xFF) * t, 0, 0xFF);
                    int grn = (int) Mth.clamp(((base >> 8) & 0xFF) * t, 0, 0xFF);
                    int blu = (int) Mth.clamp(((base & 0xFF)) * t, 0, 0xFF);
                    terrain.setRgb(px, pz, red, grn, blu);
                }
            }
            if (texture != null) texture.upload();
        } catch (Throwable t) {
            Beta.LOGGER.warn("[burmalda-beta] карта: не смог собрать рельеф: {}", t.toString());
        }
    }

    // ---- map chunk→screen (integer-safe boundary math; cells exactly tile the map square) ----
    public int chunkX0(int cx) { int i = cx - (viewX - viewRadius); int N = 2 * viewRadius + 1; return mapX + (i * mapSize) / N; }
    /**
     * Cell edges use integer division of the running total rather than a fixed cell width, so
     * neighbouring cells share an edge and the last one ends exactly at mapX + mapSize. With
     * mapSize 200 and N 13, cell 0 spans 0..15 and cell 1 spans 15..30.
     */
    public int chunkX1(int cx) { int i = cx - (viewX - viewRadius); int N = 2 * viewRadius + 1; return mapX + ((i + 1) * mapSize) / N; }
    public int chunkZ0(int cz) { int i = cz - (viewZ - viewRadius); int N = 2 * viewRadius + 1; return mapY + (i * mapSize) / N; }
    public int chunkZ1(int cz) { int i = cz - (viewZ - viewRadius); int N = 2 * viewRadius + 1; return mapY + ((i + 1) * mapSize) / N; }
    /** A cell with these edges lies wholly outside the map square (one only touching its edge too). */
    private boolean offMap(int x0, int x1, int z0, int z1) { return x1 <= mapX || x0 >= mapX + mapSize || z1 <= mapY || z0 >= mapY + mapSize; }

    // ---------------- territories ----------------

    private void drawTerritories(GuiGraphics g, Font font) {
        // Группируем плитки по владельцу и коллектору: заливаем каждую плитку, а тонкую обводку
        // в цвете территории рисуем только по внешнему контуру группы.
        Map<String, List<long[]>> byKey = new HashMap<>(); // owner@collector x:z -> chunk coords
        Map<String, Integer> rgbByKey = new HashMap<>();
        for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values()) {
            // Tiles are grouped by owner name and collector position, so one owner's separate
            // collectors get separate outlines. The group colour is taken from the first entry
            // seen.
            String groupKey = e.name() + "@" + e.collectorX() + ":" + e.collectorZ();
            List<long[]> arr = byKey.computeIfAbsent(groupKey, k -> new ArrayList<>());
            arr.add(new long[] { ChunkHelper.chunkX(e.chunk()), ChunkHelper.chunkZ(e.chunk()) });
            rgbByKey.putIfAbsent(groupKey, e.rgb());
        }
        // Свои чанки: группы, где есть хоть один свой, заливаем чуть плотнее.
        Set<Long> mine = new HashSet<>();
        for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values()) if (e.mine()) mine.add(e.chunk());

        for (var group : byKey.entrySet()) {
            String groupKey = group.getKey();
            int rgb = rgbByKey.getOrDefault(groupKey, 0xE8A33D) & 0x00_FF_FF_FF;
            // any mine chunk in the group?
            boolean isMine = group.getValue().stream().anyMatch(c -> mine.contains(ChunkHelper.key((int)c[0], (int)c[1])));
            // Groups that contain any of our chunks get a denser fill.
            int alphaFill = isMine ? 0x44 : 0x2E;
            // fill per-chunk
            for (long[] c : group.getValue()) {
                int cx = (int)c[0], cz = (int)c[1];
                int x0 = chunkX0(cx), x1 = chunkX1(cx), z0 = chunkZ0(cz), z1 = chunkZ1(cz);
                // Tiles that lie entirely outside the map square are skipped.
                if (offMap(x0, x1, z0, z1)) continue;
                g.fill(x0, z0, x1, z1, (alphaFill << 24) | rgb);
            }
            // contour: outer edges of the whole group
            int thick = 1;
            int col = 0xFF000000 | (rgb & 0x00FFFFFF);
            // precompute shape
            Set<Long> chunkSet = new HashSet<>();
            for (long[] c : group.getValue()) chunkSet.add(ChunkHelper.key((int) c[0], (int) c[1]));
            for (long[] c : group.getValue()) {
                int cx = (int)c[0], cz = (int)c[1];
                int x0 = chunkX0(cx), x1 = chunkX1(cx), z0 = chunkZ0(cz), z1 = chunkZ1(cz);
                if (offMap(x0, x1, z0, z1)) continue;
                // An edge is drawn only where the neighbouring chunk is not in the same group,
                // which traces the group's outer contour. Tiles outside the map square get none.
                if (!chunkSet.contains(ChunkHelper.key(cx, cz - 1))) g.fill(x0, z0, x1, z0 + thick, col);
                if (!chunkSet.contains(ChunkHelper.key(cx, cz + 1))) g.fill(x0, z1 - thick, x1, z1, col);
                if (!chunkSet.contains(ChunkHelper.key(cx - 1, cz))) g.fill(x0, z0, x0 + thick, z1, col);
                if (!chunkSet.contains(ChunkHelper.key(cx + 1, cz))) g.fill(x1 - thick, z0, x1, z1, col);
            }
        }
        // white "З" glyph on every defensive tile
        for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values()) {
            if (!e.defensive()) continue;
            int cx = ChunkHelper.chunkX(e.chunk()), cz = ChunkHelper.chunkZ(e.chunk());
            int x0 = chunkX0(cx), x1 = chunkX1(cx), z0 = chunkZ0(cz), z1 = chunkZ1(cz);
            if (offMap(x0, x1, z0, z1)) continue;
            // Glyphs are drawn only when the cell is at least 10 px wide. Subtracting 8 centres
            // the text line vertically in the cell.
            if (x1 - x0 < 10) continue;
            int mx = (x0 + x1) / 2, my = (z0 + z1 - 8) / 2;
            g.drawString(font, "З", mx - font.width("З") / 2, my, 0xFFFFFFFF);
        }
    }

    private void drawPending(GuiGraphics g, Font font) {
        // Защитные — зелёным, территориальные — жёлтым, снятие — красным; полупрозрачно, с рамкой.
        // Marks panned or zoomed out of the map square are kept but not drawn.
        for (long key : pendingDefClaims) {
            int cx = ChunkHelper.chunkX(key), cz = ChunkHelper.chunkZ(key);
            int x0 = chunkX0(cx), x1 = chunkX1(cx), z0 = chunkZ0(cz), z1 = chunkZ1(cz);
            if (offMap(x0, x1, z0, z1)) continue;
            g.fill(x0, z0, x1, z1, 0x3D55FF55);
            g.renderOutline(x0, z0, x1 - x0, z1 - z0, 0xFF55FF55);
            if (x1 - x0 >= 10) { int mx = (x0 + x1) / 2, my = (z0 + z1 - 8) / 2;
                g.drawString(font, "З", mx - font.width("З") / 2, my, 0xFF55FF55); }
        }
        for (long key : pendingTerrClaims) {
            int cx = ChunkHelper.chunkX(key), cz = ChunkHelper.chunkZ(key);
            int x0 = chunkX0(cx), x1 = chunkX1(cx), z0 = chunkZ0(cz), z1 = chunkZ1(cz);
            if (offMap(x0, x1, z0, z1)) continue;
            g.fill(x0, z0, x1, z1, 0x3DFFFF00);
            g.renderOutline(x0, z0, x1 - x0, z1 - z0, 0xFFFFFF55);
            if (x1 - x0 >= 10) { int mx = (x0 + x1) / 2, my = (z0 + z1 - 8) / 2;
                g.drawString(font, "Т", mx - font.width("Т") / 2, my, 0xFFFFFF55); }
        }
        for (long key : pendingUnclaims) {
            int cx = ChunkHelper.chunkX(key), cz = ChunkHelper.chunkZ(key);
            int x0 = chunkX0(cx), x1 = chunkX1(cx), z0 = chunkZ0(cz), z1 = chunkZ1(cz);
            if (offMap(x0, x1, z0, z1)) continue;
            g.fill(x0, z0, x1, z1, 0x3DFF5555);
            g.renderOutline(x0, z0, x1 - x0, z1 - z0, 0xFFFF5555);
            if (x1 - x0 >= 10) { int mx = (x0 + x1) / 2, my = (z0 + z1 - 8) / 2;
                g.drawString(font, "✕", mx - font.width("✕") / 2, my, 0xFFFF5555); }
        }
    }

    private void drawGrid(GuiGraphics g) {
        // Линии чанков рисуем только когда клетки достаточно крупные, чтобы их было видно разборчиво.
        int N = 2 * viewRadius + 1;
        // With mapSize 120 and N 13 a cell is 9 px, so the grid shows at every zoom unless the map
        // is smaller than that.
        if (mapSize / N < 8) return; // меньше 8px на чанк — без сетки и маркера
        for (int i = 0; i <= N; i++) {
            int x = mapX + (i * mapSize) / N; g.fill(x, mapY, x + 1, mapY + mapSize, GRID);
            int y = mapY + (i * mapSize) / N; g.fill(mapX, y, mapX + mapSize, y + 1, GRID);
        }
        // Маркер игрока — белый квадрат с выступом сверху.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            double px = mc.player.getX(), pz = mc.player.getZ();
            int ox = (viewX - viewRadius) << 4, oz = (viewZ - viewRadius) << 4;
            // The player position is in blocks. The window spans N * 16 blocks across mapSize
            // pixels.
            int sx = mapX + (int)((px - ox) * mapSize / (N * 16D));
            int sz = mapY + (int)((pz - oz) * mapSize / (N * 16D));
            g.fill(sx - 3, sz - 3, sx + 4, sz + 4, 0xFFFFFFFF);
            g.fill(sx - 1, sz - 5, sx + 2, sz - 2, 0xFFFFFFFF);
        }
    }

    private void drawCollectors(GuiGraphics g) {
        int N = 2 * viewRadius + 1;
        int s = mapSize / N;
        Set<String> seen = new HashSet<>();
        for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values()) {
            // Several tiles share a collector, so each collector is drawn once.
            if (!seen.add(e.collectorX() + ":" + e.collectorZ())) continue;
            // The shift takes block coordinates to a chunk, rounding down for negatives.
            int cx = e.collectorX() >> 4, cz = e.collectorZ() >> 4;
            int x0 = chunkX0(cx), z0 = chunkZ0(cz);
            int x1 = chunkX1(cx), z1 = chunkZ1(cz);
            int ccx = (x0 + x1) / 2, ccz = (z0 + z1) / 2;
            if (ccx < mapX || ccx > mapX + mapSize || ccz < mapY || ccz > mapY + mapSize) continue;
            int c = e.mine() ? 0xFFFFD700 : e.enemy() ? 0xFFFF4040 : 0xFFE8E8E8;
            // The dot's half-size is a fifth of the cell, but at least 3 px.
            int r = Math.max(3, s / 5);
            g.fill(ccx - r, ccz - r, ccx + r, ccz + r, c);
            g.renderOutline(ccx - r, ccz - r, r * 2, r * 2, 0xFF000000);
        }
    }

    private void drawHover(GuiGraphics g, Font font, int mouseX, int mouseY) {
        long key = chunkAt(mouseX, mouseY);
        BetaPayloads.TerritoryEntry e = BetaClientPayloads.Data.territories.get(key);
        if (e != null && inMap(mouseX, mouseY)) {
            // The kind codes are 1 for a party and 2 for a clan; anything else is shown as solo.
            String kind = switch (e.kind()) { case 1 -> "пати"; case 2 -> "клан"; default -> "соло"; };
            String flag = e.defensive() ? " · §b[Защита 'З']" : " · §e[Территория]";
            g.renderTooltip(font, Component.literal((e.enemy() ? "§c" : e.mine() ? "§a" : "§f") + e.name()
                    + " §7(" + kind + flag + (e.enemy() ? ", вражья база" : "") + ")"), mouseX, mouseY);
        } else if (inMap(mouseX, mouseY)) {
            // Both tooltips are shown only inside the map.
            g.renderTooltip(font, Component.literal("§8свободный чанк " + ChunkHelper.chunkX(key) + ", " + ChunkHelper.chunkZ(key)), mouseX, mouseY);
        }
    }

    // ---------------- helpers ----------------

    public long chunkAt(double mx, double my) {
        int N = 2 * viewRadius + 1;
        // floor keeps the cell index correct for coordinates left of or above the map, where plain
        // truncation would round toward zero.
        int i = (int) Math.floor((mx - mapX) * N / mapSize);
        int j = (int) Math.floor((my - mapY) * N / mapSize);
        return ChunkHelper.key(viewX - viewRadius + i, viewZ - viewRadius + j);
    }

    private boolean isAdjacentToMine(long key) {
        int cx = ChunkHelper.chunkX(key), cz = ChunkHelper.chunkZ(key);
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++) {
            BetaPayloads.TerritoryEntry e = BetaClientPayloads.Data.territories.get(ChunkHelper.key(cx + di, cz + dj));
            if (e != null && e.mine()) return true;
        }
        return false;
    }

    private boolean isCollectorChunk(long key) {
        // Чанк, в который попадает блок своего коллектора или его соседи, снимать нельзя.
        for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values())
            if (e.mine()) for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++)
                if (ChunkHelper.key((e.collectorX() + di) >> 4, (e.collectorZ() + dj) >> 4) == key) return true;
        return false;
    }

    public void close() {
        if (textureId != null) {
            try { Minecraft.getInstance().getTextureManager().release(textureId); } catch (Throwable ignored) {}
            // The fields are nulled so that a later rebuild allocates a new image and registers
            // the texture again.
            textureId = null; texture = null; terrain = null;
        }
    }

    // ---- chunk key helpers ----
    public static final class ChunkHelper {
        /**
         * Packs two signed chunk coordinates into one long: X in the high 32 bits, Z in the low
         * 32. Z is masked so its sign bits cannot overwrite X. For example, key(-1, 5) is
         * 0xFFFFFFFF_00000005.
         */
        public static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }
        /**
         * The arithmetic shift restores a negative X, and the int cast of the low half restores a
         * negative Z, so key(-1, -1) round-trips to (-1, -1).
         */
        public static int chunkX(long key) { return (int) (key >> 32); }
        public static int chunkZ(long key) { return (int) key; }
    }

    // ---- Thin wrapper over the NativeImage backing the terrain texture ----
    interface NativeImageLike {
        int width(); void setEmpty(int x, int z); void setRgb(int x, int z, int r, int g, int b); NativeImage image();

        static NativeImageLike create(int size) {
            return new NativeImageLike() {
                final NativeImage img = new NativeImage(size, size, true);
                @Override public int width() { return img.getWidth(); }
                // Unloaded or empty columns get an opaque, near-black colour.
                @Override public void setEmpty(int x, int z) { img.setPixelRGBA(x, z, 0xFF0A0B0F); }
                // NativeImage takes ABGR: blue in bits 16-23, red in the low byte.
                @Override public void setRgb(int x, int z, int r, int g, int b) { img.setPixelRGBA(x, z, 0xFF000000 | (b << 16) | (g << 8) | r); }
                @Override public NativeImage image() { return img; }
            };
        }
    }
}
