// Stand-in for Minecraft's DynamicTexture: a texture from a NativeImage (upload does nothing without GL).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public void upload() {
    }

    public NativeImage getPixels() {
        return pixels;
    }
}
