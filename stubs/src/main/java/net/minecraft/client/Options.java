// Stand-in for Minecraft's Options: the few settings the mods read (vanilla defaults).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, "key.categories.inventory");
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    // Single player: no server view-distance limit.
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }
}
