/*
 * Draws claimed bases on Xaero's world map by answering chunk-highlight queries from the client's
 * synced territory map, which is keyed by packed chunk coordinates. getEntry is the lookup every
 * query goes through. getColors turns an entry into a translucent fill with solid edges wherever
 * the neighbouring chunk belongs to another base or to none. The region hash folds together every
 * highlighted chunk of a 32×32-chunk region, so a change to the chunks, colours or defensive flags
 * in a region changes its hash. The tooltip methods name the base under the cursor and mark
 * defensive chunks.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.ChunkHighlighter;

/** Подсвечивает границы баз клеймов на карте мира xaero. */
public final class BetaXaeroWorldMapHighlighter extends ChunkHighlighter {
    public static final BetaXaeroWorldMapHighlighter INSTANCE = new BetaXaeroWorldMapHighlighter();

    private BetaXaeroWorldMapHighlighter() {
        super(true);
    }

    /** Для оборонительных чанков поверх цветов накладывается глиф. */
    @Override
    public int[] getChunkHighlitColor(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        // A null from super is passed straight through and the glyph step is skipped.
        int[] colors = super.getChunkHighlitColor(dim, chunkX, chunkZ);
        if (colors == null) return null;

        BetaPayloads.TerritoryEntry entry = getEntry(chunkX, chunkZ);
        // Only defensive entries are stamped, and the same array is returned afterwards.
        if (entry != null && entry.defensive()) {
            BetaXaeroMinimapHighlighter.stampGlyphZ(colors, entry.rgb());
        }
        return colors;
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ) {
        // Reports highlights for every region as soon as any territory exists, leaving the
        // filtering to the per-chunk checks.
        return BetaClientPayloads.Data.territories != null && !BetaClientPayloads.Data.territories.isEmpty();
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        return getEntry(chunkX, chunkZ) != null;
    }

    @Override
    public int calculateRegionHash(ResourceKey<Level> dim, int regionX, int regionZ) {
        Map<Long, BetaPayloads.TerritoryEntry> territories = BetaClientPayloads.Data.territories;
        if (territories == null || territories.isEmpty()) return 0;
        int hash = 1;
        // A region spans 32 chunks per axis, so regionX -1 covers chunks -32 to -1.
        int startX = regionX << 5;
        int startZ = regionZ << 5;
        for (int cx = startX; cx < startX + 32; cx++) {
            for (int cz = startZ; cz < startZ + 32; cz++) {
                BetaPayloads.TerritoryEntry e = getEntry(cx, cz);
                if (e != null) {
                    // Mixes in the coordinates, colour and defensive flag of each owned chunk in
                    // scan order. A region with no owned chunks keeps the hash 1.
                    hash = 31 * hash + (cx ^ cz ^ e.rgb() ^ (e.defensive() ? 1 : 0));
                }
            }
        }
        return hash;
    }

    @Override
    protected int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        BetaPayloads.TerritoryEntry entry = getEntry(chunkX, chunkZ);
        if (entry == null) return null;
        
        int rgb = entry.rgb();
        // channels reordered into 0xBBGGRRAA, alpha in the low byte
        int baseRgb = (rgb & 0xFF) << 24 | ((rgb >> 8) & 0xFF) << 16 | ((rgb >> 16) & 0xFF) << 8;
        // Defensive chunks get a denser fill, 96 against 64 out of 255.
        int alpha = entry.defensive() ? 96 : 64;
        int insideColor = baseRgb | alpha;
        // An edge keeps the fill colour when the neighbour on that side belongs to the same base,
        // so solid lines appear only on a base's outer boundary or between two bases.
        int strongBorderColor = baseRgb | 255; // Сплошная граница

        // indices 1-4 control edges: North, East, South, West
        return new int[] {
            insideColor,
            isSameBase(entry, chunkX, chunkZ - 1) ? insideColor : strongBorderColor,
            isSameBase(entry, chunkX + 1, chunkZ) ? insideColor : strongBorderColor,
            isSameBase(entry, chunkX, chunkZ + 1) ? insideColor : strongBorderColor,
            isSameBase(entry, chunkX - 1, chunkZ) ? insideColor : strongBorderColor
        };
    }
    @Override
    public Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        BetaPayloads.TerritoryEntry entry = getEntry(chunkX, chunkZ);
        if (entry != null) {
            // §6 and §e colour the prefix, and §f switches the name to white.
            String prefix = entry.defensive() ? "§6[🛡 Защита (З)] " : "§e[🚩 Территория] ";
            return Component.literal(prefix + "§f" + entry.name());
        }
        return null;
    }

    @Override
    public Component getChunkHighlightBluntTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        return null;
    }

    @Override
    public void addMinimapBlockHighlightTooltips(List<Component> list, ResourceKey<Level> dim, int x, int z, int y) {
        // The arithmetic shift floors a block coordinate to its chunk, so block -1 lands in chunk
        // -1, not 0. A null list is ignored.
        BetaPayloads.TerritoryEntry entry = getEntry(x >> 4, z >> 4);
        if (entry != null) {
            if (list != null) {
                String prefix = entry.defensive() ? "§6[🛡 Защита (З)] " : "§e[🚩 Территория] ";
                list.add(Component.literal(prefix + "§f" + entry.name()));
            }
        }
    }

    private static BetaPayloads.TerritoryEntry getEntry(int x, int z) {
        Map<Long, BetaPayloads.TerritoryEntry> territories = BetaClientPayloads.Data.territories;
        if (territories == null || territories.isEmpty()) return null;
        // X fills the high 32 bits and Z the low 32. The mask stops a negative Z from overwriting
        // X with sign bits, so x 1, z -1 packs to 0x00000001FFFFFFFF.
        long chunk = ((long) x << 32) | (z & 0xffffffffL);
        return territories.get(chunk);
    }

    private static boolean isSameBase(BetaPayloads.TerritoryEntry entry, int x, int z) {
        BetaPayloads.TerritoryEntry other = getEntry(x, z);
        // Bases are told apart by collector X and Z only; names and colours are not compared.
        return other != null && entry.collectorX() == other.collectorX() && entry.collectorZ() == other.collectorZ();
    }
}
