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

    /** The chunk's five colours from getColors (centre, then top, right, bottom, left); null when not highlit. */
    public int[] getChunkHighlitColor(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        return chunkIsHighlit(dim, chunkX, chunkZ) ? getColors(dim, chunkX, chunkZ) : null;
    }
}
