// Stand-in for Minecraft's NbtIo: compound tags to and from their binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    /**
     * Writes only the compound's body, with no leading type byte or root name, where Minecraft
     * writes both; read expects the same body-only form.
     */
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        tag.write(output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, input);
    }

    private static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(readPayload(elementType, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(t, in));
                }
                return compound;
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
