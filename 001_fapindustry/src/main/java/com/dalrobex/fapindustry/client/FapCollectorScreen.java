/*
 * Screen for the collector menu, drawn with the vanilla six-row chest texture. It renders in the
 * usual order of dimmed background, container contents and slots, then the tooltip for the hovered
 * slot so that it sits on top.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.menu.FapCollectorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class FapCollectorScreen extends AbstractContainerScreen<FapCollectorMenu> {
    private static final ResourceLocation CONTAINER_TEXTURE =
            ResourceLocation.parse("textures/gui/container/generic_54.png");

    public FapCollectorScreen(FapCollectorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 222;
        this.inventoryLabelX = 8;
        // 222 - 94 = 128, which places the inventory label just above the player inventory rows of
        // the six-row layout.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        // The 222-pixel image comes from the six-row chest texture in two parts. The first 186
        // rows are taken from v=0, and the last 36 (the hotbar) from v=186, the rows that follow.
        int rows = this.imageHeight - 36;
        graphics.blit(CONTAINER_TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, rows);
        // With rows = 186, the second strip is drawn at topPos + 186 and ends at topPos + 222, the
        // full image height.
        graphics.blit(CONTAINER_TEXTURE, this.leftPos, this.topPos + rows, 0, rows, this.imageWidth, 36);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.renderBackground(graphics, mouseX, mouseY, partialTicks);
        super.render(graphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
