// Stand-in for NeoForge's ModList: which mods are loaded (the host's ModContainers).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /**
     * Unlike NeoForge's getMods, which lists mod info, this returns the containers themselves.
     */
    public List<ModContainer> getMods() {
        return new ArrayList<>(mods.values());
    }
}
