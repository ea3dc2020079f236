// Stand-in for Minecraft's PalettedContainer: the values held in one chunk section.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class PalettedContainer<T> {
    private final Supplier<Stream<T>> values;

    PalettedContainer(Supplier<Stream<T>> values) {
        this.values = values;
    }

    public boolean maybeHas(Predicate<T> predicate) {
        return values.get().anyMatch(predicate);
    }
}
