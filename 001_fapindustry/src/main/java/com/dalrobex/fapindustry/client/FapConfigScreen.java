/*
 * Screen for the config menu that paints its own dark panel and slot frames with fills instead of
 * a texture, and titles itself from the menu's current page. It remembers the last page it
 * handled. On init, and whenever a tick finds the menu on a different page, it opens a number or
 * name input screen for the NUMBER and NAME pages, passing itself as the parent, and after a page
 * switch it rebuilds its widgets.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.menu.FapConfigMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class FapConfigScreen extends AbstractContainerScreen<FapConfigMenu> {
    /**
     * Last page seen by init or containerTick, compared on each tick to detect a page switch
     * coming from the menu.
     */
    private FapConfigMenu.Page renderedPage;

    public FapConfigScreen(FapConfigMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 222;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 128;
    }

    @Override
    protected void init() {
        super.init();
        // init runs whenever this screen is set again or resized, so if the page is still NUMBER
        // or NAME at that moment, the input screen opens again.
        this.renderedPage = this.menu.page();
        openModalIfPending();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (this.renderedPage != this.menu.page()) {
            this.renderedPage = this.menu.page();
            openModalIfPending();
            this.rebuildWidgets();
        }
    }

    private void openModalIfPending() {
        if (this.renderedPage == FapConfigMenu.Page.NUMBER) {
            Minecraft.getInstance().setScreen(new FapNumberInputScreen(this, this.menu));
        } else if (this.renderedPage == FapConfigMenu.Page.NAME) {
            Minecraft.getInstance().setScreen(new FapStageNameInputScreen(this, this.menu));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, float partialTick) {
        this.renderBackground(graphics, x, y, partialTick);
        super.render(graphics, x, y, partialTick);
        this.renderTooltip(graphics, x, y);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int x, int y) {
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFF0E0C0A);
        graphics.fill(this.leftPos + 4, this.topPos + 15, this.leftPos + this.imageWidth - 4, this.topPos + 124, 0xFF171310);
        // Six rows of nine 18-pixel slots starting at (7, 17), 54 in all, spanning x 7 to 169
        // inside the 176-wide image.
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, this.leftPos + 7 + column * 18, this.topPos + 17 + row * 18);
            }
        }
        graphics.fill(this.leftPos + 4, this.topPos + 136, this.leftPos + this.imageWidth - 4, this.topPos + 220, 0xFF151210);
        // Player inventory: three rows from y 139 to 193, then the hotbar row at y 197, leaving a
        // 4-pixel gap between them.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, this.leftPos + 7 + column * 18, this.topPos + 139 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) drawSlot(graphics, this.leftPos + 7 + column * 18, this.topPos + 197);
    }

    /**
     * An 18-pixel square whose one-pixel lighter border surrounds a 16-pixel dark interior.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF2A241E);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF100E0C);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Stage and unlock-page indices are zero-based and are shown plus one, while the
        // permanent-bans page shows displayedStageIndex as its page number. NUMBER and NAME get no
        // title because those pages open an input screen instead.
        String pageTitle = switch (this.menu.page()) {
            case MAIN -> "FAP Industry — Настройка";
            case BORDER -> "Открытие новых земель — этап " + (this.menu.displayedStageIndex() + 1);
            case CRAFT -> "Исследование технологий — этап " + (this.menu.displayedStageIndex() + 1);
            case UNLOCKS -> "Предметы, которые будут исследованы — этап " + (this.menu.displayedStageIndex() + 1)
                    + ", стр. " + (this.menu.displayedUnlockPage() + 1);
            case PERMANENT_BANS -> "Вечные запреты — страница " + (this.menu.displayedStageIndex() + 1);
            case NUMBER, NAME -> "";
        };
        graphics.drawString(this.font, pageTitle, this.titleLabelX, this.titleLabelY, 0xFFE8B04B);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF9C9C9C);
    }
}
