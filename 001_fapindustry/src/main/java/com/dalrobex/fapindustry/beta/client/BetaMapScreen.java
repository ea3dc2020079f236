/*
 * Builds a full-screen chunk map around a BetaMapPane, with a header above it and a row of buttons
 * below it. The pane owns the pending selection, zoom, claim mode, centring and sending. Clicks
 * and keys reach the pane before the screen's widgets, and any vertical scroll goes straight to
 * the pane. After actions that can change the pending count, and again on every frame,
 * updateLabels rewrites the button captions from the pane's state. init lays out the pane geometry
 * and the buttons, tick forwards to the pane, and removed closes it.
 */
package com.dalrobex.fapindustry.beta.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Карта базы/территории: клик по чанку добавляет его в выбор (накопительно),
 * ПРИМЕНИТЬ отправляет выбор. Режим выбора — защита или территория.
 */
public final class BetaMapScreen extends Screen {

    private static final int BG = 0xC8101216;
    /**
     * Fill colour of the 26 px header band.
     */
    private static final int HEADER = 0xE81A1D22;

    private final BetaMapPane pane;
    /**
     * Kept as fields so that updateLabels and the zoom handlers can rewrite their captions; the
     * centring and close buttons never change after creation.
     */
    private Button modeBtn, applyBtn, cancelBtn, zoomBtn;

    /**
     * radius is the pane's chunk radius, not its size: init() computes the pane's position and
     * size.
     */
    public BetaMapScreen(int centerChunkX, int centerChunkZ, int radius) {
        super(Component.literal("\u041a\u0430\u0440\u0442\u0430 \u0431\u0430\u0437\u044b"));
        this.pane = new BetaMapPane(centerChunkX, centerChunkZ, radius);
        // The map opens with chunk selection enabled on the pane.
        this.pane.selectionAllowed = true;
    }

    /** Обновление после синхронизации территорий. */
    public void onTerritorySync() {
        // A sync can change the pane's pending selection, so the captions are recounted
        // afterwards.
        pane.onTerritorySync();
        updateLabels();
    }

    @Override
    protected void init() {
        // квадратная панель по центру, от 240 до 1000 пикс.
        int w = width;
        int h = height;
        // Example: in an 854×480 window, min(814, 380) = 380 lies within the clamp, so mapX = 237
        // and the buttons sit at y = 428. init runs again on each resize, which recomputes this
        // geometry.
        int size = Mth.clamp(Math.min(w - 40, h - 100), 240, 1000);
        pane.mapX = (w - size) / 2;
        pane.mapY = 40;
        pane.mapSize = size;
        // The six buttons sit 8 px below the map and span from w/2 - 370 to w/2 + 355, whatever
        // the map size.
        int by = pane.mapY + size + 8;

        modeBtn = addRenderableWidget(Button.builder(
                Component.literal("\u0420\u0415\u0416\u0418\u041c: \ud83d\udee1 \u0417\u0410\u0429\u0418\u0422\u0410 (\u0417)"),
                b -> toggleMode()).bounds(w / 2 - 370, by, 150, 20).build());
        applyBtn = addRenderableWidget(Button.builder(Component.literal("\u041f\u0420\u0418\u041c\u0415\u041d\u0418\u0422\u042c (0)"),
                b -> { pane.apply(); updateLabels(); }).bounds(w / 2 - 215, by, 130, 20).build());
        cancelBtn = addRenderableWidget(Button.builder(Component.literal("\u041e\u0422\u041c\u0415\u041d\u0418\u0422\u042c (0)"),
                b -> cancelSelection()).bounds(w / 2 - 80, by, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal("\u041a \u0418\u0413\u0420\u041e\u041a\u0423"),
                b -> pane.recenter()).bounds(w / 2 + 45, by, 100, 20).build());
        zoomBtn = addRenderableWidget(Button.builder(
                Component.literal("\u041c\u0410\u0421\u0428\u0422\u0410\u0411 x" + pane.zoom()),
                b -> cycleZoom()).bounds(w / 2 + 150, by, 110, 20).build());
        addRenderableWidget(Button.builder(Component.literal("\u0417\u0410\u041a\u0420\u042b\u0422\u042c"),
                b -> onClose()).bounds(w / 2 + 265, by, 90, 20).build());
        updateLabels();
    }

    private void toggleMode() {
        // With only two modes, each press flips between them.
        pane.claimMode = pane.claimMode == BetaMapPane.ClaimMode.DEFENSIVE
                ? BetaMapPane.ClaimMode.TERRITORIAL : BetaMapPane.ClaimMode.DEFENSIVE;
        updateLabels();
    }

    private void cancelSelection() {
        pane.cancelSelection();
        updateLabels();
    }

