// Stand-in for Minecraft's DoubleTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /**
     * Always new; Minecraft's valueOf reuses one instance for zero.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public DoubleTag copy() { return this; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeDouble(data); }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public String toString() { return data + "d"; }
}
