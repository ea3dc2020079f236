// Stand-in for blaze3d's RenderSystem: render state calls (no GL here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;

public class RenderSystem {
    private RenderSystem() {
    }

    // There is one thread and no render thread check here.
    public static void assertOnRenderThread() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    // Vanilla's values when no fog is set up.
    public static float getShaderFogStart() {
        return 0.0F;
    }

    public static float getShaderFogEnd() {
        return 1.0F;
    }

    public static FogShape getShaderFogShape() {
        return FogShape.SPHERE;
    }
}
