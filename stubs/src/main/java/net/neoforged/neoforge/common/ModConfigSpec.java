// Stand-in for NeoForge's ModConfigSpec: config values backed by a TOML file (night-config).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    // Stand-in for the loader's part (ModContainer.registerConfig): reads the file, writes the
    // default of every missing or invalid entry back to it, and serves values from it.
    public void load(Path file) {
        CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build();
        cfg.load();
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            if (v.read(cfg.get(v.path)) == null) {
                cfg.set(v.path, v.defaultValue);
                changed = true;
            }
            if (v.comment != null) cfg.setComment(v.path, v.comment);
        }
        if (changed) cfg.save();
        cfg.close();
        config = cfg;
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder translation(String key) {
            // The key is ignored in this stub, while NeoForge keeps it as the entry's translation
            // key for its config screen.
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment()));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            String c = takeComment();
            String range = " Range: " + min + " ~ " + max;
            return add(new DoubleValue(path(name), defaultValue, c == null ? range : c + "\n" + range, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            return List.copyOf(p);
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    // Before the file is loaded, and for an invalid stored value, get() gives the default.
    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        // The stored value as T, or null if absent or not valid.
        abstract T read(Object raw);

        @Override
        public T get() {
            // Before load this stub falls back to the default, unlike NeoForge, whose get() throws
            // while the config is not loaded.
            T v = spec == null || spec.config == null ? null : read(spec.config.get(path));
            return v == null ? defaultValue : v;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean read(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double read(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
        }
    }
}
