// Stand-in for DataFixerUpper's MapCodec: a block's codec (plain stand-in holding its factory; it encodes nothing).
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<?, A> factory;

    private MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    // Stand-in for the RecordCodecBuilder that Block.simpleCodec builds around the factory.
    public static <P, A> MapCodec<A> of(Function<P, A> factory) {
        return new MapCodec<>(factory);
    }
}
