package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;
import com.dalrobex.fapindustry.panel.PanelRow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws the panel rows of every collector loaded near the camera as world text above it, each
 * row's item icon left of its text, on AFTER_WEATHER. The panel turns about its own vertical axis.
 */
public final class CollectorTextRenderer {

    /** Chunks around the camera whose collectors are drawn. */
    private static final int CHUNK_RADIUS = 4;
    /** Degrees the panel turns per game tick. */
    private static final float DEGREES_PER_TICK = 2.0f;
    /** Icon size and the gap after it, in font pixels. */
    private static final float ICON_SIZE = 10.0f;
    private static final float ICON_GAP = 2.0f;

    private static int panels;
    private static int rows;
    private static int icons;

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
        int drawnIcons = 0;
        int camChunkX = BlockPos.containing(cam.x, cam.y, cam.z).getX() >> 4;
        int camChunkZ = BlockPos.containing(cam.x, cam.y, cam.z).getZ() >> 4;
        for (int cx = camChunkX - CHUNK_RADIUS; cx <= camChunkX + CHUNK_RADIUS; cx++) {
            for (int cz = camChunkZ - CHUNK_RADIUS; cz <= camChunkZ + CHUNK_RADIUS; cz++) {
                if (!mc.level.hasChunk(cx, cz)) continue;
                for (BlockEntity be : List.copyOf(mc.level.getChunk(cx, cz).getBlockEntities().values())) {
                    if (!(be instanceof CollectorBlockEntity collector)) continue;
                    List<PanelRow> panel = CollectorPanelText.rowsOf(collector);
                    drawnIcons += drawPanel(mc, stack, buffers, cam, collector.getBlockPos(), panel, angle);
                    drawnRows += panel.size();
                    drawnPanels++;
                }
            }
        }
        buffers.endBatch();
        panels = drawnPanels;
        rows = drawnRows;
        icons = drawnIcons;
    }

    /**
     * Rows are centred on the panel centre, LINE_HEIGHT apart, each row (icon and text) centred
     * horizontally. Returns the number of icons drawn.
     */
    private static int drawPanel(Minecraft mc, PoseStack stack, MultiBufferSource buffers, Vec3 cam,
                                 BlockPos pos, List<PanelRow> panel, float angle) {
        Font font = mc.font;
        int drawnIcons = 0;
        stack.pushPose();
        stack.translate((float) (pos.getX() + 0.5 - cam.x),
                (float) (pos.getY() + CollectorPanelText.PANEL_CENTER_Y - cam.y),
                (float) (pos.getZ() + 0.5 - cam.z));
        stack.mulPose(Axis.YP.rotationDegrees(angle));
        stack.scale(-CollectorPanelText.SCALE, -CollectorPanelText.SCALE, CollectorPanelText.SCALE);
        float top = -panel.size() * CollectorPanelText.LINE_HEIGHT / 2.0f;
        for (int i = 0; i < panel.size(); i++) {
            String text = panel.get(i).text();
            ItemStack icon = iconOf(panel.get(i).iconItemId());
            float y = top + i * CollectorPanelText.LINE_HEIGHT;
            float x = -(font.width(text) + (icon.isEmpty() ? 0 : ICON_SIZE + ICON_GAP)) / 2.0f;
            if (!icon.isEmpty()) {
                stack.pushPose();
                // Item models are y-up and one unit wide; the text space is y-down, in font pixels.
                stack.translate(x + ICON_SIZE / 2.0f, y + font.lineHeight / 2.0f, 0.0f);
                stack.scale(ICON_SIZE, -ICON_SIZE, ICON_SIZE);
                mc.getItemRenderer().renderStatic(icon, ItemDisplayContext.GUI, CollectorPanelText.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY, stack, buffers, mc.level, 0);
                stack.popPose();
                x += ICON_SIZE + ICON_GAP;
                drawnIcons++;
            }
            font.drawInBatch(text, x, y, 0xFFFFFFFF,
                    false, stack.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, CollectorPanelText.FULL_BRIGHT);
        }
        stack.popPose();
        return drawnIcons;
    }

    /** The row's icon item, or EMPTY when it has none or the id names no item. */
    private static ItemStack iconOf(@Nullable String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** One short line of what the last frame drew, for the diag sampler. */
    public static String stats() {
        return String.format("collectorText{panels=%d rows=%d icons=%d}", panels, rows, icons);
    }
}
