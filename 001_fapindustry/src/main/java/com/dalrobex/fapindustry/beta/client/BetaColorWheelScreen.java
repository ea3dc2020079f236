/*
 * Lets the player pick a colour on an HSV wheel with a brightness slider and sends it to the
 * server as a "#RRGGBB" string. The constructor converts the incoming RGB to hue, saturation and
 * value. Clicks and drags on the wheel set hue and saturation, and the slider sets value. The
 * wheel is painted into a dynamic texture registered on first render and repainted only when value
 * changes. The marker, slider gradient and swatch are drawn from the fields each frame, and the
 * texture is released in removed().
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** HSV colour wheel + brightness slider. */
public final class BetaColorWheelScreen extends Screen {
    /**
     * Wheel side in GUI pixels; the texture uses the same size so it blits 1:1.
     */
    private static final int WHEEL_SIZE = 160;
    private static final int SLIDER_W = 160;
    private static final int SLIDER_H = 10;

    private final int initialColor;

    // Выбранный цвет — HSV: hue (0..1), sat (0..1), val (0..1).
    private float hue = 0f;
    private float sat = 0f;
    private float val = 1f;

    // Текстура колеса; если её не удалось создать, колесо не рисуется.
    private NativeImage image;
    private DynamicTexture texture;
    private ResourceLocation textureId;
    private boolean textureDirty = true;

    private int wheelX, wheelY;
    private int sliderX, sliderY;
    private boolean draggingWheel, draggingSlider;

