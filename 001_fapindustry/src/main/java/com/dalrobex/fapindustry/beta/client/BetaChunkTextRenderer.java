/*
 * Draws a floating two-line label in the world for every synced territory chunk within 96 blocks
 * of the camera, reading the client territory map filled from server sync. It hooks the level
 * render after weather. For each chunk it moves the pose stack to the chunk centre relative to the
 * camera, turns it to face the camera and scales it into glyph space. It then queues both text
 * lines into the shared buffer source and flushes them once after the loop.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class BetaChunkTextRenderer {

    /** Квадрат максимальной дистанции рендера подписей. */
    private static final double MAX_RENDER_DIST_SQ = 96.0 * 96.0;
    /** Размер глифа подписи в блоках. */
    private static final float LABEL_SCALE = 0.025f;

    private BetaChunkTextRenderer() {}

    /**
     * One label per synced territory chunk at the chunk centre, 2 blocks above the camera's
     * height, turned to face the camera.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        Minecraft mc = Minecraft.getInstance();
        // Nothing is pushed when no world is loaded or the server has sent no territory entries.
        if (mc.level == null || BetaClientPayloads.Data.territories.isEmpty()) return;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (BetaPayloads.TerritoryEntry e : BetaClientPayloads.Data.territories.values()) {
            // The chunk key packs X in the high 32 bits and Z in the low 32 bits; the casts split
            // it back, keeping the sign of each half.
            int cx = (int) (e.chunk() >> 32);
            int cz = (int) e.chunk();
            // Chunk to block centre: for example cx = 3 gives 3*16 + 8 = 56, minus the camera X,
            // so the offset is camera-relative.
            double dx = (cx << 4) + 8 - cam.x;
            double dz = (cz << 4) + 8 - cam.z;
            if (dx * dx + dz * dz > MAX_RENDER_DIST_SQ) continue;
            stack.pushPose();
            // The pose is camera-relative here, so y = 2 places the label 2 blocks above the eye,
            // not at a fixed world height.
            stack.translate((float) dx, 2.0f, (float) dz);
            // Local +Z turned toward the camera; y is flipped because font rows grow downward.
            stack.mulPose(Axis.YP.rotation((float) Math.atan2(-dx, -dz)));
            stack.scale(LABEL_SCALE, -LABEL_SCALE, LABEL_SCALE);
            // The alpha byte is forced to opaque, so only the low 24 bits of the entry's colour
            // are used.
            renderLines(stack, mc.font, buffers, e.name(), e.defensive() ? "Защита (З)" : "Территория",
                    0xFF000000 | (e.textColor() & 0xFFFFFF));
            stack.popPose();
        }
        // Flushes everything queued by the loop in one batch; without it the text would not be
        // drawn this stage.
        buffers.endBatch();
    }

    /**
     * Each line is centred on the pose origin by shifting it left half its pixel width; the first
     * line sits above the origin and the second below it. Light value 0xF000F0 draws at full
     * brightness regardless of world light.
     */
    private static void renderLines(PoseStack stack, Font font, MultiBufferSource src,
                                    String line1, String line2, int color) {
        int w1 = font.width(line1);
        int w2 = font.width(line2);

        Matrix4f mat = stack.last().pose();
        // Тёмная подложка задаётся цветом фона drawInBatch.
        font.drawInBatch(line1, -w1 / 2, -8f, color, true, mat, src,
                Font.DisplayMode.NORMAL, 0x80000000, 0xF000F0);
        font.drawInBatch(line2, -w2 / 2, 3f, color, true, mat, src,
                Font.DisplayMode.NORMAL, 0x80000000, 0xF000F0);
    }
}
