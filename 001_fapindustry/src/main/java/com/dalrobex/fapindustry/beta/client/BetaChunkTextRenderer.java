package com.dalrobex.fapindustry.beta.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Draws world-space text labels for territory chunks.
 */
public final class BetaChunkTextRenderer {

    /** Квадрат максимальной дистанции рендера подписей. */
    private static final double MAX_RENDER_DIST_SQ = 96.0 * 96.0;

    private BetaChunkTextRenderer() {}

    public static void onRenderLevelStage(RenderLevelStageEvent event) {}

    /**
     * Both lines are centred on the pose origin by offsetting each by half its own width. Line 1
     * sits at y -8 and line 2 at y 3. Background 0x80000000 is half-transparent black, and light
     * 0xF000F0 draws at full brightness.
     */
    private static void renderLines(PoseStack stack, Font font, MultiBufferSource src,
                                    String line1, String line2, int color) {
        int w1 = font.width(line1);
        int w2 = font.width(line2);
        int maxW = Math.max(w1, w2);
        int pad = 6;
        int gap = 4;
        int bgH = 22;

        Matrix4f mat = stack.last().pose();
        // Тёмная подложка задаётся цветом фона drawInBatch.
        font.drawInBatch(line1, -w1 / 2, -8f, color, true, mat, src,
                Font.DisplayMode.NORMAL, 0x80000000, 0xF000F0);
        font.drawInBatch(line2, -w2 / 2, 3f, color, true, mat, src,
                Font.DisplayMode.NORMAL, 0x80000000, 0xF000F0);
    }
}
