// Stand-in for Minecraft's TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        byPath.put(path, texture);
    }

    /**
     * An unregistered id gives null here; vanilla loads it from resources instead.
     */
    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.get(path);
    }

    public void release(ResourceLocation path) {
        byPath.remove(path);
    }
}
