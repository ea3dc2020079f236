// Stand-in for Minecraft's StateDefinition: a block's properties and its states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    // One state object per combination of values, so states compare with ==.
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S any;

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties) first.put(p, p.getPossibleValues().get(0));
        this.any = state(first);
    }

    public S any() { return any; }

    S state(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        // States are made on first request here, while Minecraft builds every combination up
        // front.
        if (s == null) {
            Map<Property<?>, Comparable<?>> frozen = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            s = factory.apply(owner, frozen);
            states.put(frozen, s);
        }
        return s;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // Only duplicate names are checked here, while Minecraft's builder also rejects
                // property and value names outside lowercase letters, digits and underscore, and
                // any property with fewer than two values.
                if (properties.stream().anyMatch(q -> q.getName().equals(p.getName())))
                    throw new IllegalArgumentException(owner + " has property " + p.getName() + " twice");
                properties.add(p);
            }
            return this;
        }

        // Stand-in: Minecraft's create takes a default-state function and a state factory.
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
