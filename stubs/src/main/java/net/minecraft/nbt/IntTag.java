// Stand-in for Minecraft's IntTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * Always new; Minecraft's valueOf caches small values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public IntTag copy() { return this; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeInt(data); }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public String toString() { return data + ""; }
}
