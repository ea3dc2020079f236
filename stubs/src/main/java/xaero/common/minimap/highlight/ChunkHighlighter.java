// Stand-in for Xaero's Minimap ChunkHighlighter: colours chunks on the minimap.
package xaero.common.minimap.highlight;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

public abstract class ChunkHighlighter {
    protected final boolean coveringOutsideDiscovered;

    protected ChunkHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ);

    /** Centre, then top, right, bottom, left edge colours; null when not highlit. */
    protected abstract int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ);

    public abstract void addChunkHighlightTooltips(InfoDisplayCompiler compiler, ResourceKey<Level> dim,
            int chunkX, int chunkZ, int width);

    /** The chunk's five colours from getColors (centre, then top, right, bottom, left); null when not highlit. */
    public int[] getChunkHighlitColor(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        return chunkIsHighlit(dim, chunkX, chunkZ) ? getColors(dim, chunkX, chunkZ) : null;
    }
}
