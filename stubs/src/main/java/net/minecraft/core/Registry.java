// Stand-in for Minecraft's Registry: ids mapped to entries, with numeric ids in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();

    /** Stand-in: a registry; with a default key (blocks, items) lookups of unknown entries give the default. */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** Stand-in: registers value under id with the next numeric id; registering an id again replaces its entry. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // Minecraft's MappedRegistry throws on a taken id and once frozen; here a second register
        // under an id gives the old value's numeric id to the new one, and registering never
        // closes.
        T old = byLocation.put(id, value);
        if (old != null) {
            int n = toId.remove(old);
            byValue.remove(old);
            holders.remove(old);
            byId.set(n, value);
            toId.put(value, n);
        } else {
            toId.put(value, byId.size());
            byId.add(value);
        }
        byValue.put(value, id);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.createIntrusiveHolder(registry.register(id, value));
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        BuiltInRegistries.bootstrap();
        T value = id == null ? null : byLocation.get(id);
        return value == null && defaultKey != null ? byLocation.get(defaultKey) : value;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        BuiltInRegistries.bootstrap();
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultKey : id;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        BuiltInRegistries.bootstrap();
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    public int getId(@Nullable T value) {
        BuiltInRegistries.bootstrap();
        Integer id = value == null ? null : toId.get(value);
        if (id != null) return id;
        return defaultKey != null && byLocation.containsKey(defaultKey) ? toId.get(byLocation.get(defaultKey)) : -1;
    }

    @Nullable
    public T byId(int id) {
        BuiltInRegistries.bootstrap();
        if (id >= 0 && id < byId.size()) return byId.get(id);
        return defaultKey != null ? byLocation.get(defaultKey) : null;
    }

    public boolean containsKey(ResourceLocation id) {
        BuiltInRegistries.bootstrap();
        return byLocation.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        BuiltInRegistries.bootstrap();
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public Stream<T> stream() {
        BuiltInRegistries.bootstrap();
        return List.copyOf(byId).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    /** The registry's holder of value (made on first ask, as Minecraft's intrusive holders are). */
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        // Minecraft's registry throws here unless it was built to take intrusive holders and is
        // not yet frozen; this stub makes one for any value.
        return holders.computeIfAbsent(value, v -> new Holder.Reference<>(this, v));
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
