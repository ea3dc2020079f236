package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.common.minimap.highlight.ChunkHighlighter;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

/**
 * Xaero's Minimap territory highlighter.
 *
 * <p>Every chunk found in {@code BetaClientPayloads.Data.territories} is
 * painted with a translucent fill in the base colour; edges that border a
 * chunk of a different base (or an unclaimed chunk) are painted opaque.
 * Defensive territories use a denser fill; their "З" label comes from
 * {@link BetaXaeroOverlayAdapter}, as Xaero takes five colours per chunk
 * and has no pixels to stamp a glyph into.
 */
public final class BetaXaeroMinimapHighlighter extends ChunkHighlighter {

    /**
     * The integration checks the registry for this exact instance before adding it, so there must
     * be only one.
     */
    public static final BetaXaeroMinimapHighlighter INSTANCE =
            new BetaXaeroMinimapHighlighter();

    /**
     * 5x7 bit-mask for the glyph "З". Row = pixel row (top to bottom),
     * bit 4 = leftmost column, bit 0 = rightmost column.
     */
    private static final byte[] GLYPH_Z = {
        0b01110,  // .###.
        0b00001,  // ....#
        0b00001,  // ....#
        0b00110,  // ..##.
        0b00001,  // ....#
        0b00001,  // ....#
        0b01110   // .###.
    };
    /**
     * The glyph covers columns 6..10 and rows 5..11; with its outline that grows to 5..11 and
     * 4..12, still inside the 16x16 chunk.
     */
    private static final int GLYPH_X0 = 6;
    private static final int GLYPH_Y0 = 5;

    private BetaXaeroMinimapHighlighter() {
        super(true);
    }

    @Override
    public int[] getChunkHighlitColor(ResourceKey<Level> dim, int x, int z) {
        int[] cols = super.getChunkHighlitColor(dim, x, z);
        if (cols == null) return null; // not highlit
        BetaPayloads.TerritoryEntry entry = getEntry(x, z);
        // Chunks that are not defensive keep the colours from the superclass unchanged; the stamp
        // would write into that same array.
        if (entry != null && entry.defensive()) {
            stampGlyphZ(cols, entry.rgb());
        }
        return cols;
    }

