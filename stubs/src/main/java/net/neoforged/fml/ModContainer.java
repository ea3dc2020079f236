// Stand-in for NeoForge's ModContainer: a loaded mod's configs and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    // The host makes one per mod id; it is then listed in ModList.
    public ModContainer(String modId) {
        this.modId = modId;
        ModList.get().add(this);
    }

    public String getModId() {
        return modId;
    }

    // Loads (or first writes) config/<fileName> at once, where the loader would do it at its config stage.
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<? extends T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensionPoints.get(point)).map(s -> point.cast(s.get()));
    }
}
