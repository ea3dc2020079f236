/*
 * Yes/No confirmation for clearing a stage. Yes sends the collector position to the server and
 * closes all screens; No or Escape just closes. init centers a 260×120 modal and places both
 * buttons. render dims the view and draws the panel and text, then draws the buttons a second time
 * so they show above the dim layer.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.network.FapStageClearConfirmPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FapStageClearConfirmScreen extends Screen {
    private static final int MODAL_WIDTH = 260;
    private static final int MODAL_HEIGHT = 120;

    private final BlockPos anvilPos;
    private final BlockPos collectorPos;
    private int modalLeft;
    private int modalTop;

    public FapStageClearConfirmScreen(BlockPos anvilPos, BlockPos collectorPos) {
        super(Component.literal("FAP Industry — Очистка этапа"));
        this.anvilPos = anvilPos;
        this.collectorPos = collectorPos;
    }

    @Override
    protected void init() {
        this.modalLeft = (this.width - MODAL_WIDTH) / 2;
        this.modalTop = (this.height - MODAL_HEIGHT) / 2;

        addRenderableWidget(Button.builder(Component.literal("§aДа"), button -> confirm())
                .bounds(this.modalLeft + 35, this.modalTop + 72, 80, 20)
                .build());
        // The No button mirrors Yes: MODAL_WIDTH - 115 = 145, so No spans 145..225 and, like Yes
        // at 35..115, sits 35 pixels in from its side.
        addRenderableWidget(Button.builder(Component.literal("§cНет"), button -> close())
                .bounds(this.modalLeft + MODAL_WIDTH - 115, this.modalTop + 72, 80, 20)
                .build());
    }

    private void confirm() {
        // Only the collector position goes into the payload.
        PacketDistributor.sendToServer(new FapStageClearConfirmPayload(collectorPos));
        close();
    }

    private void close() {
        // Passing null closes the screen entirely instead of returning to an earlier screen.
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the buttons first. The fills below cover them, which is why the loop
        // at the end draws them again.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.fill(0, 0, this.width, this.height, 0xB0000000);

        graphics.fill(this.modalLeft - 2, this.modalTop - 2, this.modalLeft + MODAL_WIDTH + 2, this.modalTop + MODAL_HEIGHT + 2, 0xFF3B2D22);
        graphics.fill(this.modalLeft, this.modalTop, this.modalLeft + MODAL_WIDTH, this.modalTop + MODAL_HEIGHT, 0xFF6E5540);
        graphics.fill(this.modalLeft + 6, this.modalTop + 6, this.modalLeft + MODAL_WIDTH - 6, this.modalTop + MODAL_HEIGHT - 6, 0xFF2B2018);

        int cx = this.modalLeft + MODAL_WIDTH / 2;
        graphics.drawCenteredString(this.font, "ОЧИСТКА ЭТАПА", cx, this.modalTop + 20, 0xFFE8B04B);
        graphics.drawCenteredString(this.font, "Вы уверены в очистке этапа?", cx, this.modalTop + 42, 0xFFFFFFFF);
        graphics.drawCenteredString(this.font, "§7Этап станет пустым и будет пропущен.",
                cx, this.modalTop + 54, 0xFFBBBBBB);

        // Redraws every widget child on top of the panels so that the buttons and their hover
        // state stay visible.
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget) {
                widget.render(graphics, mouseX, mouseY, partialTick);
            }
        }
    }
}
