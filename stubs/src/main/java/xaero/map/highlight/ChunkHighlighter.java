// Stand-in for Xaero's World Map ChunkHighlighter: colours chunks on the world map.
package xaero.map.highlight;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class ChunkHighlighter {
    protected final boolean coveringOutsideDiscovered;

    protected ChunkHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ);

    public abstract int calculateRegionHash(ResourceKey<Level> dim, int regionX, int regionZ);

    /** Centre, then top, right, bottom, left edge colours; null when not highlit. */
    protected abstract int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ);

    public abstract Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ);

    public abstract Component getChunkHighlightBluntTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ);

    public abstract void addMinimapBlockHighlightTooltips(List<Component> list, ResourceKey<Level> dim,
            int blockX, int blockZ, int width);

    /** The chunk's 16x16 pixels (index {@code y << 4 | x}): centre colour, edge colours on the rim. */
    public int[] getChunkHighlitColor(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        int[] colors = getColors(dim, chunkX, chunkZ);
        if (colors == null) return null;
        int[] pixels = new int[256];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                pixels[y << 4 | x] = y == 0 ? colors[1] : x == 15 ? colors[2] : y == 15 ? colors[3]
                        : x == 0 ? colors[4] : colors[0];
            }
        }
        return pixels;
    }
}