    /**
     * Stamps the defensive glyph into a 16x16 pixel array:
     * first a dark outline around every glyph pixel, then the glyph itself
     * in the base colour.
     * @param cols 16x16 pixels, indexed {@code y << 4 | x}.
     * @param rgb base colour.
     */
    public static void stampGlyphZ(int[] cols, int rgb) {
        // Xaero's highlighters hand over the five colours of getColors (centre and four edges),
        // not 16x16 pixels; such an array has no pixels to stamp, so it is left as it is.
        if (cols.length < 256) return;
        // Same byte layout as getColors, with alpha in the low byte; rgb 0x112233 gives
        // 0x332211FF.
        int argb =
                (rgb & 0xFF) << 24
                | ((rgb >> 8) & 0xFF) << 16
                | ((rgb >> 16) & 0xFF) << 8
                | 0xFF;
        // In that layout this is black with alpha 0xE0.
        int shadow = 0xE0;
        for (int sy = 0; sy < GLYPH_Z.length; sy++) {
            int byteVal = GLYPH_Z[sy] & 0xFF;
            for (int sx = 0; sx < 5; sx++) {
                if ((byteVal & (1 << (4 - sx))) == 0) continue;
                int px = GLYPH_X0 + sx;
                int py = GLYPH_Y0 + sy;
                // outline: the 3x3 neighbourhood of each glyph pixel
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        int tx = px + dx, ty = py + dy;
                        // With the current glyph offsets this never skips; it guards cols against
                        // other offsets.
                        if (tx < 0 || tx >= 16 || ty < 0 || ty >= 16) continue;
                        cols[ty << 4 | tx] = shadow;
                    }
                }
            }
        }
        // ----- pass 2: paint actual glyph pixels OVER the outline.
        for (int sy = 0; sy < GLYPH_Z.length; sy++) {
            int byteVal = GLYPH_Z[sy] & 0xFF;
            for (int sx = 0; sx < 5; sx++) {
                if ((byteVal & (1 << (4 - sx))) == 0) continue;
                int px = GLYPH_X0 + sx;
                int py = GLYPH_Y0 + sy;
                if (px < 0 || px >= 16 || py < 0 || py >= 16) continue;
                cols[py << 4 | px] = argb;
            }
        }
    }

    // ------------------------------------------------ ChunkHighlighter ---

    public boolean regionHasHighlights(ResourceKey<Level> dim, int x, int z) {
        // Ignores the region coordinates and reports every region as highlighted once any
        // territory exists; chunkIsHighlit does the per-chunk check.
        var m = BetaClientPayloads.Data.territories;
        return m != null && !m.isEmpty();
    }

    public boolean chunkIsHighlit(ResourceKey<Level> dim, int x, int z) {
        return getEntry(x, z) != null;
    }

    protected int[] getColors(ResourceKey<Level> dim, int x, int z) {
        BetaPayloads.TerritoryEntry entry = getEntry(x, z);
        if (entry == null) return null;
        // Repack the base colour with its bytes reversed, leaving the low byte for alpha
        int rgb = (entry.rgb() & 0xFF) << 24
                | ((entry.rgb() >> 8) & 0xFF) << 16
                | ((entry.rgb() >> 16) & 0xFF) << 8;
        // Defensive territories paint a denser veil.
        int fillA  = entry.defensive() ? 0x60 : 0x40;
        int edgeA  = 0xFF;
        // For rgb 0x112233 and a non-defensive chunk, fill is 0x33221140 and edge is 0x332211FF.
        int fill   = rgb | fillA;
        int edge   = rgb | edgeA;

        // Order: centre, then (top, right, bottom, left) edges.
        int[] cols = new int[5];
        cols[0] = fill;
        // A side is drawn opaque unless the neighbour belongs to the same base; unclaimed
        // neighbours count as a different base.
        cols[1] = isSameBase(entry, x,     z - 1) ? fill : edge; // above
        cols[2] = isSameBase(entry, x + 1, z    ) ? fill : edge; // right
        cols[3] = isSameBase(entry, x,     z + 1) ? fill : edge; // below
        cols[4] = isSameBase(entry, x - 1, z    ) ? fill : edge; // left
        return cols;
    }

    public void addChunkHighlightTooltips(
            InfoDisplayCompiler compiler,
            ResourceKey<Level> dim,
            int x, int z, int level) {
        BetaPayloads.TerritoryEntry e = getEntry(x, z);
        if (e == null) return;
        // Uses Minecraft § formatting codes: §6 for defensive, §e for ordinary, §f white for the
        // name.
        compiler.addLine(Component.literal(
                (e.defensive() ? "§6[🛡 Защита (З)] " : "§e[🚩 Территория] ")
                + "§f" + e.name()));
    }

    // ---------------------------------------------------- helpers ---

    private static BetaPayloads.TerritoryEntry getEntry(int chunkX, int chunkZ) {
        var m = BetaClientPayloads.Data.territories;
        if (m == null || m.isEmpty()) return null;
        // X goes in the high 32 bits and Z in the low 32, masked so a negative Z does not
        // sign-extend into X (x=1, z=-1 gives 0x00000001FFFFFFFF); this must match the territories
        // map keys.
        long packed = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        return m.get(packed);
    }

    private static boolean isSameBase(
            BetaPayloads.TerritoryEntry entry, int chunkX, int chunkZ) {
        BetaPayloads.TerritoryEntry n = getEntry(chunkX, chunkZ);
        if (n == null) return false;
        // Bases are told apart only by collector coordinates, not by name or colour.
        return entry.collectorX() == n.collectorX()
            && entry.collectorZ() == n.collectorZ();
    }
}
