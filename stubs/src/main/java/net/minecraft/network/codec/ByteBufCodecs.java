// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    // Var-ints: 7 bits a byte, low bits first, the high bit set while more bytes follow.
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, value) -> writeVar(buf, value & 0xFFFFFFFFL), buf -> (int) readVar(buf, 5));
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVar, buf -> readVar(buf, 10));

    /** A var-int byte length, then the UTF-8 bytes; at most maxLength characters. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        // Minecraft throws Netty's EncoderException and DecoderException for these string errors,
        // but this stub throws IllegalArgumentException when writing and IllegalStateException
        // when reading, so a catch written for one kind misses the other.
        return StreamCodec.of((buf, value) -> {
            if (value.length() > maxLength) {
                throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = VAR_INT.decode(buf);
            if (length < 0 || length > maxLength * 3 || length > buf.readableBytes()) {
                throw new IllegalStateException("Bad string length " + length + " (max " + maxLength + " characters)");
            }
            String value = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (value.length() > maxLength) {
                throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
            }
            return value;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory,
            StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, values) -> {
            VAR_INT.encode(buf, values.size());
            for (V value : values) {
                codec.encode(buf, value);
            }
        }, buf -> {
            int size = VAR_INT.decode(buf);
            C values = factory.apply(Math.max(0, Math.min(size, buf.readableBytes())));
            for (int i = 0; i < size; i++) {
                values.add(codec.decode(buf));
            }
            return values;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    private static void writeVar(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    private static long readVar(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException(maxBytes == 5 ? "VarInt too big" : "VarLong too big");
    }
}
