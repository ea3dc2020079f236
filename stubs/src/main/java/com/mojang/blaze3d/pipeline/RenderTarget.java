// Stand-in for blaze3d's RenderTarget: a frame buffer with its size (no GL objects here: ids are -1).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    public int frameBufferId = -1;
    protected int depthBufferId = -1;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
