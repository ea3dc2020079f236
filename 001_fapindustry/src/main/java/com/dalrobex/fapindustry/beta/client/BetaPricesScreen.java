/*
 * Renders the container screen of BetaPricesMenu with flat colour fills instead of a texture,
 * drawing a frame for each slot position and a title chosen by the menu's kind value. The 176×166
 * frame holds a 3×9 block at the top, then a 3×9 player inventory and a hotbar row below it.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.menu.BetaPricesMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Экран прайс-листа: сетка 3×9 сверху, инвентарь игрока и хотбар снизу. */
@SuppressWarnings("null")
public final class BetaPricesScreen extends AbstractContainerScreen<BetaPricesMenu> {

    /**
     * Slot pitch in pixels; each row and column steps by this amount.
     */
    private static final int SLOT = 18;

    public BetaPricesScreen(BetaPricesMenu menu, Inventory pi, Component title) {
        super(menu, pi, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // 166 - 94 = 72. renderLabels here draws only the title, however, so no inventory label
        // appears.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        super.render(g, mx, my, pt);
        // The tooltip is drawn after super.render, so a hovered item's tooltip sits above the
        // slots.
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        // верхний блок: 3×9 слотов
        g.fill(x, y, x + imageWidth, y + 62, 0xFF0E0F13);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) drawSlot(g, x + 7 + c * SLOT, y + 17 + r * SLOT);
        // инвентарь 3×9 + хотбар
        g.fill(x, y + 80, x + imageWidth, y + imageHeight, 0xFF12131A);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) drawSlot(g, x + 7 + c * SLOT, y + 84 + r * SLOT);
        // The hotbar sits at y + 142, 4 px below the third inventory row, which ends at 138.
        for (int c = 0; c < 9; c++) drawSlot(g, x + 7 + c * SLOT, y + 142);
    }

    private static void drawSlot(GuiGraphics g, int sx, int sy) {
        g.fill(sx, sy, sx + SLOT, sy + SLOT, 0xFF1B1C22);
        // A 1 px lighter border around a 16×16 dark well.
        g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF0B0C10);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        String t;
        // A negative kind selects a general title. Kinds 0, 1 and 2 pick a suffix, and any other
        // value shows "?".
        if (menu.kind() < 0) {
            t = "\u0411\u0443\u0440\u043c\u0430\u043b\u0434\u0430 \u2014 \u0446\u0435\u043d\u044b \u0431\u0430\u0437";
        } else {
            String kind = switch (menu.kind()) {
                case 0 -> "\u0441\u043e\u043b\u043e"; case 1 -> "\u043f\u0430\u0442\u0438"; case 2 -> "\u043a\u043b\u0430\u043d"; default -> "?";
            };
            t = "\u0426\u0435\u043d\u044b: " + kind;
        }
        g.drawString(font, t, titleLabelX, titleLabelY, 0xE8A33D, false);
    }
}
