/*
 * Shows a one-line text prompt: the entered text is trimmed and sent to the server in one UiAction
 * payload, together with the purpose string given by the caller. OK sends at most once per screen
 * instance, and both OK and Cancel clear the screen to none rather than returning to a previous
 * one.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Лёгкий ввод текста для кнопок диалогов: отправляет серверу UiAction
 * с purpose и введённым текстом.
 */
public final class BetaTextInputScreen extends Screen {
    /**
     * Forwarded unchanged as the first field of the UiAction.
     */
    private final String purpose;
    /**
     * This String hides Screen's own title component. super gets a fixed label, while render draws
     * this one.
     */
    private final String title;
    private final String hint;
    private EditBox box;
    /**
     * Prevents a second send, for example from a repeated click before the screen has closed.
     */
    private boolean submitted;

    public BetaTextInputScreen(String purpose) {
        // Uses a default title and an empty hint; init replaces an empty hint with a default
        // placeholder.
        this(purpose, "\u0412\u0432\u043e\u0434", "");
    }

    public BetaTextInputScreen(String purpose, String title, String hint) {
        super(Component.literal("\u0411\u0443\u0440\u043c\u0430\u043b\u044f\u043d\u0434\u0438\u044f"));
        this.purpose = purpose;
        this.title = title;
        this.hint = hint;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int cy = this.height / 2;
        box = new EditBox(this.font, cx - 120, cy - 10, 240, 18, Component.literal(title));
        // Input is capped at 32 characters before trimming.
        box.setMaxLength(32);
        box.setHint(Component.literal(hint.isEmpty() ? "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0442\u0435\u043a\u0441\u0442\u2026" : hint));
        this.addRenderableWidget(box);
        // Initial focus sends typing to the box at once.
        this.setInitialFocus(box);
        this.addRenderableWidget(Button.builder(Component.literal("\u041e\u041a"), b -> submit())
                .bounds(cx - 122, cy + 20, 120, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("\u041e\u0442\u043c\u0435\u043d\u0430"), b -> onClose())
                .bounds(cx + 2, cy + 20, 120, 20).build());
    }

    private void submit() {
        if (submitted) return;
        String v = box.getValue().trim();
        // Blank input does nothing and the screen stays open.
        if (v.isEmpty()) return;
        submitted = true;
        try {
            // A failed send is ignored, and the screen still closes.
            PacketDistributor.sendToServer(new BetaPayloads.UiAction(purpose, v));
        } catch (Throwable ignored) {}
        onClose();
    }

    @Override
    public void onClose() {
        // setScreen(null) returns to the game, not to whichever screen opened this one.
        if (minecraft != null) minecraft.setScreen(null);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // The title is drawn 34 px above centre, above the box that starts at cy - 10.
        g.drawCenteredString(font, Component.literal(title),
                this.width / 2, this.height / 2 - 34, 0xFFD8A73A);
    }

}