    /**
     * Worked case 0xFF8000: r=1, g≈0.502, b=0, so max=1 and d=1, and the red branch gives hue ≈
     * 0.084 with sat 1 and val 1. A grey gives d=0 so hue 0; black gives max 0 so sat 0.
     */
    public BetaColorWheelScreen(int initialColor) {
        super(Component.literal("Цвет базы"));
        this.initialColor = initialColor;
        // RGB → HSV.
        float r = ((initialColor >> 16) & 0xFF) / 255f;
        float g = ((initialColor >> 8) & 0xFF) / 255f;
        float b = (initialColor & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        if (d <= 0f) {
            this.hue = 0f;
        } else {
            // Adding 6 before the modulo keeps hue non-negative when g < b, as for magenta tones.
            if (max == r) this.hue = ((g - b) / d + 6f) % 6f / 6f;
            else if (max == g) this.hue = ((b - r) / d + 2) / 6f;
            else this.hue = ((r - g) / d + 4) / 6f;
        }
        this.sat = max <= 0f ? 0f : d / max;
        this.val = max;
    }

    @Override
    protected void init() {
        // The wheel is centred under the header bar, the slider 14 px below it, and the two
        // buttons 12 px below the slider.
        int centerX = width / 2;
        wheelX = (width - WHEEL_SIZE) / 2;
        wheelY = 34;
        sliderX = (width - SLIDER_W) / 2;
        sliderY = wheelY + WHEEL_SIZE + 14;

        int bottomY = sliderY + SLIDER_H + 12;
        addRenderableWidget(Button.builder(Component.literal("ГОТОВО"), b -> submit())
                .bounds(centerX - 152, bottomY, 140, 20).build());
        addRenderableWidget(Button.builder(Component.literal("ОТМЕНА"), b -> onClose())
                .bounds(centerX + 12, bottomY, 140, 20).build());
    }

    private void submit() {
        // При ошибке отправки всё равно закрываем.
        try {
            // Sends the chosen colour as a "colorhex" action; the screen closes even if sending
            // throws.
            PacketDistributor.sendToServer(new BetaPayloads.UiAction("colorhex", hex()));
        } catch (Throwable ignored) {}
        onClose();
    }

    private int currentRgb() {
        return hsvToRgb(hue, sat, val);
    }

    private String hex() {
        // The alpha byte is masked off, so 0xFF8000 formats as "#FF8000".
        return String.format("#%06X", currentRgb() & 0xFFFFFF);
    }

    /** HSV → RGB (без AWT). */
    private static int hsvToRgb(float h, float s, float v) {
        // Normalises any hue, negative included, into [0,1). Example h≈0.084, s=1, v=1: i=0,
        // f≈0.502, t≈0.502, so r=1, g≈0.502, b=0 and the result is 0xFF8000.
        h = ((h % 1f) + 1f) % 1f;
        int i = (int) (h * 6f);
        float f = h * 6f - i;
        float p = v * (1f - s);
        float q = v * (1f - f * s);
        float t = v * (1f - (1f - f) * s);
        float r, gg, b;
        // If rounding pushes h*6 to 6, i%6 folds it back to sector 0; sector 5 falls to default.
        switch (i % 6) {
            case 0 -> { r = v; gg = t; b = p; }
            case 1 -> { r = q; gg = v; b = p; }
            case 2 -> { r = p; gg = v; b = t; }
            case 3 -> { r = p; gg = q; b = v; }
            case 4 -> { r = t; gg = p; b = v; }
            default -> { r = v; gg = p; b = q; }
        }
        // Each channel is clamped to [0,1] before scaling so rounding cannot leave 0..255.
        int ri = Math.round(Math.max(0, Math.min(1, r)) * 255f);
        int gi = Math.round(Math.max(0, Math.min(1, gg)) * 255f);
        int bi = Math.round(Math.max(0, Math.min(1, b)) * 255f);
        return (ri << 16) | (gi << 8) | bi;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        renderBackground(g, mx, my, partialTick);
        g.fill(0, 0, width, 22, 0xE81A1D22);
        g.drawCenteredString(font, "§6ЦВЕТ БАЗЫ НА КАРТЕ", width / 2, 7, 0xFFFFFF);

        drawWheel(g);
        drawSlider(g);

        // Buttons are drawn after the wheel and slider, and the swatch and hex after the buttons.
        super.render(g, mx, my, partialTick);

        // Текущий цвет-свотч справа от ползунка.
        int rgb = currentRgb();
        int swX = sliderX + SLIDER_W + 10;
        g.fill(swX - 2, sliderY - 2, swX + 24, sliderY + SLIDER_H + 2, 0xFF000000 | rgb);
        g.renderOutline(swX - 2, sliderY - 2, 26, SLIDER_H + 4, 0xFFAAAAAA);

        // Hex под слайдером.
        g.drawCenteredString(font, hex(), width / 2, sliderY + SLIDER_H + 18, 0xFFFFFF);

        g.drawCenteredString(font, "§7клик/перетаскивание — выбор цвета", width / 2, height - 14, 0xFF888888);
    }

    private void drawWheel(GuiGraphics g) {
        // A failed build leaves textureId null, so the build is attempted again next frame.
        if (textureId == null || texture == null) {
            buildTexture();
        }
        if (textureId != null) {
            // Wheel pixels depend only on value, so a repaint and upload happen only after the
            // slider moves; hue and saturation changes just move the marker.
            if (textureDirty) {
                if (texture != null) {
                    paintWheel();
                    texture.upload();
                    textureDirty = false;
                }
            }
            g.blit(textureId, wheelX, wheelY, 0f, 0f, WHEEL_SIZE, WHEEL_SIZE, WHEEL_SIZE, WHEEL_SIZE);
        }
        // Индикатор выбранного оттенка.
        double cx = wheelX + WHEEL_SIZE / 2.0, cy = wheelY + WHEEL_SIZE / 2.0;
        // The marker radius uses the same 78 px divisor as pickWheel, so a clicked point maps back
        // to where the marker is drawn.
        double r = sat * (WHEEL_SIZE / 2.0 - 2);
        double ang = hue * Math.PI * 2.0;
        int ix = (int) Math.round(cx + Math.cos(ang) * r);
        int iy = (int) Math.round(cy + Math.sin(ang) * r);
        g.renderOutline(ix - 3, iy - 3, 7, 7, 0xFFFFFFFF);
        g.renderOutline(ix - 4, iy - 4, 9, 9, 0xFF000000);
    }

    private void drawSlider(GuiGraphics g) {
        // Ползунок с градиентом текущего hue/sat от чёрного к полному цвету.
        for (int x = 0; x < SLIDER_W; x++) {
            // Spans value 0 at the left column to exactly 1 at column 159.
            float v = x / (SLIDER_W - 1f);
            int rgb = hsvToRgb(hue, sat, v);
            g.fill(sliderX + x, sliderY, sliderX + x + 1, sliderY + SLIDER_H, 0xFF000000 | rgb);
        }
        g.renderOutline(sliderX - 1, sliderY - 1, SLIDER_W + 2, SLIDER_H + 2, 0xFF000000);
        // Ручка.
        int kx = sliderX + (int) (val * (SLIDER_W - 1));
        g.fill(kx - 1, sliderY - 3, kx + 2, sliderY + SLIDER_H + 3, 0xFFFFFFFF);
    }

    private void buildTexture() {
        // При неудаче колесо не рисуется, остаётся только hex.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (textureId != null) mc.getTextureManager().release(textureId);
            // A fresh image and per-instance texture name are made each time; any earlier id is
            // released first.
            image = new NativeImage(WHEEL_SIZE, WHEEL_SIZE, true);
            texture = new DynamicTexture(image);
            textureId = ResourceLocation.fromNamespaceAndPath(
                    "fapindustry", "beta_wheel_" + System.identityHashCode(this));
            mc.getTextureManager().register(textureId, texture);
            textureDirty = true;
        } catch (Throwable t) {
            textureId = null;
        }
    }

