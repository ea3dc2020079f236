// Stand-in for Minecraft's ByteTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /**
     * Always new; Minecraft's valueOf returns one of 256 cached tags.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public ByteTag copy() { return this; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeByte(data); }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public String toString() { return data + "b"; }
}
