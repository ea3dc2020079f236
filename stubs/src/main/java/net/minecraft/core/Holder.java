// Stand-in for Minecraft's Holder: a reference to a registry entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    /** An entry of a registry; its key is looked up in that registry. */
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final T value;

        Reference(Registry<T> owner, T value) {
            this.owner = owner;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return owner.getResourceKey(value).orElseThrow(() -> new IllegalStateException("Unregistered entry in " + owner + ": " + value));
        }

        @Override
        public T value() { return value; }

        /** No tag data is loaded here, so an entry is in no tag. */
        @Override
        public boolean is(TagKey<T> tag) { return false; }

        @Override
        public String toString() { return "Reference{" + owner.getResourceKey(value).map(Object::toString).orElse("unregistered") + "=" + value + "}"; }
    }
}