    private void cycleZoom() {
        pane.cycleZoom();
        if (zoomBtn != null) zoomBtn.setMessage(Component.literal("\u041c\u0410\u0421\u0428\u0422\u0410\u0411 x" + pane.zoom()));
    }

    /**
     * The null checks let this run before init has created the buttons. Cancel is disabled while
     * nothing is pending.
     */
    private void updateLabels() {
        int n = pane.pendingCount();
        if (applyBtn != null) applyBtn.setMessage(Component.literal("\u041f\u0420\u0418\u041c\u0415\u041d\u0418\u0422\u042c (" + n + ")"));
        if (cancelBtn != null) {
            cancelBtn.setMessage(Component.literal("\u041e\u0422\u041c\u0415\u041d\u0418\u0422\u042c (" + n + ")"));
            cancelBtn.active = n > 0;
        }
        if (modeBtn != null) {
            modeBtn.setMessage(Component.literal(pane.claimMode == BetaMapPane.ClaimMode.DEFENSIVE
                    ? "\u0420\u0415\u0416\u0418\u041c: \ud83d\udee1 \u0417\u0410\u0429\u0418\u0422\u0410 (\u0417)"
                    : "\u0420\u0415\u0416\u0418\u041c: \ud83d\udea9 \u0422\u0415\u0420\u0420\u0418\u0422\u041e\u0420\u0418\u042f"));
        }
    }

    @Override
    public void tick() {
        super.tick();
        pane.tick();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        g.fill(0, 0, width, 26, HEADER);
        String title = "\u00a76\u041a\u0410\u0420\u0422\u0410 \u0411\u0410\u0417\u042b";
        // The § codes colour each segment. The line shows used/total counts for both claim kinds,
        // or a no-base notice.
        String sub = BetaClientPayloads.Data.hasBase
                ? "\u00a77\u0417\u0430\u0449\u0438\u0442\u0430 (\u0417): \u00a7b" + BetaClientPayloads.Data.defensiveUsed + "/"
                        + BetaClientPayloads.Data.defensiveTotal
                        + " \u00a78| \u00a77\u0422\u0435\u0440\u0440\u0438\u0442\u043e\u0440\u0438\u044f: \u00a7e" + BetaClientPayloads.Data.territorialUsed + "/"
                        + BetaClientPayloads.Data.territorialTotal
                : "\u00a7c\u0431\u0430\u0437\u044b \u043d\u0435\u0442";
        g.drawCenteredString(font, title, width / 2 - 160, 9, 0xFFFFFF);
        g.drawCenteredString(font, sub, width / 2 + 100, 9, 0xFFFFFF);

        // The pane is drawn before super.render, so the buttons overlay it.
        pane.render(g, font, mx, my);

        super.render(g, mx, my, pt); // виджеты поверх

        // The hint line sits 32 px below the map, which is 4 px under the 20 px button row that
        // starts at +8.
        g.drawCenteredString(font,
                "\u00a77\u041b\u041a\u041c \u2014 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0447\u0430\u043d\u043a (\u0432 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u043c \u0440\u0435\u0436\u0438\u043c\u0435) \u00a78| \u00a77\u041f\u041a\u041c \u2014 \u043e\u0442\u043c\u0435\u043d\u0430/\u043e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u044c "
                        + "\u00a78| \u00a77WASD \u2014 \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435 \u00a78| \u00a77\u041a\u043e\u043b\u0435\u0441\u043e \u2014 \u043c\u0430\u0441\u0448\u0442\u0430\u0431",
                width / 2, pane.mapY + pane.mapSize + 32, 0xFFFFFF);
        // Refreshing on every frame keeps the captions in step with changes the other handlers do
        // not refresh, such as keys handled by the pane.
        updateLabels();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The pane sees clicks first; a click it consumes refreshes the counts, and any other
        // click goes to the buttons.
        if (pane.mouseClicked(mx, my, button)) {
            updateLabels();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double dy) {
        // Any vertical scroll is consumed wherever the mouse is, so it never reaches the widgets.
        // A purely horizontal scroll (dy == 0) falls through.
        if (dy != 0) {
            pane.handleScroll(dy);
            if (zoomBtn != null) zoomBtn.setMessage(Component.literal("\u041c\u0410\u0421\u0428\u0422\u0410\u0411 x" + pane.zoom()));
            return true;
        }
        return super.mouseScrolled(mx, my, h, dy);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // ESC при pending — отмена выбора, НЕ закрытие экрана; второй — закрывает
        if (key == 256 && pane.pendingCount() > 0) {
            cancelSelection();
            return true;
        }
        // The pane gets the remaining keys (the hint lists WASD movement) before default handling,
        // such as Escape closing the screen.
        if (pane.keyPressed(key, scan, mods)) return true;
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void removed() {
        // The pane is closed whenever the screen is left, also when another screen replaces it.
        pane.close();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false; // игра не ставится на паузу
    }
}
