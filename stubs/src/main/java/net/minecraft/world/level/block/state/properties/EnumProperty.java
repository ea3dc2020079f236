// Stand-in for Minecraft's EnumProperty: an enum-valued block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class EnumProperty<T extends Enum<T> & net.minecraft.util.StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        // Two values with one serialized name are not rejected here, but Minecraft's constructor
        // throws on that.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & net.minecraft.util.StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T> & net.minecraft.util.StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, List.of(values));
    }

    @Override
    public List<T> getPossibleValues() { return values; }

    @Override
    public String getName(T value) { return value.getSerializedName(); }
}