    /** Рисует HSV-колесо на NativeImage. */
    private void paintWheel() {
        if (image == null) return;
        int size = WHEEL_SIZE;
        // Pixels beyond the radius stay fully transparent, giving a round wheel in a square
        // texture. Hue comes from the pixel's angle and saturation from its normalised distance.
        int cx = size / 2 - 1, cy = size / 2 - 1, radius = size / 2 - 1;
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                double dx = px - cx, dy = py - cy;
                double dist = Math.sqrt(dx * dx + dy * dy) / radius;
                if (dist > 1.0) {
                    image.setPixelRGBA(px, py, 0);
                    continue;
                }
                float h = (float) ((Math.atan2(dy, dx) / (Math.PI * 2.0) + 1.0) % 1.0);
                float s = (float) Math.min(1.0, dist);
                int rgb = hsvToRgb(h, s, val);
                // NativeImage хранит пиксель как ABGR:
                // старший байт = альфа, затем B, G, R.
                int abgr = ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF);
                image.setPixelRGBA(px, py, 0xFF000000 | abgr);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button picks; the drag flags let a pick continue after the pointer leaves
        // the wheel or slider.
        if (button == 0) {
            if (inWheel(mx, my)) { draggingWheel = true; pickWheel(mx, my); return true; }
            if (inSlider(mx, my)) { draggingSlider = true; pickSlider(mx); return true; }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingWheel) { pickWheel(mx, my); return true; }
        if (draggingSlider) { pickSlider(mx); return true; }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Clears both flags on any button release.
        draggingWheel = false;
        draggingSlider = false;
        return super.mouseReleased(mx, my, button);
    }

    private boolean inWheel(double mx, double my) {
        double cx = wheelX + WHEEL_SIZE / 2.0, cy = wheelY + WHEEL_SIZE / 2.0;
        // The hit circle has an 80 px radius, while pickWheel divides by 78, so clicks near the
        // rim clamp to saturation 1.
        return Math.hypot(mx - cx, my - cy) <= WHEEL_SIZE / 2.0;
    }

    private boolean inSlider(double mx, double my) {
        // The hit box is padded 2 px sideways and 4 px vertically; pickSlider clamps positions
        // outside the bar to 0 or 1.
        return mx >= sliderX - 2 && mx <= sliderX + SLIDER_W + 2
                && my >= sliderY - 4 && my <= sliderY + SLIDER_H + 4;
    }

    private void pickWheel(double mx, double my) {
        double cx = wheelX + WHEEL_SIZE / 2.0, cy = wheelY + WHEEL_SIZE / 2.0;
        double dx = mx - cx, dy = my - cy;
        hue = (float) ((Math.atan2(dy, dx) / (Math.PI * 2.0) + 1.0) % 1.0);
        sat = (float) Math.min(1.0, Math.hypot(dx, dy) / (WHEEL_SIZE / 2.0 - 2));
    }

    private void pickSlider(double mx) {
        // Value is (mx - sliderX) / 159, clamped to [0,1]. The wheel is marked dirty because it is
        // painted at this value.
        val = (float) Math.max(0, Math.min(1, (mx - sliderX) / (double) (SLIDER_W - 1)));
        textureDirty = true;
    }

    @Override
    public void removed() {
        // Runs whenever another screen replaces this one, closing included. Releases the texture
        // once, and the fields are nulled so a second call does not release it again.
        if (textureId != null) {
            try { Minecraft.getInstance().getTextureManager().release(textureId); } catch (Throwable ignored) {}
            textureId = null;
            texture = null;
            image = null;
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
