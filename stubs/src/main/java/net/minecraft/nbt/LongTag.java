// Stand-in for Minecraft's LongTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * Always new; Minecraft's valueOf caches small values.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public LongTag copy() { return this; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeLong(data); }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public String toString() { return data + "L"; }
}
