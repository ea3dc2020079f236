// Stand-in for Minecraft's LevelRenderer: draws the level (nothing drawn here).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class LevelRenderer {
    // The vanilla border wall; fapindustry's LevelRendererMixin targets it.
    public void renderWorldBorder(Camera camera) {
    }
}
