// Stand-in for Minecraft's ChunkPos: a chunk's x and z.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos p && p.x == x && p.z == z; }

    /**
     * Unlike Minecraft's mixed hash, this is 31*x+z.
     */
    @Override
    public int hashCode() { return 31 * x + z; }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
