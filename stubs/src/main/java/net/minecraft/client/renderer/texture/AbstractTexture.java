// Stand-in for Minecraft's AbstractTexture: a texture kept by the TextureManager.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
