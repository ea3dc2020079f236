/*
 * Rename dialog for a single stage. It has an 80-character name box, two hex color boxes (one for
 * the name, one for the numeral) pre-filled from the menu, and a 16-swatch palette for each color.
 * On submit it sends the name and both normalized colors, along with the menu's container id. Like
 * the number prompt, it waits until the menu leaves the NAME page, or until 100 ticks after
 * submit, before returning to the parent. A live preview in render shows the numeral and name in
 * the chosen colors as legacy § codes.
 */
package com.dalrobex.fapindustry.client;

import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.menu.FapConfigMenu;
import com.dalrobex.fapindustry.network.FapConfigStageNamePayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FapStageNameInputScreen extends Screen {
    private static final int MODAL_WIDTH = 320;
    private static final int MODAL_HEIGHT = 258;

    /**
     * Each entry holds a display name, the hex color used by the swatch, and an item id. Only the
     * first two fields are read in this screen.
     */
    private static final List<String[]> VANILLA_COLORS = List.of(
            new String[]{"Чёрный", "#000000", "minecraft:black_wool"},
            new String[]{"Тёмно-синий", "#0000AA", "minecraft:lapis_lazuli"},
            new String[]{"Тёмно-зелёный", "#00AA00", "minecraft:green_wool"},
            new String[]{"Тёмно-бирюзовый", "#00AAAA", "minecraft:cyan_wool"},
            new String[]{"Тёмно-красный", "#AA0000", "minecraft:red_concrete"},
            new String[]{"Тёмно-фиолетовый", "#AA00AA", "minecraft:purple_wool"},
            new String[]{"Золотой", "#FFAA00", "minecraft:orange_wool"},
            new String[]{"Серый", "#555555", "minecraft:gray_wool"},
            new String[]{"Тёмно-серый", "#AAAAAA", "minecraft:light_gray_wool"},
            new String[]{"Синий", "#5555FF", "minecraft:blue_wool"},
            new String[]{"Зелёный", "#55FF55", "minecraft:lime_wool"},
            new String[]{"Бирюзовый", "#55FFFF", "minecraft:light_blue_wool"},
            new String[]{"Красный", "#FF5555", "minecraft:red_wool"},
            new String[]{"Розовый", "#FF55FF", "minecraft:magenta_wool"},
            new String[]{"Жёлтый", "#FFFF55", "minecraft:yellow_wool"},
            new String[]{"Белый", "#FFFFFF", "minecraft:white_wool"}
    );

    private final FapConfigScreen parent;
    private final FapConfigMenu menu;
    private EditBox nameBox;
    private EditBox nameColorBox;
    private EditBox numeralColorBox;
    private int modalLeft;
    private int modalTop;
    /**
     * Guards against a second send and starts the return timeout counted in tick.
     */
    private boolean submitted;
    private int submitTimeout;

    public FapStageNameInputScreen(FapConfigScreen parent, FapConfigMenu menu) {
        super(Component.literal("FAP Industry — Переименовать этап"));
        this.parent = parent;
        this.menu = menu;
    }

    @Override
    protected void init() {
        this.modalLeft = (this.width - MODAL_WIDTH) / 2;
        this.modalTop = (this.height - MODAL_HEIGHT) / 2;

        this.nameBox = new EditBox(this.font, this.modalLeft + 24, this.modalTop + 58, MODAL_WIDTH - 48, 18,
                Component.literal("Название этапа"));
        this.nameBox.setMaxLength(80);
        // The hint shows the default one-based name; for example, stage index 2 shows Этап 3.
        this.nameBox.setHint(Component.literal("Пусто — Этап " + (this.menu.displayedStageIndex() + 1)));
        addRenderableWidget(this.nameBox);

        this.nameColorBox = new EditBox(this.font, this.modalLeft + 24, this.modalTop + 102, 88, 18,
                Component.literal("Цвет названия"));
        this.nameColorBox.setMaxLength(7);
        // Allows an optional leading # and up to six hex digits, so partial input can be typed.
        // The actual parsing happens later through FapScenario.normalizeColor.
        this.nameColorBox.setFilter(v -> v.matches("#?[0-9a-fA-F]{0,6}"));
        this.nameColorBox.setHint(Component.literal("#FFFFFF"));
        // A stored color of 0 appears as an empty box, because hexColor returns an empty string
        // for it.
        this.nameColorBox.setValue(hexColor(this.menu.displayedNameColor()));
        addRenderableWidget(this.nameColorBox);

        this.numeralColorBox = new EditBox(this.font, this.modalLeft + 208, this.modalTop + 102, 88, 18,
                Component.literal("Цвет номера"));
        this.numeralColorBox.setMaxLength(7);
        this.numeralColorBox.setFilter(v -> v.matches("#?[0-9a-fA-F]{0,6}"));
        this.numeralColorBox.setHint(Component.literal("#AAAAAA"));
        this.numeralColorBox.setValue(hexColor(this.menu.displayedNumeralColor()));
        addRenderableWidget(this.numeralColorBox);

        // Lays the 16 swatches out 8 per row in each palette. For example, i = 9 gives row 1, col
        // 1, so x = modalLeft + 58, the name swatch is at y = modalTop + 142, and the numeral
        // swatch is at y = modalTop + 178.
        for (int i = 0; i < VANILLA_COLORS.size(); i++) {
            String[] entry = VANILLA_COLORS.get(i);
            int row = i / 8;
            int col = i % 8;
            int bx = this.modalLeft + 24 + col * 34;
            int byName = this.modalTop + 124 + row * 18;
            int byNum = this.modalTop + 160 + row * 18;

            // One label is shared by both buttons. The square glyph takes its color from
            // toColorCode applied to the entry's hex value.
            MutableComponent label = Component.literal(
                    toColorCode(entry[1], "§f") + "■");
            // Clicking a swatch only fills the box; nothing is sent until submit.
            addRenderableWidget(Button.builder(label, b -> this.nameColorBox.setValue(entry[1]))
                    .bounds(bx, byName, 26, 16)
                    .tooltip(Tooltip.create(Component.literal("Название: " + entry[0])))
                    .build());
            addRenderableWidget(Button.builder(label, b -> this.numeralColorBox.setValue(entry[1]))
                    .bounds(bx, byNum, 26, 16)
                    .tooltip(Tooltip.create(Component.literal("Номер: " + entry[0])))
                    .build());
        }

        addRenderableWidget(Button.builder(Component.literal("Готово"), b -> submitName())
                .bounds(this.modalLeft + MODAL_WIDTH / 2 - 60, this.modalTop + MODAL_HEIGHT - 30, 120, 20)
                .build());

        // Starts with the name box focused so that typing goes straight into the name.
        this.nameBox.setFocused(true);
        this.setFocused(this.nameBox);
        this.setInitialFocus(this.nameBox);
    }

    /**
     * Maps a color box to the string that is sent. A blank box stays empty, '-' or 'none' (any
     * case) is passed on as '-', and anything FapScenario.normalizeColor rejects with null is sent
     * as empty.
     */
    private String normalizedColor(EditBox box) {
        String raw = box.getValue().trim();
        if (raw.isEmpty()) return "";
        if (raw.equals("-") || raw.equalsIgnoreCase("none")) return "-";
        String normalized = FapScenario.normalizeColor(raw);
        return normalized == null ? "" : normalized;
    }

    private static String hexColor(int rgb) {
        // Returns an empty string for zero so the box shows its hint. Other values keep only the
        // low 24 bits; for example, 0xFFAA00 becomes #FFAA00.
        if (rgb == 0) return "";
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    private void submitName() {
        // Names longer than 80 characters are not sent.
        if (this.nameBox == null || this.submitted || this.nameBox.getValue().length() > 80) return;
        this.submitted = true;
        PacketDistributor.sendToServer(new FapConfigStageNamePayload(
                this.menu.containerId, this.nameBox.getValue(),
                normalizedColor(this.nameColorBox), normalizedColor(this.numeralColorBox)));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.menu.page() != FapConfigMenu.Page.NAME) {
            Minecraft.getInstance().setScreen(this.parent);
            return;
        }
        // Refocuses the name box only when none of the three boxes has focus, so clicking into a
        // color box is not undone on the next tick.
        if (this.nameBox != null && !this.nameBox.isFocused()
                && this.nameColorBox != null && !this.nameColorBox.isFocused()
                && this.numeralColorBox != null && !this.numeralColorBox.isFocused()) {
            this.nameBox.setFocused(true);
        }
        if (this.submitted && ++this.submitTimeout > 100) {
            Minecraft.getInstance().setScreen(this.parent);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape submits the current form instead of closing the screen, which matches
        // shouldCloseOnEsc returning false.
        if (keyCode == 256) {
            submitName();
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            // Enter in a color box moves focus instead of submitting: from the name color box to
            // the numeral color box, and from the numeral color box back to the name box. Enter
            // anywhere else submits.
            if (this.getFocused() != this.nameBox && (this.getFocused() == this.nameColorBox || this.getFocused() == this.numeralColorBox)) {
                if (this.getFocused() == this.nameColorBox) {
                    this.setInitialFocus(this.numeralColorBox);
                } else {
                    this.setInitialFocus(this.nameBox);
                }
                return true;
            }
            submitName();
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
        // Draws the backdrop, a 2-pixel border, the panel, and an inner panel inset by 10 pixels,
        // all before the widgets.
        graphics.fill(0, 0, this.width, this.height, 0xC60A0A0A);
        graphics.fill(this.modalLeft - 2, this.modalTop - 2, this.modalLeft + MODAL_WIDTH + 2, this.modalTop + MODAL_HEIGHT + 2, 0xFF3C2E24);
        graphics.fill(this.modalLeft, this.modalTop, this.modalLeft + MODAL_WIDTH, this.modalTop + MODAL_HEIGHT, 0xFF1C1613);
        graphics.fill(this.modalLeft + 10, this.modalTop + 10, this.modalLeft + MODAL_WIDTH - 10, this.modalTop + MODAL_HEIGHT - 10, 0xFF262019);
        // The edit boxes and buttons go over the panels.
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = this.modalLeft + MODAL_WIDTH / 2;
        graphics.drawCenteredString(this.font, "ПЕРЕИМЕНОВАТЬ ЭТАП", cx, this.modalTop + 22, 0xFFE8B04B);
        graphics.drawCenteredString(this.font, "Пустое поле вернёт стандартное название", cx,
                this.modalTop + 42, 0xFF9C9C9C);

        graphics.drawString(this.font, "Название:", this.modalLeft + 24, this.modalTop + 48, 0xFFBBBBBB, false);
        graphics.drawString(this.font, "Цвет названия:", this.modalLeft + 24, this.modalTop + 92, 0xFFBBBBBB, false);
        graphics.drawString(this.font, "Цвет номера:", this.modalLeft + 208, this.modalTop + 92, 0xFFBBBBBB, false);
        // The palette labels sit at modalLeft + 292, just right of the last swatch column, which
        // ends at modalLeft + 24 + 7 * 34 + 26 = modalLeft + 288.
        graphics.drawString(this.font, "палитра названия", this.modalLeft + 292,
                this.modalTop + 128, 0xFF707070, false);
        graphics.drawString(this.font, "палитра номера", this.modalLeft + 292,
                this.modalTop + 164, 0xFF707070, false);

        // Rebuilt every frame from the current box values, so edits show immediately.
        String preview = buildPreview();
        graphics.drawCenteredString(this.font, preview, this.modalLeft + MODAL_WIDTH / 2,
                this.modalTop + 204, 0xFFFFFFFF);
        graphics.drawCenteredString(this.font, "16 ванильных цветов", this.modalLeft + MODAL_WIDTH / 2,
                this.modalTop + 216, 0xFF707070);
    }

    private String buildPreview() {
        // normalizeColor may return null here; toColorCode then uses its fallback code.
        String nc = FapScenario.normalizeColor(this.nameColorBox == null ? "" : this.nameColorBox.getValue());
        String ncl = FapScenario.normalizeColor(this.numeralColorBox == null ? "" : this.numeralColorBox.getValue());
        String name = (this.nameBox == null || this.nameBox.getValue().isBlank())
                ? "Этап " + (this.menu.displayedStageIndex() + 1)
                : this.nameBox.getValue();
        // Produces the numeral II in the numeral color (gray §7 by default), a §r reset, and then
        // the name in the name color (white §f by default).
        return toColorCode(ncl, "§7") + "II §r" + toColorCode(nc, "§f") + name;
    }

    /**
     * Builds a legacy hex color code: §x followed by § plus each of the six hex digits, highest
     * first. For example, #FFAA00 parses to 0xFFAA00 and yields §x§f§f§a§a§0§0.
     */
    private static String toColorCode(String hex, String fallback) {
        if (hex == null) return fallback;
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        try {
            int rgb = Integer.parseInt(h, 16);
            return String.format("§x§%x§%x§%x§%x§%x§%x",
                    (rgb >> 20) & 0xF, (rgb >> 16) & 0xF,
                    (rgb >> 12) & 0xF, (rgb >> 8) & 0xF,
                    (rgb >> 4) & 0xF, rgb & 0xF);
        } catch (NumberFormatException e) {
            // Text that does not parse as hex uses the given fallback code.
            return fallback;
        }
    }
}
