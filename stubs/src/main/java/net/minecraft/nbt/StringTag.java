// Stand-in for Minecraft's StringTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public StringTag copy() { return this; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeUTF(data); }

    @Override
    public String getAsString() { return data; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag t && data.equals(t.data); }

    @Override
    public int hashCode() { return data.hashCode(); }

    @Override
    public String toString() { return quoteAndEscape(data); }

    /**
     * Always wraps in double quotes, where Minecraft may pick single quotes to avoid escaping.
     */
    public static String quoteAndEscape(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
