package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;
import com.dalrobex.fapindustry.panel.PanelRow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws the panel rows of every collector loaded near the camera as world text above it, on
 * AFTER_WEATHER. The panel turns about its own vertical axis.
 */
public final class CollectorTextRenderer {

    /** Chunks around the camera whose collectors are drawn. */
    private static final int CHUNK_RADIUS = 4;
    /** Degrees the panel turns per game tick. */
    private static final float DEGREES_PER_TICK = 2.0f;

    private static int panels;
    private static int rows;

    private CollectorTextRenderer() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float angle = (mc.level.getGameTime() % 360L) * DEGREES_PER_TICK;
        int drawnPanels = 0;
        int drawnRows = 0;
        int camChunkX = BlockPos.containing(cam.x, cam.y, cam.z).getX() >> 4;
        int camChunkZ = BlockPos.containing(cam.x, cam.y, cam.z).getZ() >> 4;
        for (int cx = camChunkX - CHUNK_RADIUS; cx <= camChunkX + CHUNK_RADIUS; cx++) {
            for (int cz = camChunkZ - CHUNK_RADIUS; cz <= camChunkZ + CHUNK_RADIUS; cz++) {
                if (!mc.level.hasChunk(cx, cz)) continue;
                for (BlockEntity be : List.copyOf(mc.level.getChunk(cx, cz).getBlockEntities().values())) {
                    if (!(be instanceof CollectorBlockEntity collector)) continue;
                    drawnRows += drawPanel(mc.font, stack, buffers, cam, collector, angle);
                    drawnPanels++;
                }
            }
        }
        buffers.endBatch();
        panels = drawnPanels;
        rows = drawnRows;
    }

    /** Rows are centred on the panel centre, LINE_HEIGHT apart, each row centred horizontally. */
    private static int drawPanel(Font font, PoseStack stack, MultiBufferSource buffers, Vec3 cam,
                                 CollectorBlockEntity collector, float angle) {
        List<PanelRow> panel = CollectorPanelText.rowsOf(collector);
        BlockPos pos = collector.getBlockPos();
        stack.pushPose();
        stack.translate((float) (pos.getX() + 0.5 - cam.x),
                (float) (pos.getY() + CollectorPanelText.PANEL_CENTER_Y - cam.y),
                (float) (pos.getZ() + 0.5 - cam.z));
        stack.mulPose(Axis.YP.rotationDegrees(angle));
        stack.scale(-CollectorPanelText.SCALE, -CollectorPanelText.SCALE, CollectorPanelText.SCALE);
        float top = -panel.size() * CollectorPanelText.LINE_HEIGHT / 2.0f;
        for (int i = 0; i < panel.size(); i++) {
            String text = panel.get(i).text();
            font.drawInBatch(text, -font.width(text) / 2.0f, top + i * CollectorPanelText.LINE_HEIGHT, 0xFFFFFFFF,
                    false, stack.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, CollectorPanelText.FULL_BRIGHT);
        }
        stack.popPose();
        return panel.size();
    }

    /** One short line of what the last frame drew, for the diag sampler. */
    public static String stats() {
        return String.format("collectorText{panels=%d rows=%d}", panels, rows);
    }
}
