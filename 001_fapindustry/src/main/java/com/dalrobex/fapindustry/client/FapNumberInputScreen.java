/*
 * Modal prompt for entering a single number, opened from the config screen. It pre-fills an edit
 * box with the menu's displayed number and accepts up to seven digits. On submit it sends the
 * parsed value, together with the menu's container id, to the server. The screen does not close
 * itself when a value is sent. Each tick it returns to the parent once the menu leaves the NUMBER
 * page, or after a submit has waited more than 100 ticks. Escape and the Enter keys both go
 * through submitNumber.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.menu.FapConfigMenu;
import com.dalrobex.fapindustry.network.FapConfigNumberPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FapNumberInputScreen extends Screen {
    private static final int MODAL_WIDTH = 272;
    private static final int MODAL_HEIGHT = 154;

    private final FapConfigScreen parent;
    private final FapConfigMenu menu;
    private EditBox numberBox;
    private int modalLeft;
    private int modalTop;
    /**
     * Set once a payload has been sent. It blocks a second send and starts the timeout count in
     * tick.
     */
    private boolean submitted;
    private int submitTimeout;

    public FapNumberInputScreen(FapConfigScreen parent, FapConfigMenu menu) {
        super(Component.literal("FAP Industry — Настройка числа"));
        this.parent = parent;
        this.menu = menu;
    }

    @Override
    protected void init() {
        // Centers the modal. For example, a 480-pixel-wide screen gives modalLeft = (480 - 272) /
        // 2 = 104.
        this.modalLeft = (this.width - MODAL_WIDTH) / 2;
        this.modalTop = (this.height - MODAL_HEIGHT) / 2;
        this.numberBox = new EditBox(this.font, this.modalLeft + 28, this.modalTop + 65, 216, 20,
                Component.literal("Число от 0 до 1000000"));
        this.numberBox.setMaxLength(7);
        // The filter allows only digits, so values up to 9999999 can be typed; submitNumber
        // rejects anything above 1000000.
        this.numberBox.setFilter(value -> value.matches("\\d{0,7}"));
        // A negative displayed value is shown as 0.
        this.numberBox.setValue(Integer.toString(Math.max(0, this.menu.displayedNumberValue())));
        this.numberBox.setTextColor(0xFFFFFF);
        addRenderableWidget(this.numberBox);

        addRenderableWidget(Button.builder(Component.literal("Готово"), button -> submitNumber())
                .bounds(this.modalLeft + 76, this.modalTop + 103, 120, 20)
                .build());

        grabFocus();
    }

    /**
     * Sets focus in three places: on the widget itself, as the screen's current focus, and as its
     * initial focus. Does nothing before init has built the box.
     */
    private void grabFocus() {
        if (this.numberBox == null) {
            return;
        }
        this.numberBox.setFocused(true);
        this.setFocused(this.numberBox);
        this.setInitialFocus(this.numberBox);
    }

    @Override
    public void tick() {
        super.tick();
        // When the menu leaves the NUMBER page, for example after the server accepts a value, the
        // player is sent back to the parent screen.
        if (this.menu.page() != FapConfigMenu.Page.NUMBER) {
            Minecraft.getInstance().setScreen(this.parent);
            return;
        }
        // Keeps the box focused so that typing always lands in it.
        if (this.numberBox != null && !this.numberBox.isFocused()) {
            this.numberBox.setFocused(true);
        }
        // The counter only advances after a submit. If more than 100 ticks pass with the page
        // unchanged, the screen stops waiting and returns to the parent.
        if (this.submitted && ++this.submitTimeout > 100) {
            Minecraft.getInstance().setScreen(this.parent);
        }
    }

    private void submitNumber() {
        if (this.numberBox == null || this.submitted) {
            return;
        }
        try {
            // An empty box throws here and is handled like an out-of-range value: the text is
            // recolored and nothing is sent.
            int value = Integer.parseInt(this.numberBox.getValue());
            if (value < 0 || value > 1000000) {
                this.numberBox.setTextColor(0xFF5555);
                return;
            }
            // Marked before sending, so a second Enter or click cannot send twice.
            this.submitted = true;
            PacketDistributor.sendToServer(new FapConfigNumberPayload(this.menu.containerId, value));
        } catch (NumberFormatException exception) {
            this.numberBox.setTextColor(0xFF5555);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            // Escape resubmits the currently displayed value instead of closing the screen
            if (!this.submitted) {
                // Clamps to 0..1000000 so that the resubmitted value always passes the range check
                // in submitNumber.
                this.numberBox.setValue(Integer.toString(Math.max(0,
                        Math.min(1000000, this.menu.displayedNumberValue()))));
                submitNumber();
            }
            return true;
        }
        // In GLFW key codes, 257 and 335 are Enter and keypad Enter.
        if (keyCode == 257 || keyCode == 335) {
            submitNumber();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * The backdrop and the modal panels are drawn in render, under the widgets.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws a dim full-screen backdrop, then a 2-pixel border, the modal panel, and an inner
        // panel inset by 10 pixels.
        graphics.fill(0, 0, this.width, this.height, 0xC60A0A0A);
        graphics.fill(this.modalLeft - 2, this.modalTop - 2, this.modalLeft + MODAL_WIDTH + 2,
                this.modalTop + MODAL_HEIGHT + 2, 0xFF3C2E24);
        graphics.fill(this.modalLeft, this.modalTop, this.modalLeft + MODAL_WIDTH,
                this.modalTop + MODAL_HEIGHT, 0xFF1C1613);
        graphics.fill(this.modalLeft + 10, this.modalTop + 10, this.modalLeft + MODAL_WIDTH - 10,
                this.modalTop + MODAL_HEIGHT - 10, 0xFF262019);
        // The edit boxes and buttons go over the panels.
        super.render(graphics, mouseX, mouseY, partialTick);
        // Headings are drawn after the widgets, so they appear on top of them.
        graphics.drawCenteredString(this.font, "НАСТРОЙКА ЧИСЛА", this.modalLeft + MODAL_WIDTH / 2,
                this.modalTop + 25, 0xFFE8B04B);
        graphics.drawCenteredString(this.font, "Введите целое число от 0 до 1 000 000",
                this.modalLeft + MODAL_WIDTH / 2, this.modalTop + 46, 0xFF9C9C9C);
    }
}
