/*
 * Builds a settings terminal for a base from an OpenSettings snapshot and sends the player's
 * choices back as UiAction packets. Each render pass draws the animated device frame and then one
 * of four views in the screen panel. It rebuilds the list of clickable rectangles that the next
 * click is tested against. The base view pairs a status and colour column with a BetaMapPane whose
 * position and size are reset every frame before it renders. The other views page members,
 * blacklist entries or log lines with their own scroll offsets. Releasing a drag on the HSV wheel
 * or brightness slider sends the picked colour as a hex string.
 */
package com.dalrobex.fapindustry.beta.client;

import com.dalrobex.fapindustry.beta.BetaMenus;
import com.dalrobex.fapindustry.beta.BetaPayloads;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Beta экран настроек базы.
 *
 * <p>Раскладка: корпус по центру, в нём экранная панель. Вид «база» — левая колонка
 * (статус/цвета) и зона карты; остальные виды (участники, чёрный список, логи) рисуются
 * в той же панели. Шестерёнки и рычаг анимированы.</p>
 */
public final class BetaSettingsScreen extends Screen {
    // ===== Palette =====
    private static final int COL_BACKDROP = 0xC80A0B10;
    /**
     * Colours are ARGB ints: the top byte is alpha, so the 0xFF… entries are opaque, while
     * COL_BACKDROP and COL_BL_ROW blend with what lies beneath.
     */
    private static final int COL_BODY = 0xFF2B241B;
    private static final int COL_BODY_DARK = 0xFF1D1812;
    private static final int COL_PLATE = 0xFF3A3226;
    private static final int COL_PLATE_HI = 0xFF4C4232;
    private static final int COL_BRASS = 0xFF8A6D3B;
    private static final int COL_BRASS_BRIGHT = 0xFFD9A94E;
    private static final int COL_GOLD = 0xFFFFD25E;
    private static final int COL_GOLD_DEEP = 0xFFE29B36;
    private static final int COL_STEEL = 0xFF7E8490;
    private static final int COL_SCREEN = 0xFF171207;
    private static final int COL_SCREEN_HI = 0xFF241C0C;
    private static final int COL_AMBER = 0xFFE8C46A;
    private static final int COL_TEXT = 0xFFE8E8EC;
    private static final int COL_DIM = 0xFF9A9AA6;
    private static final int COL_RED = 0xFFF65B5B;
    private static final int COL_YELLOW = 0xFFFFEB3B;
    private static final int COL_LOGS_BG = 0xFF070708;
    private static final int COL_BL_ROW = 0x50F5B62E;
    // Same value as COL_BRASS_BRIGHT.
    private static final int COL_GOLD_BRIGHT_RIVET = COL_BRASS_BRIGHT;

    // ===== Views — same container, different viewport content =====
    private static final int VIEW_BASE = 0;
    /**
     * render() and mouseScrolled() send any value other than these three to the base view.
     */
    private static final int VIEW_MEMBERS = 1;
    private static final int VIEW_BLACKLIST = 2;
    private static final int VIEW_LOGS = 3;

    // ===== Layout anchors (computed in init()) =====
    private BetaPayloads.OpenSettings cfg;
    /**
     * tick(), the mouse handlers and keyPressed() all branch on this value, and only the base view
     * forwards input to the map pane and the colour wheel.
     */
    private int view = VIEW_BASE;
    /**
     * True while the map accepts a selection. Only toggleEdit() switches it on, and only when
     * cfg.canEdit() holds; toggleEdit() or map:apply switches it off again.
     */
    private boolean editMode;
    /**
     * Row offsets for the three list views. Each is reset to 0 when its view is opened and is
     * clamped so that the last page stays full.
     */
    private int logsScroll;
    private int membersScroll;
    private int blScroll;

    /** Outer device bounds. */
    private int devX, devY, devW, devH;
    /** Screen panel rect (the "painted" zone inside корпус). */
    private int scrX, scrY, scrW, scrH;
    /** Local layout splits. */
    private int centerX;
    /**
     * contentX/Y/W/H is the screen panel shrunk by a 4 px pad. colX/colW is the left column, and
     * zoneX/zoneW is the map zone that fills the rest of the content width.
     */
    private int contentX, contentY, contentW, contentH;
    private int colX, colW;
    private int zoneX, zoneW;

    // Animation timestamps & gear angles.
    private long now;
    /**
     * Only the first init() sets this, so a resize, which runs init() again, does not replay the
     * entrance slide.
     */
    private long openedAt;
    /**
     * These angles are in degrees. Every render() call advances them by a fixed step rather than
     * by elapsed time, so the spin speed follows the frame rate.
     */
    private double gearAngle1;
    private double gearAngle2;
    private double crankAngle;

    // Big title style — set in init() to vary by height. 1.4 → 2.2.
    private float titleScale = 2.2f;

    /** Entrance progress 0→1 over ~420 ms after open. */
    private float openT;
    /** Short-window layout — a lower bottom bar with small gears. */
    private boolean compactBar;
    /** HSV wheel state for the map colour. */
    private float wheelHue, wheelSat, wheelVal = 1f;
    /**
     * drawBigWheel() creates wheelImg, wheelTex and wheelId together, and releaseWheel() drops
     * them together. wheelDirty asks for the image to be redrawn and uploaded on the next frame.
     */
    private NativeImage wheelImg;
    private DynamicTexture wheelTex;
    private ResourceLocation wheelId;
    private boolean wheelDirty = true;
    /**
     * renderLeftColumn() writes the geometry of the wheel, the brightness slider and the hex box,
     * and the mouse handlers read it. These values stay 0 until the base view has been drawn once.
     */
    private int wheelCx, wheelCy, wheelR, valX, valY, valW, valH, codeX, codeY, codeW, codeH;
    /**
     * A press over the wheel or the slider sets these, and a release clears them, so a drag keeps
     * updating the colour even after the cursor leaves the control.
     */
    private boolean draggingWheel, draggingValue;

    /** Hit-tested buttons rebuilt per-frame. */
    private final List<int[]> btnRects = new ArrayList<>();
    /**
     * Runs parallel to btnRects: entry i is the action id passed to click() when rect i, stored as
     * {x, y, w, h}, is hit. render() clears both lists at its start, and they are refilled in draw
     * order.
     */
    private final List<String> btnIds = new ArrayList<>();
    /**
     * Label of the control hovered in the last frame, or null.
     */
    private String hotBtn;

    /**
     * Log timestamps are formatted as hours:minutes followed by day.month, in the client's system
     * time zone.
     */
    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("HH:mm dd.MM")
            .withZone(ZoneId.systemDefault());

    /** Interactive territory map; its selection is disabled until «Редактировать». */
    private final BetaMapPane pane;

    /**
     * Starts in the base view with map selection off. It derives the wheel's hue, saturation and
     * value from the saved map colour so that the picker opens on that colour.
     */
    public BetaSettingsScreen(BetaPayloads.OpenSettings cfg) {
        super(Component.literal("Настройки базы"));
        this.cfg = cfg;
        this.pane = new BetaMapPane(cfg.centerChunkX(), cfg.centerChunkZ(), cfg.radius());
        this.pane.selectionAllowed = false;
        int mapRgb = cfg.mapColor();
        // Worked through for 0xFF8000: red is 1.0, green is 128/255 ≈ 0.502 and blue is 0, so cmax
        // is the red channel and cd is 1.
        float cr = ((mapRgb >> 16) & 255) / 255f, cg = ((mapRgb >> 8) & 255) / 255f, cb = (mapRgb & 255) / 255f;
        float cmax = Math.max(cr, Math.max(cg, cb)), cmin = Math.min(cr, Math.min(cg, cb));
        float cd = cmax - cmin;
        // Hue uses the formula for whichever channel is largest; the red branch adds 6 before the
        // modulo to keep negative results in range. For 0xFF8000 this gives 0.502 / 6 ≈ 0.084,
        // saturation 1 and value 1. A grey (cd = 0) gets hue 0.
        wheelHue = cd <= 0f ? 0f : (cmax == cr ? ((((cg - cb) / cd) + 6f) % 6f) / 6f
                : cmax == cg ? ((cb - cr) / cd + 2f) / 6f : ((cr - cg) / cd + 4f) / 6f);
        wheelSat = cmax <= 0f ? 0f : cd / cmax;
        // A black colour (cmax = 0) yields saturation 0 with value 1, so the wheel then opens on
        // white rather than black.
        wheelVal = cmax <= 0f ? 1f : cmax;
    }

    /** Server pushed a fresh snapshot (colour saved / toggle applied) → refresh in place. */
    public void onSettingsUpdate(BetaPayloads.OpenSettings fresh) {
        // Only the snapshot is replaced. The wheel's HSV state and the map pane keep their current
        // values, and the next frame draws from the new data.
        this.cfg = fresh;
    }

    // ===== Layout bootstrap =====

    @Override
    protected void init() {
        // Title font scales with screen height (1.4 floor, 2.2 ceiling).
        titleScale = height >= 420 ? 2.2f : (height >= 360 ? 1.6f : 1.4f);

        // Top of the device sits below the title.
        int titleTopMargin = 22 + (int) (9f * titleScale);
        // For heights of 420 and up the margin is fixed at 54. Below that it is 22 + 9 × scale,
        // e.g. 22 + 14 = 36 at scale 1.6, and never less than 32.
        titleTopMargin = height >= 420 ? 54 : Math.max(32, titleTopMargin);

        // The device is at most 648×404 and shrinks to keep 4 px free at the sides and below. On
        // an 854×480 GUI it is 648×404 at x = 103, y = 54.
        devW = Math.min(648, width - 8);
        devH = Math.min(404, height - titleTopMargin - 4);
        devX = (width - devW) / 2;
        devY = titleTopMargin;
        centerX = width / 2;
        // Uses the same 420 px cut as the title scale, so short windows get both the small title
        // and the low bottom bar.
        compactBar = height < 420;

        // Screen rect inside the device; the bottom bar is lower in compact mode.
        int scrPad = 30;
        scrX = devX + scrPad;
        scrY = devY + 24;
        scrW = devW - scrPad * 2;
        // The screen panel gives up 24 px at the top for the name plate, and 34 or 56 px at the
        // bottom for the bar. At 404 px device height with the full bar it is 324 px tall.
        scrH = devH - 24 - (compactBar ? 34 : 56);

        // Inside-screen margins.
        int inPad = 4;
        contentX = scrX + inPad / 2;
        contentY = scrY + inPad;
        contentW = scrW - inPad;
        // contentH works out to scrH − 6, e.g. 318 for a 324 px panel. The row counts of the list
        // views are derived from it.
        contentH = (scrY + scrH - inPad / 2) - contentY;

        // Left column takes ~42% of the width (clamped); the map zone gets the remainder.
        colW = Math.max(160, Math.min(268, (int) (contentW * 0.42f)));
        colX = contentX + 2;
        zoneX = colX + colW + 4;
        zoneW = (contentX + contentW) - zoneX;

        if (openedAt == 0L) openedAt = System.currentTimeMillis();
    }

    @Override
    public void tick() {
        super.tick();
        // The map only ticks while the base view is shown.
        if (view == VIEW_BASE) pane.tick();
    }

    // ===== Input =====

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Buttons are tested first, against the rectangles recorded during the last frame, in draw
        // order. The earliest-drawn match wins, and nothing behind it sees the click.
        if (btn == 0) {
            for (int i = 0; i < btnRects.size(); i++) {
                int[] r = btnRects.get(i);
                if (in(mx, my, r[0], r[1], r[2], r[3])) {
                    click(btnIds.get(i));
                    return true;
                }
            }
        }
        if (this.view == VIEW_BASE) {
            // The wheel accepts presses up to 2 px outside its radius; pickWheel() clamps such
            // points to full saturation.
            double ddx = mx - wheelCx, ddy = my - wheelCy;
            if (btn == 0 && (ddx * ddx + ddy * ddy) <= ((double) (wheelR + 2) * (wheelR + 2))) {
                draggingWheel = true;
                pickWheel(mx, my);
                return true;
            }
            // The slider's hit area reaches 2 px below the drawn strip.
            if (btn == 0 && in(mx, my, valX, valY, valW, valH + 2)) {
                draggingValue = true;
                pickValue(mx);
                return true;
            }
            // Any other press in the base view goes to the map pane before the default screen
            // handling.
            if (pane.mouseClicked(mx, my, btn)) return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // A drag keeps routing to the control that took the press, whatever lies under the cursor.
        if (draggingWheel) {
            pickWheel(mx, my);
            return true;
        }
        if (draggingValue) {
            pickValue(mx);
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Ending a wheel or slider drag sends the final colour once, as "colorhex" with the
        // #RRGGBB string from wheelHex(); the drag handlers themselves send nothing. A failed send
        // is swallowed, and the local colour stays as picked.
        if (draggingWheel || draggingValue) {
            draggingWheel = false;
            draggingValue = false;
            try {
                PacketDistributor.sendToServer(new BetaPayloads.UiAction("colorhex", wheelHex()));
            } catch (Throwable ignored) {
            }
            return true;
        }
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (this.view == VIEW_LOGS) {
            if (scrollY != 0) {
                // Each notch moves one row by the sign of scrollY, and scrolling up lowers the
                // offset. For 60 log lines and 27 visible rows the offset stays within 0 to 33.
                this.logsScroll = Math.max(0, Math.min(
                        Math.max(0, cfg.logs().size() - visibleLogRows()),
                        this.logsScroll - (int) Math.signum(scrollY)));
                return true;
            }
        } else if (this.view == VIEW_MEMBERS) {
            if (scrollY != 0) {
                // The offset stops where the last page is full.
                this.membersScroll = Math.max(0, Math.min(Math.max(0, cfg.members().size() - visibleMemberRows()),
                        this.membersScroll - (int) Math.signum(scrollY)));
                return true;
            }
        } else if (this.view == VIEW_BLACKLIST) {
            if (scrollY != 0) {
                // As for members.
                this.blScroll = Math.max(0, Math.min(Math.max(0, cfg.blacklistNames().size() - visibleBlacklistRows()),
                        this.blScroll - (int) Math.signum(scrollY)));
                return true;
            }
        } else {
            // In the base view the scroll wheel zooms the map only while the cursor is over it;
            // elsewhere scrolling falls through to the default handling.
            if (scrollY != 0 && pane.inMap(mx, my)) {
                pane.handleScroll(scrollY);
                return true;
            }
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The inventory key is left unhandled here.
        if (minecraft != null && minecraft.options.keyInventory.matches(key, scan)) return false;
        // Keys reach the map pane only in the base view, and the default handling is skipped only
        // if the pane consumes the key.
        if (this.view == VIEW_BASE && pane.keyPressed(key, scan, mods)) return true;
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void removed() {
        // Closes the pane and frees the wheel texture whenever another screen replaces this one,
        // the blacklist prompt included.
        pane.close();
        // Because wheelImg becomes null, drawBigWheel() would build a new texture if this screen
        // were shown again.
        releaseWheel();
        super.removed();
    }

    /**
     * Returning false keeps the game running behind this screen.
     */
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        // Custom backdrop in render, skip vanilla blur-and-dirt.
    }

    @Override
    protected void renderBlurredBackground(float partial) {
        // No blur — render() draws its own translucent backdrop.
    }

    // ===== Actions =====

    private void click(String id) {
        // Action ids come from brassButton() and the swatch grid. A view switch resets that view's
        // scroll so it opens at the top.
        switch (id) {
            case "view:base" -> this.view = VIEW_BASE;
            case "view:members" -> {
                this.view = VIEW_MEMBERS;
                this.membersScroll = 0;
            }
            case "view:blacklist" -> {
                this.view = VIEW_BLACKLIST;
                this.blScroll = 0;
            }
            case "view:logs" -> {
                this.view = VIEW_LOGS;
                this.logsScroll = 0;
            }
            // Sends action "menu" with data "settings"; the current view itself does not change.
            case "refresh" -> ui("menu", "settings");
            case "edit:toggle" -> toggleEdit();
            // Flips the pane between its two claim modes; the mode button label in renderMapZone()
            // reflects the current one.
            case "claim:mode" ->
                pane.claimMode = (pane.claimMode == BetaMapPane.ClaimMode.DEFENSIVE)
                        ? BetaMapPane.ClaimMode.TERRITORIAL : BetaMapPane.ClaimMode.DEFENSIVE;
            // Applying also leaves edit mode and locks selection again, as toggleEdit() does, but
            // without calling cancelSelection().
            case "map:apply" -> {
                pane.apply();
                this.editMode = false;
                pane.selectionAllowed = false;
            }
            case "map:cancel" -> pane.cancelSelection();
            case "map:center" -> pane.recenter();
            case "map:zoom" -> pane.cycleZoom();
            case "map:close" -> this.onClose();
            case "bl:add" -> {
                // Opens a text prompt for the "bladd" action. It replaces this screen and
                // therefore runs removed().
                if (minecraft != null) minecraft.setScreen(new BetaTextInputScreen("bladd"));
            }
            default -> {
                // "swatch:" is 7 characters and "blremove:" is 9, so the remainder is the swatch
                // id or the blacklisted name, sent as the action data.
                if (id.startsWith("swatch:")) ui("msgcolor", id.substring(7));
                else if (id.startsWith("blremove:")) ui("blremove", id.substring(9));
            }
        }
    }

    /**
     * Does nothing without edit rights. Turning edit mode off also cancels any pending selection
     * on the pane.
     */
    private void toggleEdit() {
        if (!cfg.canEdit()) return; // grunt видит, но не редактирует
        this.editMode = !this.editMode;
        pane.selectionAllowed = this.editMode;
        if (!this.editMode) pane.cancelSelection();
    }

    /** Server pushed a fresh chunk snapshot (e.g. after Apply) — same screen, new data. */
    public void onTerritorySync() {
        // Passes the new territory data to the pane; this screen's own snapshot is left as it is.
        pane.onTerritorySync();
    }

    /**
     * Sends one UiAction. Any exception from the send is swallowed, so a failed send leaves the UI
     * unchanged and shows no error.
     */
    private void ui(String action, String data) {
        try {
            PacketDistributor.sendToServer(new BetaPayloads.UiAction(action, data));
        } catch (Throwable ignored) {
        }
    }

    // ===== Render =====

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Every animated piece drawn this frame shares this timestamp (title bob, gauge needle,
        // lamps), so they stay in step.
        now = System.currentTimeMillis();
        gearAngle1 += 0.9;
        gearAngle2 -= 1.0;
        crankAngle += 0.6;
        // The hit lists are rebuilt from scratch each frame. Only controls drawn in this frame
        // take the next click, so a button that stops being drawn also stops responding.
        hotBtn = null;
        btnRects.clear();
        btnIds.clear();

        // 0. Backdrop — translucent to leave сцену visible.
        g.fill(0, 0, width, height, COL_BACKDROP);
        renderVignette(g);

        // 1. Title (centred above корпус, scaled by height).
        renderTitle(g);

        // 2. Корпус (with slide-in entrance).
        this.openT = Math.max(0f, Math.min(1f, (now - openedAt) / 420f));
        // openT runs from 0 to 1 over 420 ms. For example, 210 ms after opening it is 0.5,
        // easeOutCubic gives 0.875, and renderDevice() pushes the halves out by 11 px.
        renderDevice(g);

        // 3. Active view in the screen panel.
        g.fill(scrX, scrY, scrX + scrW, scrY + scrH, COL_SCREEN);
        // Only the active view draws, so only its buttons are registered for the next click.
        switch (view) {
            case VIEW_MEMBERS -> renderMembersView(g);
            case VIEW_BLACKLIST -> renderBlacklistView(g, mx, my);
            case VIEW_LOGS -> renderLogsView(g, mx, my);
            default -> {
                // BASE = status column + interactive map.
                renderLeftColumn(g, mx, my);
                renderMapZone(g, mx, my);
            }
        }

        super.render(g, mx, my, partial);
    }

    // ===== Subrenderers =====

    /** Dark edge vignette over the surface — keeps the device legible while the world shows through. */
    private void renderVignette(GuiGraphics g) {
        // On an 854×480 GUI the ring is 18 px. Fill i covers the single band i rings in from each
        // edge, with alpha 30 + 7i.
        int ring = Math.max(10, Math.min(width, height) / 26);
        // Fill i darkens the band i rings in from each edge, so the edge band has alpha 30 and the
        // tenth band, 162–180 px in on an 18 px ring, has alpha 93. Where a top or bottom band
        // meets a side band in a corner, both fills overlap and the darkening adds up.
        for (int i = 0; i < 10; i++) {
            int a = 30 + i * 7;
            g.fill(0, i * ring, width, (i + 1) * ring, BetaSettingsScreen.withAlpha(0, a));
            g.fill(0, height - (i + 1) * ring, width, height - i * ring, BetaSettingsScreen.withAlpha(0, a));
            g.fill(i * ring, 0, (i + 1) * ring, height, BetaSettingsScreen.withAlpha(0, a));
            g.fill(width - (i + 1) * ring, 0, width - i * ring, height, BetaSettingsScreen.withAlpha(0, a));
        }
    }

    /** Центр-aligned большой заголовок над корпусом. Ornate industrial banner: gold title between
     *  brass rays that fade toward the edges. */
    private void renderTitle(GuiGraphics g) {
        String text = "БАЗА";
        float s = titleScale;
        int textW = this.font.width(text);
        // The text is scaled about its left edge, so x subtracts half of the scaled width to
        // centre it.
        int textX = (int) (centerX - (textW * s) / 2f);
        int textY = height >= 330 ? 16 : 10;
        // Vertical bob of ±2 px with a period of about 4.4 s (2π × 700 ms).
        int bob = (int) (2.0 * Math.sin(now / 700.0)); // a hint of unease

        // Outline: four offset copies in deep gold first.
        g.pose().pushPose();
        g.pose().translate(textX, textY + bob, 0f);
        g.pose().scale(s, s, 1f);
        // The offsets are in unscaled font units, so at scale 2.2 the outline copies sit 2.2 px
        // off the body.
        g.drawString(this.font, text, -1, 0, COL_GOLD_DEEP);
        g.drawString(this.font, text, 1, 0, COL_GOLD_DEEP);
        g.drawString(this.font, text, 0, -1, COL_GOLD_DEEP);
        g.drawString(this.font, text, 0, 1, COL_GOLD_DEEP);
        // Body fill — gold.
        g.enableScissor(textX - 2, textY + bob - 2, textX + (int) (textW * s) + 2,
                textY + bob + (int) (9f * s) + 2);
        // The scissor box is in screen pixels, sized to the scaled text plus 2 px on each side.
        g.drawString(this.font, text, 0, 0, COL_GOLD);
        g.disableScissor();
        g.pose().popPose();

        // Rays — diamond-tipped bands fading toward the edges.
        int cy = textY + bob + (int) (9f * s / 2f);
        // The rays keep 12 px clear of the text and 20 px clear of the screen edges. A side of 8
        // px or less is skipped entirely, which can happen on narrow windows with the large title.
        int leftEnd = textX - 12;
        int leftLen = Math.max(0, leftEnd - 20);
        int rightStart = textX + (int) (textW * s) + 12;
        int rightLen = Math.max(0, (width - 20) - rightStart);
        if (leftLen > 8) {
            drawGradientLine(g, 20, cy, leftLen, false);
            drawDiamond(g, 20 + leftLen + 3, cy, COL_GOLD);
        }
        if (rightLen > 8) {
            drawGradientLine(g, rightStart, cy, rightLen, true);
            drawDiamond(g, rightStart - 4, cy, COL_GOLD);
        }

        // Subtitle line — small bright brass.
        g.drawCenteredString(this.font, "терминал базы · сборщик клана · хроники территории",
                centerX, textY + bob + (int) (9f * s) + 5, COL_BRASS_BRIGHT);
    }

    /** The корпус with screen panel, plates, gears and side handles. */
    private void renderDevice(GuiGraphics g) {
        int dx = devX, dy = devY, dw = devW, dh = devH;
        // Bottom bar starts just below the screen frame.
        int bottomRowY = (scrY + scrH) + 6;

        // Body halves with chamfered corners, sliding in from the sides on open.
        int slideX = (int) ((1f - easeOutCubic(openT)) * 90);
        // The left half's outer edge starts slideX px left of the device, and the right half's
        // outer edge starts slideX px right of it. Both close in to the device edges as openT
        // reaches 1, starting from 90 px at open. Side codes 1 and 2 chamfer only the outer
        // corners, so the seam in the middle stays square.
        int nose = 10;
        fillChamfer(g, dx - slideX, dy, dx + dw / 2, dy + dh, nose, 1, COL_BODY);
        fillChamfer(g, dx + dw / 2, dy, dx + dw + slideX, dy + dh, nose, 2, COL_BODY);

        // Outer dark rim.
        frameChamfer(g, dx, dy, dw, dh, nose, COL_BODY_DARK);

        // Top plate stripe (the "name plate" of the машина).
        fillChamfer(g, dx + 4, dy + 4, dx + dw - 4, dy + 20, 6, 0, COL_PLATE);
        // Rivets at three slices.
        rivet(g, dx + 14, dy + 12);
        rivet(g, dx + dw - 14, dy + 12);
        rivet(g, dx + dw / 2, dy + 12);

        // Tiny logo on plate.
        g.drawString(this.font, "FAP-INDUSTRY  MK-II", dx + 26, dy + 9, COL_BRASS_BRIGHT);
        // Decorative gauge on the plate.
        drawGauge(g, dx + dw - 26, dy + 12, 9);

        // Antenna-like handle at the top-left.
        g.fill(dx + 12, dy - 16, dx + 14, dy + 6, COL_STEEL);
        g.fill(dx + 10, dy - 18, dx + 16, dy - 15, COL_BRASS_BRIGHT);
        g.fill(dx + 11, dy - 2, dx + 15, dy + 1, COL_BRASS);

        // ----- Inset screen panel.
        fillInset(g, scrX - 4, scrY - 4, scrW + 8, scrH + 8, COL_BODY_DARK, COL_PLATE_HI);
        // Brass frame around the screen.
        g.fill(scrX - 6, scrY - 6, scrX + scrW + 6, scrY - 4, COL_BRASS);
        // The brass frame is 2 px wide, running 4–6 px outside the panel around the dark inset.
        g.fill(scrX - 6, scrY + scrH + 4, scrX + scrW + 6, scrY + scrH + 6, COL_BRASS);
        g.fill(scrX - 6, scrY - 4, scrX - 4, scrY + scrH + 4, COL_BRASS);
        g.fill(scrX + scrW + 4, scrY - 4, scrX + scrW + 6, scrY + scrH + 4, COL_BRASS);

        // ----- Bottom bar plate.
        fillChamfer(g, dx + 4, bottomRowY, dx + dw - 4, dy + dh - 4, 6, 0, COL_PLATE);
        // In compact mode the bar is 22 px lower (34 instead of 56, see init()). Text, gears,
        // lamps and crank therefore move up to bottomRowY + 8 or + 12.
        if (compactBar) {
            // Compact: title plus two small gears.
            g.drawCenteredString(this.font, "ЖЕЛЕЗНОГОРЬЕ · БАЗОВЫЙ ТЕРМИНАЛ", dx + dw / 2, bottomRowY + 8, COL_BRASS_BRIGHT);
            drawSmallGear(g, dx + 26, bottomRowY + 12, 7, gearAngle1, 7, COL_STEEL, 0xFF4A4F59);
            drawSmallGear(g, dx + 40, bottomRowY + 12, 5, gearAngle2, 5, COL_STEEL, 0xFF4A4F59);
        } else {
            g.drawCenteredString(this.font, "ЖЕЛЕЗНОГОРЬЕ · БАЗОВЫЙ ТЕРМИНАЛ", dx + dw / 2, bottomRowY + 22, COL_BRASS_BRIGHT);
            // Animated gears in round windows.
            drawGearWindow(g, dx + 34, bottomRowY + 18, 16, gearAngle1, 10);
            drawGearWindow(g, dx + 66, bottomRowY + 18, 12, gearAngle2, 8);
        }
        // Three indicator lamps on the right.
        int indY = compactBar ? bottomRowY + 12 : bottomRowY + 18;
        // Exactly one lamp is dark at a time: (now / 620 + k) % 3 is 0 for just one k out of the
        // three, and which lamp that is moves every 620 ms.
        int[] lampColors = { 0xFFD9453B, 0xFFE8C46A, 0xFF6FE07A };
        for (int k = 0; k < 3; k++) {
            int ix = dx + dw - 44 + k * 12;
            boolean on = ((now / 620L) + k) % 3 != 0; // mostly on, occasional flicker
            g.fill(ix - 3, indY - 3, ix + 3, indY + 3, on ? BetaSettingsScreen.withAlpha(lampColors[k], 235) : 0xFF2A2620);
            // A lit lamp also gets a 10 px halo at alpha 45, drawn over it.
            if (on) g.fill(ix - 5, indY - 5, ix + 5, indY + 5, BetaSettingsScreen.withAlpha(lampColors[k] & 0xFFFFFF, 45));
        }
        // Rotating crank.
        drawCrank(g, dx + dw - 20, compactBar ? bottomRowY + 12 : bottomRowY + 34);

        // ----- Side handle on the left edge.
        g.fill(dx - 10, dy + dh - 72, dx + 4, dy + dh - 66, 0xFF9C5B33);
        g.fill(dx - 8, dy + dh - 71, dx + 4, dy + dh - 67, 0xFFB6764A);
        g.fill(dx - 10, dy + dh - 60, dx + 4, dy + dh - 54, COL_BRASS);
        g.fill(dx - 2, dy + dh - 76, dx + 2, dy + dh - 50, 0xFF5A4526);

        // Feet under the body.
        g.fill(dx + 18, dy + dh, dx + 34, dy + dh + 4, COL_BODY_DARK);
        g.fill(dx + dw - 34, dy + dh, dx + dw - 18, dy + dh + 4, COL_BODY_DARK);
    }

    /** Chamfered fill — {@code side}: 0 = both edges chamfered, 1 = left edge only, 2 = right edge only. */
    private void fillChamfer(GuiGraphics g, int x1, int y1, int x2, int y2, int chamfer, int side, int color) {
        // Each row is inset by (chamfer − d) / 2, where d is the row's distance to the nearer top
        // or bottom row, capped at chamfer. With chamfer 10, the first and last rows lose 5 px,
        // row 4 loses 3 px, and rows 10 or more from both edges keep the full width.
        for (int y = y1; y < y2; y++) {
            int below = Math.min(chamfer, Math.min(y - y1, (y2 - 1) - y));
            int bx1 = x1, bx2 = x2;
            if (side == 1 || side == 0) bx1 = Math.max(x1, x1 + (chamfer - below) / 2);
            if (side == 2 || side == 0) bx2 = Math.min(x2, x2 - (chamfer - below) / 2);
            // Rows narrowed to nothing are skipped.
            if (bx2 > bx1) g.fill(bx1, y, bx2, y + 1, color);
        }
    }

    /**
     * Outlines a w×h rectangle with nose/2 cut off each corner. The straight edges stop nose/2
     * short of the corners, and the loop fills each gap with a one-pixel stepped diagonal, each
     * step drawn for two consecutive i.
     */
    private void frameChamfer(GuiGraphics g, int x, int y, int w, int h, int nose, int color) {
        // Straight edges.
        g.fill(x + nose / 2, y, x + w - nose / 2, y + 1, color);
        g.fill(x + nose / 2, y + h - 1, x + w - nose / 2, y + h, color);
        g.fill(x, y + nose / 2, x + 1, y + h - nose / 2, color);
        g.fill(x + w - 1, y + nose / 2, x + w, y + h - nose / 2, color);
        // Diagonal corner connectors (small).
        for (int i = 0; i < nose; i++) {
            g.fill(x + i / 2, y + nose / 2 - i / 2 - 1, x + i / 2 + 1, y + nose / 2 - i / 2, color);
            g.fill(x + w - i / 2 - 1, y + nose / 2 - i / 2 - 1, x + w - i / 2, y + nose / 2 - i / 2, color);
            g.fill(x + i / 2, y + h - nose / 2 + i / 2, x + i / 2 + 1, y + h - nose / 2 + i / 2 + 1, color);
            g.fill(x + w - i / 2 - 1, y + h - nose / 2 + i / 2, x + w - i / 2, y + h - nose / 2 + i / 2 + 1, color);
        }
    }

    /**
     * A 4 px square with a light top-left and a dark bottom-right corner laid over it, for a
     * raised look.
     */
    private void rivet(GuiGraphics g, int cx, int cy) {
        g.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF5A4E3C);
        g.fill(cx - 2, cy - 2, cx + 1, cy + 1, 0xFFB49A6A);
        g.fill(cx, cy, cx + 2, cy + 2, 0xFF332B1E);
    }

    /** Inset rectangle: inner fill, opaque top edge, right edge in the outer colour. */
    private void fillInset(GuiGraphics g, int x, int y, int w, int h, int inner, int outer) {
        g.fill(x, y, x + w, y + h, inner);
        g.fill(x, y, x + w, y + 1, 0xFF000000 | (inner & 0x00FFFFFF));
        g.fill(x + w - 1, y + h - 1, x + w, y + h, outer);
        g.fill(x + w - 1, y, x + w, y + h, outer);
    }

    /** Vintage gauge bezel with red needle (decorative, sin-wobble). */
    private void drawGauge(GuiGraphics g, int cx, int cy, int r) {
        // Two filled discs of radius r and r − 2 leave a 2 px light bezel around a dark face. Each
        // disc is built row by row from the circle's half-width at that row.
        for (int y = -r; y <= r; y++) {
            int xx = (int) Math.sqrt(r * r - y * y);
            g.fill(cx - xx, cy + y, cx + xx + 1, cy + y + 1, 0xFFE9DCC0);
        }
        for (int y = -r + 2; y <= r - 2; y++) {
            int xx = (int) Math.sqrt((r - 2) * (r - 2) - y * y);
            g.fill(cx - xx, cy + y, cx + xx + 1, cy + y + 1, 0xFF2A241A);
        }
        // Tick marks
        for (int i = 0; i < 8; i++) {
            // Eight ticks spread over 270°, from 0.75π to 2.25π. Since screen y grows downward,
            // this runs from lower left over the top to lower right.
            double a = Math.PI * (0.75 + (1.5 * i / 7));
            int x1 = cx + (int) Math.round(Math.cos(a) * (r - 2));
            int y1 = cy + (int) Math.round(Math.sin(a) * (r - 2));
            int x2 = cx + (int) Math.round(Math.cos(a) * (r - 4));
            int y2 = cy + (int) Math.round(Math.sin(a) * (r - 4));
            g.fill(x1, y1, x2 + 1, y2 + 1, 0xFF6B5B3E);
        }
        // Needle wobble
        double needle = -Math.PI / 2 + Math.sin(now / 420.0) * 0.5 + 0.35;
        // The needle swings ±0.5 rad about a point 0.35 rad clockwise of straight up, with a
        // period of about 2.6 s (2π × 420 ms). It is plotted pixel by pixel out to r − 4.
        for (int i = 0; i < r - 3; i++) {
            int x = cx + (int) Math.round(Math.cos(needle) * i);
            int y = cy + (int) Math.round(Math.sin(needle) * i);
            g.fill(x, y, x + 1, y + 1, 0xFFD9453B);
        }
        g.fill(cx - 1, cy - 1, cx + 1, cy + 1, COL_PLATE);
    }

    /** Bronze circular window with a small spinning gear inside (angle in degrees). */
    private void drawGearWindow(GuiGraphics g, int cx, int cy, int r, double angleDeg, int segments) {
        // Dark backing disc, then brass ring.
        for (int y = -r - 3; y <= r + 3; y++) {
            // The backing disc reaches r + 3; the ring rows that follow cover radius r + 1 to r +
            // 4 on both sides.
            int xx = (int) Math.sqrt((r + 3) * (r + 3) - y * y);
            g.fill(cx - xx, cy + y, cx + xx + 1, cy + y + 1, 0xFF121008);
        }
        for (int y = -r - 4; y <= r + 4; y++) {
            int xx = (int) Math.sqrt((r + 4) * (r + 4) - y * y);
            int xx2 = (int) Math.sqrt((r + 1) * (r + 1) - y * y);
            // For rows beyond r + 1 the square root is taken of a negative number and gives NaN,
            // which the int cast turns into 0. Those rows therefore fill the full ring width
            // across the middle.
            if (xx > xx2) {
                g.fill(cx - xx, cy + y, cx - xx2, cy + y + 1, COL_BRASS);
                g.fill(cx + xx2, cy + y, cx + xx + 1, cy + y + 1, COL_BRASS);
            }
        }
        // The gear inside (rotates).
        drawSmallGear(g, cx, cy, r - 2, angleDeg, segments, COL_STEEL, 0xFF4A4F59);
    }

    /** Tiny rotating gear with N teeth — teeth are PoseStack-rotated rects around the centre. */
    private void drawSmallGear(GuiGraphics g, int cx, int cy, int r, double angleDeg, int teeth, int color, int hole) {
        // PoseStack rotation around the centre.
        PoseStack ps = g.pose();
        // The teeth are drawn inside a rotation about the centre, which is popped afterwards. The
        // round body and hole are drawn unrotated, since being round they need no rotation.
        ps.pushPose();
        ps.translate(cx, cy, 0f);
        ps.mulPose(Axis.ZP.rotationDegrees((float) angleDeg));
        // For r = 14, as in the larger window, the teeth are about 5.9 px wide and 4.2 px tall;
        // both sizes are floored at 3 px on small gears.
        float toothW = Math.max(3f, r * 0.42f);   // tangential width
        float toothH = Math.max(3f, r * 0.30f);   // radial height
        for (int t = 0; t < teeth; t++) {
            ps.pushPose();
            ps.mulPose(Axis.ZP.rotationDegrees(t * 360f / teeth));
            int x1 = (int) (-toothW / 2f); int x2 = (int) (toothW / 2f);
            // With r = 14 a tooth covers y = −17 to −13 in gear space, overlapping the body by 2
            // rows so that no gap shows between tooth and disc.
            int y1 = -r - (int) toothH + 1; int y2 = -r + 2; // sticks just past the rim
            g.fill(x1, y1, x2 + 1, y2, color);
            ps.popPose();
        }
        ps.popPose();
        // Body disc (round).
        for (int y = -r; y <= r; y++) {
            int xx = (int) Math.sqrt(r * r - y * y);
            g.fill(cx - xx, cy + y, cx + xx + 1, cy + y + 1, color);
        }
        // Mid hole.
        int h = Math.max(2, r / 3);
        for (int y = -h; y <= h; y++) {
            int xx = (int) Math.sqrt(h * h - y * y);
            g.fill(cx - xx, cy + y, cx + xx + 1, cy + y + 1, hole);
        }
        g.fill(cx - 1, cy - 1, cx + 1, cy + 1, 0xFF14161E);
    }

    /** Brass-handle crank — small square holder with a rotating brass handle. */
    private void drawCrank(GuiGraphics g, int cx, int cy) {
        // Holder
        g.fill(cx - 4, cy - 4, cx + 4, cy + 4, COL_BRASS);
        g.fill(cx - 3, cy - 3, cx + 3, cy + 3, 0xFF5A4526);
        // Crank handle (rotating, drawn as a diagonal bar).
        double a = Math.toRadians(crankAngle);
        // The arm is a 2 px wide trail of 13 steps along the angle, ending in a 6 px knob at
        // distance 13.
        for (int i = 0; i < 13; i++) {
            int x = cx + (int) Math.round(Math.cos(a) * i);
            int y = cy + (int) Math.round(Math.sin(a) * i);
            g.fill(x, y, x + 2, y + 2, COL_BRASS_BRIGHT);
        }
        int hx = cx + (int) Math.round(Math.cos(a) * 13);
        int hy = cy + (int) Math.round(Math.sin(a) * 13);
        g.fill(hx - 3, hy - 3, hx + 3, hy + 3, 0xFF6B4A2A);
        g.fill(hx - 3, hy - 3, hx + 1, hy + 1, COL_BRASS_BRIGHT);
    }

    /** Gradient line from x to x+len across y. Portion fades with direction. */
    private void drawGradientLine(GuiGraphics g, int x, int y, int len, boolean fromRight) {
        // Draws 4 px segments whose alpha runs linearly between 230 and 40. With fromRight false
        // the segment at x is the strongest; with true, the one at x + len is. For len 100, t goes
        // 0, 4/96, … up to 96/96 = 1 on the 25th segment.
        int step = 4;
        for (int i = 0; i * step < len; i++) {
            float t = (float) (i * step) / Math.max(1, len - step);
            int a = (int) (40 + 190 * (fromRight ? t : (1f - t)));
            // A darker line at half the alpha under each segment gives the line a 2 px profile,
            // and the last segment is cut off at x + len.
            g.fill(x + i * step, y, Math.min(x + (i + 1) * step, x + len), y + 1, BetaSettingsScreen.withAlpha(0xD9A94E, a));
            g.fill(x + i * step, y + 1, Math.min(x + (i + 1) * step, x + len), y + 2, BetaSettingsScreen.withAlpha(0x8A6D3B, a / 2));
        }
    }

    /** Small diamond at (cx,cy). */
    private void drawDiamond(GuiGraphics g, int cx, int cy, int color) {
        // Column pairs at cx − i and cx + i − 1 have height 2(3 − i) + 1. The shape is therefore 7
        // px tall in its two middle columns, narrows to 1 px at the side tips, and is 6 px wide in
        // all.
        for (int i = 0; i <= 3; i++) {
            g.fill(cx - i, cy - (3 - i), cx - i + 1, cy - (3 - i) + 2 * (3 - i) + 1, color);
            g.fill(cx + i - 1, cy - (3 - i), cx + i, cy - (3 - i) + 2 * (3 - i) + 1, color);
        }
    }

    /**
     * Computes 1 − (1 − t)³, which moves fast at first and flattens at the end; e.g. 0.5 gives
     * 0.875.
     */
    private static float easeOutCubic(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /**
     * Replaces the top byte with alpha, which is expected in 0–255. For example,
     * withAlpha(0xD9A94E, 230) gives 0xE6D9A94E.
     */
    static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /** Left column in content area: base status summary + colour picker + colour wheel. */
    private void renderLeftColumn(GuiGraphics g, int mx, int my) {
        int x = colX, w = colW, ty = contentY, ty2 = contentY + contentH;
        // Panel background + brass frame.
        g.fill(x, ty, x + w, ty2, BetaSettingsScreen.withAlpha(0x2B241B, 224));
        g.fill(x, ty, x + w, ty + 1, COL_BRASS);
        g.fill(x, ty2 - 1, x + w, ty2, COL_BODY_DARK);
        g.fill(x, ty, x + 1, ty2, COL_BODY_DARK);
        g.fill(x + w - 1, ty, x + w, ty2, COL_BRASS);

        int cx = x + 5, y = ty + 3, cw = w - 10;
        // compact follows contentH, not the window height: below 300 px the name is drawn smaller
        // and the swatches go in one row of 16.
        boolean compact = contentH < 300; // tight GUIs: smaller name, one swatch row
        // Base name line, drawn in the message colour.
        String baseName = cfg.baseName() == null || cfg.baseName().isEmpty() ? "?" : cfg.baseName();
        // The prefix is left out when the name already begins with the Russian or English word for
        // base, ignoring case. An empty or null name shows as "?".
        String prefix = (baseName.length() >= 4 && (baseName.substring(0, 4).equalsIgnoreCase("база")
                || baseName.substring(0, 4).equalsIgnoreCase("base"))) ? "" : "База ";
        // The scale drops in 0.1 steps until prefix plus name fit the column width. The loop also
        // stops at the first scale at or below 0.8, even if the text is still wider than the
        // column.
        float scale = compact ? 1.1f : 1.25f;
        while (scale > 0.8f && (font.width(prefix) + font.width(baseName)) * scale > cw)
            scale -= 0.1f;
        // Full opacity is forced, so the name draws opaque whatever the top byte of msgColor
        // holds.
        int flagCol = 0xFF000000 | (cfg.msgColor() & 0xFFFFFF);
        g.pose().pushPose();
        g.pose().translate(cx, y, 0f);
        g.pose().scale(scale, scale, 1f);
        g.drawString(this.font, prefix, 0, 0, COL_TEXT);
        g.drawString(this.font, baseName, font.width(prefix), 0, flagCol);
        g.pose().popPose();
        int line2 = y + (int) (9f * scale) + 2;
        g.fill(cx, line2, cx + cw, line2 + 1, COL_BODY_DARK);
        line2 += 4;
        // kind 1 and 2 name party and clan, and any other value shows as solo. Stages are shown
        // one-based, so stage 0 of maxStage 3 reads 1/4.
        String kind = switch (cfg.kind()) { case 1 -> "пати"; case 2 -> "клан"; default -> "соло"; };
        g.drawString(this.font, kind + " · стадия " + (cfg.stage() + 1) + "/" + (cfg.maxStage() + 1),
                cx, line2, COL_TEXT);
        line2 += 10;
        g.drawString(this.font, "Защитные (З): §f" + cfg.defensiveUsed() + "/" + cfg.defensiveTotal()
                + " §7| Территория: §f" + cfg.territorialUsed() + "/" + cfg.territorialTotal(),
                cx, line2, COL_DIM);
        line2 += 10;
        g.drawString(this.font, "Всего чанков: " + cfg.chunksUsed() + "/" + cfg.chunksTotal()
                + (cfg.warActive() ? " · §cвойна" : " · §aмир"), cx, line2, COL_DIM);
        line2 += 11;

        // Next-stage progress.
        if (!cfg.stageItem().isEmpty()) {
            // An empty stageItem is taken to mean there is no further stage. Otherwise the line
            // shows the next stage number (stage + 2 one-based) and the item counts, with the item
            // name cut to leave 96 px for the rest.
            String up = "до " + (cfg.stage() + 2) + "-й: " + cfg.stageHave() + "/" + cfg.stageNeed()
                    + " " + trim(cfg.stageItem(), cw - 96);
            g.drawString(this.font, up, cx, line2, COL_GOLD);
            line2 += 10;
            int bh = 5;
            g.fill(cx, line2, cx + cw, line2 + bh, COL_BODY_DARK);
            int done = Math.min(cfg.stageHave(), cfg.stageNeed());
            // The bar fills have/need of the inner width, with have capped at need and need raised
            // to at least 1. For example, 30 of 120 across a 235 px column fills 58 px.
            int fill = (int) ((done / (double) Math.max(1, cfg.stageNeed())) * (cw - 2));
            g.fill(cx + 1, line2 + 1, cx + 1 + Math.max(0, fill), line2 + bh - 1, COL_GOLD);
            line2 += bh + 2;
            g.drawString(this.font, "§8предметы кидают в коллектор", cx, line2, COL_DIM);
            line2 += 10;
        } else {
            g.drawString(this.font, "§aмаксимальная стадия", cx, line2, COL_DIM);
            line2 += 10;
        }
        line2++;
        g.fill(cx, line2, cx + cw, line2 + 1, COL_BODY_DARK);
        line2 += 4;
        g.drawString(this.font, "ЦВЕТ НАЗВАНИЯ", cx, line2, COL_GOLD_DEEP);
        line2 += 10;
        // 16-swatch colour grid, one or two rows.
        int rows = compact ? 1 : 2, cols = 16 / rows;
        // Each swatch side fits cols squares with 1 px gaps, and is never under 5 px. A 235 px
        // column in two rows of 8 gives 28 px swatches; in one row of 16 it gives 13 px.
        int sw = Math.max(5, (cw - (cols - 1) * 1) / cols);
        // Each entry gives c[0] as the hover label, c[1] as the id sent on click, and c[2] as "#"
        // plus six hex digits. A swatch is marked when its colour equals msgColor's RGB, and one
        // whose hex does not parse is filled with the dim colour.
        for (int i = 0; i < BetaMenus.VANILLA_TEXT_COLORS.length; i++) {
            String[] c = BetaMenus.VANILLA_TEXT_COLORS[i];
            int sx = cx + (i % cols) * (sw + 1);
            int sy = line2 + (i / cols) * (sw + 1);
            boolean selected = hexOf(c[2]) == (cfg.msgColor() & 0xFFFFFF);
            boolean swHot = in(mx, my, sx, sy, sw, sw);
            try {
                g.fill(sx, sy, sx + sw, sy + sw, 0xFF000000 | Integer.parseInt(c[2].substring(1), 16));
            } catch (NumberFormatException bad) {
                g.fill(sx, sy, sx + sw, sy + sw, COL_DIM);
            }
            if (swHot || selected) g.renderOutline(sx, sy, sw, sw, COL_GOLD);
            if (selected) g.fill(sx + sw / 2 - 1, sy + sw / 2 - 1, sx + sw / 2 + 2, sy + sw / 2 + 2, 0xFFFFFFFF);
            btnRects.add(new int[]{ sx, sy, sw, sw });
            btnIds.add("swatch:" + c[1]);
            if (swHot) hotBtn = c[0];
        }
        // Everything below the grid follows from here: the label, then the wheel, which takes
        // whatever height is left above the hex row.
        int colorsBottom = line2 + rows * (sw + 1) + 4;

        // Bottom-up stack: logs button, view buttons, hex code row.
        int stackTop = ty2 - 16, manageY = stackTop - 16, hexY = manageY - 14;
        // Colour wheel + HSV value slider + hex (fills the column's free middle).
        g.drawString(this.font, "ЦВЕТ НА КАРТЕ", cx, colorsBottom, COL_GOLD_DEEP);
        // The stack is laid out from the column bottom upward: the logs button at ty2 − 16, the
        // two view buttons 16 px above it, and the hex row 14 px above those. The wheel gets the
        // gap between its label and the hex row.
        int wheelTop = colorsBottom + 10, wheelBot = hexY - 4;
        int budH = (wheelBot - wheelTop) / 2, budW = (cw - 6) / 2;
        // The radius is the smaller of half the free height and half of (width − 6), never below
        // 18. For example, 120 px of free height and cw 235 give min(60, 114) = 60.
        wheelR = Math.max(18, Math.min(budW, budH));
        wheelCx = cx + cw / 2;
        wheelCy = (wheelTop + wheelBot) / 2;
        // drawBigWheel() reads wheelCx, wheelCy and wheelR, so they have to be set before this
        // call.
        drawBigWheel(g);
        String hex = wheelHex();
        codeH = 11;
        // The hex box is at least 46 px wide. The slider takes everything from 4 px right of it to
        // the column edge.
        codeW = Math.max(font.width(hex) + 8, 46);
        codeX = cx;
        codeY = hexY;
        g.fill(codeX, codeY, codeX + codeW, codeY + codeH, 0xFF07080A);
        g.renderOutline(codeX, codeY, codeW, codeH, COL_BRASS);
        g.drawString(this.font, hex, codeX + 4, codeY + 2, currentWheelColor());
        valX = codeX + codeW + 4;
        valW = (cx + cw) - valX;
        valY = codeY + 2;
        valH = 7;
        for (int k = 0; k < valW; k++) {
            float t = (float) k / Math.max(1, valW - 1);
            // Brightness ramp: black at the left end up to full at the right, as pickValue reads it.
            int rgb = hsvToRgb(wheelHue, wheelSat, t);
            g.fill(valX + k, valY, valX + k + 1, valY + valH, 0xFF000000 | (rgb & 0xFFFFFF));
        }
        g.renderOutline(valX - 1, valY - 1, valW + 2, valH + 2, COL_BRASS);
        // The knob position mirrors pickValue(): value 0.5 on a 101 px slider sits 50 px in.
        int kx = valX + (int) (wheelVal * Math.max(1, valW - 1));
        g.fill(kx - 1, valY - 2, kx + 2, valY + valH + 2, 0xFFFFFFFF);

        // View buttons: two in one row, logs below at full width.
        int navW = (cw - 3) / 2;
        // The labels carry the member and blacklist counts from the snapshot.
        brassButton(g, cx, manageY, navW, 14, "Участники: " + cfg.members().size(),
                true, "view:members", mx, my);
        brassButton(g, cx + navW + 3, manageY, navW, 14, "ЧС: " + cfg.blacklistNames().size(),
                true, "view:blacklist", mx, my);
        brassButton(g, cx, stackTop, cw, 14, "Логи", true, "view:logs", mx, my);
    }

    /** Map zone: budget header, interactive map and its buttons. */
    private void renderMapZone(GuiGraphics g, int mx, int my) {
        int ty = contentY, ty2 = contentY + contentH, x = zoneX, w = zoneW;

        // Budget cue + height in a top strip.
        g.pose().pushPose();
        g.pose().translate(x, ty + 3, 0f);
        g.pose().scale(1.2f, 1.2f, 1f);
        g.drawString(this.font, "Свободных чанков: " + cfg.budget(), 0, 0, COL_GOLD);
        g.pose().popPose();
        String heightInfo = "§8высота: +" + cfg.upBlocks() + " / -" + cfg.downBlocks() + " от коллектора";
        g.drawString(this.font, heightInfo, x + w - font.width(heightInfo) - 2, ty + 4, COL_DIM);

        // ----- Reserve rows at the bottom (two button rows + a hint) so the map gets the rest.
        int hintY = (ty2 - 9);
        // Rows are laid out bottom-up: the hint at ty2 − 9, the map controls 16 px above it, and
        // the edit row 16 px above those. The map fills the space from ty + 16 down to 4 px above
        // the edit row.
        int controlsY = hintY - 16;
        int bottomRow = controlsY - 16;
        int mapTop = ty + 16, mapBot = bottomRow - 4;
        // The square side is the smaller of zone width − 4 and the free height, never below 80,
        // and the square is centred both ways. With zoneW 333 and contentH 318 it is 257 px,
        // placed at x + 38.
        int mapS = Math.max(80, Math.min(w - 4, mapBot - mapTop));
        int mapX = x + (w - mapS) / 2;
        int mapY = mapTop + Math.max(0, (mapBot - mapTop - mapS) / 2);
        // The pane's geometry is overwritten every frame before pane.render(), and its mouse
        // handling works with whatever was set last.
        pane.mapX = mapX;
        pane.mapY = mapY;
        pane.mapSize = mapS;

        // Dark platform + gold frame for the map panel.
        g.fill(mapX - 6, mapY - 6, mapX + mapS + 6, mapY + mapS + 6, 0xFF07080A);
        pane.render(g, this.font, mx, my);
        drawGoldFrame(g, mapX, mapY, mapS);

        // pendingCount() feeds the OK and Apply labels. OK takes clicks only while the count is
        // above zero, because a disabled button registers no rect.
        int cnt = pane.pendingCount();
        if (cfg.canEdit()) {
            if (editMode) {
                // Cancel, claim mode and apply in one row.
                int w1 = (w - 6) * 26 / 100, w2 = (w - 6) * 44 / 100, w3 = (w - 6) - w1 - w2 - 6;
                // The row is split 26 %, 44 % and the remainder of w − 6; with w 333 that gives
                // 85, 143 and 93 px. The cancel button sends edit:toggle, which leaves edit mode
                // and cancels the selection.
                String modeLbl = pane.claimMode == BetaMapPane.ClaimMode.DEFENSIVE ? "🛡 Защита (З)" : "🚩 Территория";
                brassButton(g, x, bottomRow, w1, 14, "Отмена", true, "edit:toggle", mx, my);
                brassButton(g, x + w1 + 3, bottomRow, w2, 14, modeLbl, true, "claim:mode", mx, my);
                brassButton(g, x + w1 + w2 + 6, bottomRow, w3, 14, "OK (" + cnt + ")", cnt > 0,
                        "map:apply", mx, my);
            } else {
                // Edit toggle plus an inactive apply button.
                int wEd = Math.max(90, (w - 6) * 5 / 9), wOk = (w - 6) - wEd - 3;
                // The edit button gets 5/9 of the row but at least 90 px, and its label shortens
                // when it does not fit with 10 px to spare. The apply button beside it is always
                // disabled here and only shows the pending count.
                String el = "Редактировать территорию";
                if (font.width(el) + 10 > wEd) el = "Редактировать терр.";
                brassButton(g, x, bottomRow, wEd, 14, el, true, "edit:toggle", mx, my);
                brassButton(g, x + wEd + 3, bottomRow, wOk, 14, "Применить (" + cnt + ")", false,
                        "map:apply", mx, my);
            }
        } else {
            // Grunt sees the map, cannot edit. View-only notice in grey.
            String note = "§8правка территории — только глава базы";
            g.drawString(this.font, note, x + (w - font.width(note)) / 2, bottomRow + 3, COL_DIM);
        }

        // Three buttons with 3 px gaps. The last one takes the remainder, so it ends at x + w − 6,
        // the same right edge as the edit row above.
        int third = (w - 8) / 3;
        brassButton(g, x, controlsY, third, 14, "ЦЕНТР", true, "map:center", mx, my);
        brassButton(g, x + third + 3, controlsY, third, 14, "МАСШТАБ x" + pane.zoom(), true, "map:zoom", mx, my);
        brassButton(g, x + 2 * (third + 3), controlsY, w - 6 - 2 * (third + 3), 14, "ЗАКРЫТЬ", true,
                "map:close", mx, my);

        g.drawCenteredString(this.font, "§8WASD — движение · колесо у карты — масштаб", x + w / 2, hintY, COL_DIM);
    }

    /** Gold frame around the map panel. */
    private void drawGoldFrame(GuiGraphics g, int x, int y, int side) {
        // Layers from outside in: a 1 px near-black line, then 2 px gold strips (bright top and
        // left, deep bottom and right), then a 1 px brass line. Diamonds sit 4 px inside each
        // corner.
        int pad = 5;
        g.fill(x - pad - 1, y - pad - 1, x + side + pad + 1, y - pad, 0xFF05060A);
        g.fill(x - pad - 1, y + side + pad, x + side + pad + 1, y + side + pad + 1, 0xFF05060A);
        g.fill(x - pad - 1, y - pad, x - pad, y + side + pad, 0xFF05060A);
        g.fill(x + side + pad, y - pad, x + side + pad + 1, y + side + pad, 0xFF05060A);
        // Highlight strips
        g.fill(x - pad, y - pad, x + side + pad, y - pad + 2, COL_GOLD);
        g.fill(x - pad, y + side + pad - 2, x + side + pad, y + side + pad, COL_GOLD_DEEP);
        g.fill(x - pad, y - pad, x - pad + 2, y + side + pad, COL_GOLD);
        g.fill(x + side + pad - 2, y - pad, x + side + pad, y + side + pad, COL_GOLD_DEEP);
        g.fill(x - pad + 2, y - pad + 2, x + side + pad - 2, y - pad + 3, COL_BRASS);
        g.fill(x - pad + 2, y + side + pad - 3, x + side + pad - 2, y + side + pad - 2, COL_BRASS);
        g.fill(x - pad + 2, y - pad + 2, x - pad + 3, y + side + pad - 2, COL_BRASS);
        g.fill(x + side + pad - 3, y - pad + 2, x + side + pad - 2, y + side + pad - 2, COL_BRASS);
        // Four bright corner brads
        drawDiamond(g, x - pad + 4, y - pad + 4, COL_BRASS_BRIGHT);
        drawDiamond(g, x + side + pad - 4, y - pad + 4, COL_BRASS_BRIGHT);
        drawDiamond(g, x - pad + 4, y + side + pad - 4, COL_BRASS_BRIGHT);
        drawDiamond(g, x + side + pad - 4, y + side + pad - 4, COL_BRASS_BRIGHT);
    }

    /** View heading with Back button. Returns the y where the view body starts. */
    private int viewHeader(GuiGraphics g, String title, String second) {
        // The back button is passed mouse (0, 0), so it normally shows no hover here, but it is
        // still registered and clickable. The body starts 23 px below contentY, the header height
        // the row-count helpers assume.
        int x = contentX + 2, y = contentY + 2;
        brassButton(g, x, y, 58, 13, "< База", true, "view:base", 0, 0);
        g.drawString(font, title + (second == null ? "" : " (" + second + ")"), x + 66, y + 3, COL_GOLD_DEEP);
        g.fill(x, y + 16, x + contentW - 4, y + 17, COL_BODY_DARK);
        return y + 21;
    }

    private void renderMembersView(GuiGraphics g) {
        int x = contentX + 4, w = contentW - 8, y = viewHeader(g, "УЧАСТНИКИ", String.valueOf(cfg.members().size()));
        List<String> names = cfg.members();
        // Online flags are matched to names by index, and a name without a flag is shown as
        // offline.
        List<Boolean> on = cfg.memberOnline();
        int rows = visibleMemberRows();
        g.enableScissor(x - 2, y, x + w + 2, contentY + contentH - 4);
        for (int i = membersScroll; i < Math.min(names.size(), membersScroll + rows); i++) {
            boolean ol = i < on.size() && on.get(i);
            g.drawString(font, (ol ? "§a● " : "§7○ ") + trim(names.get(i), w - 16),
                    x, y, ol ? COL_TEXT : COL_DIM);
            y += 10;
        }
        g.disableScissor();
        // The footer appears only when the names overflow, and shows a one-based range; e.g. 13-40
        // of 40 at the last offset of 12.
        if (names.size() > rows) g.drawString(font, "§8… " + (membersScroll + 1) + "-"
                + Math.min(names.size(), membersScroll + rows) + " из " + names.size(),
                x, contentY + contentH - 12, COL_DIM);
    }

    private void renderBlacklistView(GuiGraphics g, int mx, int my) {
        int x = contentX + 4, w = contentW - 8, y = viewHeader(g, "ЧЁРНЫЙ СПИСОК", String.valueOf(cfg.blacklistNames().size()));
        List<String> bl = cfg.blacklistNames();
        // With no entries the view explains the blacklist instead of listing rows, and no scissor
        // is set.
        if (bl.isEmpty()) {
            g.drawString(font, "§7Пусто.", x, y, COL_DIM);
            y += 12;
            g.drawString(font, "§8Занесённым нельзя: ломать, ставить,",
                    x, y, COL_DIM);
            y += 10;
            g.drawString(font, "§8трогать что-либо на территории базы.",
                    x, y, COL_DIM);
            y += 10;
            g.drawString(font, "§8Вошедший видит кровавое предупреждение.",
                    x, y, COL_DIM);
        } else {
            int rows = visibleBlacklistRows();
            // Clip the rows to the body so they can never ride down onto the add button.
            g.enableScissor(x - 2, y, x + w + 2, contentY + contentH - 32);
            for (int i = blScroll; i < Math.min(bl.size(), blScroll + rows); i++) {
                String n = bl.get(i);
                // Each row carries a remove button whose id ends with the name itself, so click()
                // sends that name back as the removal data.
                g.fill(x, y, x + w, y + 10, 0x28FF4040);
                g.drawString(font, "§c✖ §f" + trim(n, w - 36), x + 2, y + 1, COL_TEXT);
                brassButton(g, x + w - 18, y - 1, 18, 12, "−", true,
                        "blremove:" + n, mx, my);
                y += 11;
            }
            g.disableScissor();
        }
        // Add button -- enabled for edit-entitled, opens BetaTextInputScreen.
        brassButton(g, x, contentY + contentH - 18, w, 14, "+ Добавить в ЧС", cfg.canEdit(),
                "bl:add", mx, my);
        // Without edit rights the add button is drawn disabled, so it takes no clicks, and a note
        // sits just above it.
        if (!cfg.canEdit()) {
            g.drawString(font, "§8(меняет глава базы)", x, contentY + contentH - 28, COL_DIM);
        }
    }

    /** Member rows below the 23 px view header: 10 px per row, leaving 8 px for the range footer. */
    private int visibleMemberRows() {
        // With contentH 318 this gives 28 rows.
        return (contentH - 31) / 10;
    }

    /** Blacklist rows below the 23 px view header: 11 px per row, 30 px kept for the add button and its note. */
    private int visibleBlacklistRows() {
        // With contentH 318 this gives 24 rows.
        return (contentH - 53) / 11;
    }

    /** How many log rows the current viewport fits (so paging/thumb match the drawing). */
    private int visibleLogRows() {
        // Gives 27 rows at contentH 318; the floor of 1 keeps at least one row on very short
        // panels.
        return Math.max(1, (contentH - 44) / 10);
    }

    private void renderLogsView(GuiGraphics g, int mx, int my) {
        // Log table: back/refresh buttons, column headers, rows and a slim scroll thumb.
        int pad = 4;
        // Unlike the other views, this one lays out against the screen panel (scrX/scrW) rather
        // than the content rect, and first repaints the whole panel in its own background.
        int x = scrX + pad;
        int w = scrW - pad * 2;
        g.fill(scrX, scrY, scrX + scrW, scrY + scrH, COL_LOGS_BG);
        brassButton(g, x, scrY + pad + 2, 58, 13, "< База", true, "view:base", mx, my);
        brassButton(g, x + 62, scrY + pad + 2, 78, 13, "ОБНОВИТЬ", true, "refresh", mx, my);
        g.drawString(font, "ХРОНИКИ ТЕРРИТОРИИ · " + cfg.sourceTag(), x + 146, scrY + pad + 5, COL_GOLD_DEEP);

        // Fixed columns.
        int colTime = x + 4, colPlayer = x + 76, colAction = x + 150,
                colWhat = x + 214, colEnd = x + w;
        // The columns sit at fixed offsets from x (4, 76, 150 and 214), with coordinates placed 58
        // px from the right edge. The header row starts 18 px below the panel top plus pad.
        int headY = scrY + pad + 18;
        g.fill(x, headY, x + w, headY + 12, 0xFF111114);
        g.fill(x, headY + 12, x + w, headY + 13, COL_BRASS);
        g.drawString(font, "§6ВРЕМЯ", colTime, headY + 2, COL_DIM);
        g.drawString(font, "§6ИГРОК", colPlayer, headY + 2, COL_DIM);
        g.drawString(font, "§6ДЕЙСТВИЕ", colAction, headY + 2, COL_DIM);
        g.drawString(font, "§6ЧТО", colWhat, headY + 2, COL_DIM);
        g.drawString(font, "§6КООРД", colEnd - 58, headY + 2, COL_DIM);
        List<BetaPayloads.LogLine> list = cfg.logs();
        int rows = visibleLogRows();
        if (list.isEmpty()) {
            g.drawCenteredString(this.font, "§7Пусто — чужие ничего не делали", x + w / 2, scrY + pad + 40, COL_DIM);
            g.drawCenteredString(this.font, "§8(или GriefLogger не найден — на одиночке его нет)", x + w / 2, scrY + pad + 54, COL_DIM);
        } else {
            // The offset is re-clamped every frame, because a refreshed snapshot may hold fewer
            // lines than the stored offset allows.
            logsScroll = Math.max(0, Math.min(Math.max(0, list.size() - rows), logsScroll));
            int ry = headY + 16;
            int end = Math.min(list.size(), logsScroll + rows);
            for (int i = logsScroll; i < end; i++) {
                BetaPayloads.LogLine l = list.get(i);
                // Rows are 10 px apart, starting 16 px below the top of the header.
                int rowY = ry + (i - logsScroll) * 10;
                // Row tint for blacklisted players.
                if (l.blacklisted())
                    g.fill(x + 1, rowY - 1, colEnd - 1, rowY + 9, COL_BL_ROW);
                // TIME
                g.drawString(font, LOG_TIME.format(Instant.ofEpochMilli(l.time())), colTime, rowY,
                        COL_DIM);
                // ACTOR
                // trim takes pixels: the column's width less a 4 px gap.
                String actor = trim(l.player(), colAction - colPlayer - 4);
                // Blacklisted actors show in gold with an [ЧС] tag. Other actors show in red when
                // the action was blocked and in white when it was not.
                g.drawString(font, l.blacklisted() ? "§6" + actor + " §8[ЧС]" : (l.blocked() ? "§c" : "§f") + actor,
                        colPlayer, rowY, COL_TEXT);
                // ACTION
                String act = switch (l.action()) {
                    // Action codes 0 to 3 read as broke, placed, touched and killed, and any other
                    // code shows as "?". Blocked actions also get a "(блок)" suffix.
                    case 0 -> "§cсломал";
                    case 1 -> "§aпоставил";
                    case 2 -> "§eтронул";
                    case 3 -> "§cубил";
                    default -> "?";
                };
                if (l.blocked()) act += " §8(блок)";
                g.drawString(font, act, colAction, rowY, COL_TEXT);
                // ITEM
                g.drawString(font, trim(shortItem(l.target()), colEnd - 58 - colWhat - 4), colWhat, rowY, COL_TEXT);
                // COORDS
                g.drawString(font, l.x() + " " + l.y() + " " + l.z(), colEnd - 56, rowY, COL_DIM);
            }
            // Slim scroll thumb at the right edge.
            if (list.size() > rows) {
                // The thumb height is the visible share of the bar, at least 10 px, and its top
                // moves linearly with the offset. For example, 60 lines, 27 rows and offset 33 put
                // it at the bottom of the bar.
                int barX = x + w - 4, barY = ry, barH = (contentY + contentH - 14) - ry;
                g.fill(barX, barY, barX + 2, barY + barH, 0x40000000);
                int thumbH = Math.max(10, barH * rows / list.size());
                int thumbY = barY + (barH - thumbH) * logsScroll / (list.size() - rows);
                g.fill(barX, thumbY, barX + 2, thumbY + thumbH, COL_BRASS);
            }
            // The range is shown one-based, so offset 0 with 27 rows reads 1-27.
            g.drawString(font, "§8" + (logsScroll + 1) + "-" + end + " из " + list.size()
                    + " · кто не из базы трогал территорию", x + 2, contentY + contentH - 11, COL_DIM);
        }
    }

    /** Hand-rolled brass-plate button; registers its hit rect and action id. */
    private void brassButton(GuiGraphics g, int x, int y, int w, int h, String label,
                             boolean enabled, String actionId, int mx, int my) {
        // enabled changes colours and whether hover is shown. Only an enabled button adds its
        // rect and id here, in draw order, so a greyed one takes no clicks.
        boolean hover = enabled && in(mx, my, x, y, w, h);
        // Disabled buttons get a translucent body and dark edges all round.
        int fill = enabled ? (hover ? COL_PLATE_HI : COL_PLATE) : BetaSettingsScreen.withAlpha(0x2B241B, 96);
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 1, enabled ? COL_BRASS : COL_BODY_DARK);
        g.fill(x, y + h - 1, x + w, y + h, enabled ? (hover ? COL_GOLD : COL_BRASS) : COL_BODY_DARK);
        g.fill(x, y, x + 1, y + h, COL_BODY_DARK);
        g.fill(x + w - 1, y, x + w, y + h, enabled ? COL_BRASS : COL_BODY_DARK);
        // Dark rivets at the side mid-points.
        g.fill(x + 2, y + h / 2 - 1, x + 4, y + h / 2 + 1, COL_BODY_DARK);
        g.fill(x + w - 4, y + h / 2 - 1, x + w - 2, y + h / 2 + 1, COL_BODY_DARK);
        int color = enabled ? (hover ? COL_GOLD : COL_TEXT) : BetaSettingsScreen.withAlpha(COL_DIM, 153);
        // The label is shortened to fit 6 px less than the button width, and centred vertically on
        // the assumption of an 8 px glyph height.
        String shown = trimToWidth(label, w - 6);
        g.drawCenteredString(this.font, shown, x + w / 2, y + (h - 8) / 2, color);
        if (enabled) {
            btnRects.add(new int[]{ x, y, w, h });
            btnIds.add(actionId);
        }
        if (hover) hotBtn = label;
    }

    /**
     * Uses the same steps as trim(): characters come off the end until the rest plus ".." fits,
     * and at least one character always stays. On a very small px the result can therefore still
     * be wider than px.
     */
    private String trimToWidth(String s, int px) {
        if (s == null) return "";
        if (font.width(s) <= px) return s;
        while (s.length() > 1 && font.width(s + "..") > px) s = s.substring(0, s.length() - 1);
        return s + "..";
    }

    /** Big HSV wheel — a 128×128 DynamicTexture rebuilt only when marked dirty, then blitted. */
    private void drawBigWheel(GuiGraphics g) {
        // Without a client instance there is no texture manager, so nothing is drawn.
        if (minecraft == null) return;
        // Any exception skips the rest of the wheel for this frame.
        try {
            // The texture is made once per screen instance. The id includes this instance's
            // identity hash, giving each screen its own texture path.
            if (wheelImg == null) {
                int side = 128;
                wheelImg = new NativeImage(side, side, true);
                wheelTex = new DynamicTexture(wheelImg);
                wheelId = ResourceLocation.fromNamespaceAndPath("fapindustry",
                        "beta_wheel_" + System.identityHashCode(this));
                minecraft.getTextureManager().register(wheelId, wheelTex);
                wheelDirty = true;
            }
            if (wheelDirty) {
                int side = 128;
                // Each pixel is mapped to a point on a disc of radius 62 centred at 63.5. The
                // angle gives the hue, the distance gives the saturation (capped at 1), and
                // wheelVal gives the brightness; pixels beyond 1.02 radii stay transparent.
                for (int y = 0; y < side; y++) for (int xx = 0; xx < side; xx++) {
                    float dx = (xx - (side - 1) / 2f) / 62f;
                    float dy = (y - (side - 1) / 2f) / 62f;
                    float r = (float) Math.sqrt(dx * dx + dy * dy);
                    if (r > 1.02f) { wheelImg.setPixelRGBA(xx, y, 0); continue; }
                    // Uses the same atan2 formula as pickWheel(), so a click lands on the hue
                    // drawn under it.
                    float hue = (float) ((Math.atan2(dy, dx) / (2 * Math.PI) + 1) % 1.0);
                    int rgb = hsvToRgb(hue, Math.min(1f, r), wheelVal);
                    // NativeImage takes ABGR, so red and blue trade places.
                    wheelImg.setPixelRGBA(xx, y, 0xFF000000 | ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF));
                }
                // upload() copies the edited image to the texture; until then, blits show the
                // previous wheel.
                wheelTex.upload();
                wheelDirty = false;
            }
            int d = wheelR * 2;
            // The 128 px image is drawn scaled to a square of 2 × wheelR pixels.
            g.blit(wheelId, wheelCx - wheelR, wheelCy - wheelR, 0f, 0f, d, d, d, d);
            // Double border around the wheel.
            g.renderOutline(wheelCx - wheelR - 1, wheelCy - wheelR - 1, d + 2, d + 2, COL_BRASS);
            g.renderOutline(wheelCx - wheelR - 2, wheelCy - wheelR - 2, d + 4, d + 4, COL_GOLD_DEEP);
            // Centre dot in the plate colour.
            int dr = Math.max(3, wheelR / 7);
            for (int y = -dr; y <= dr; y++) {
                int xx = (int) Math.sqrt(dr * dr - y * y);
                g.fill(wheelCx - xx, wheelCy + y, wheelCx + xx + 1, wheelCy + y + 1, COL_PLATE);
            }
            g.fill(wheelCx - 1, wheelCy - 1, wheelCx + 2, wheelCy + 2, COL_BRASS);
            // Pick cursor — white square with black outline.
            float ang = (float) (wheelHue * 2.0 * Math.PI);
            // The cursor position inverts pickWheel(). For example, hue 0.25 with saturation 1 on
            // a 60 px wheel lands 60 px straight below the centre, because screen y grows
            // downward.
            float rr = wheelSat * wheelR;
            int px = wheelCx + (int) (Math.cos(ang) * rr);
            int py = wheelCy + (int) (Math.sin(ang) * rr);
            g.fill(px - 2, py - 2, px + 3, py + 3, 0xFFFFFFFF);
            g.renderOutline(px - 2, py - 2, 5, 5, 0xFF000000);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The opaque ARGB form of the picked colour, used for the hex text.
     */
    private int currentWheelColor() {
        return 0xFF000000 | (hsvToRgb(wheelHue, wheelSat, wheelVal) & 0xFFFFFF);
    }

    /**
     * Saturation is the distance from the centre divided by wheelR, clamped to 0.03–1, so the pick
     * never sits exactly on the centre. Adding 1 before the modulo folds the atan2 angle into 0–1.
     */
    private void pickWheel(double mx, double my) {
        double ddx = mx - wheelCx, ddy = my - wheelCy;
        double r = Math.sqrt(ddx * ddx + ddy * ddy) / wheelR;
        wheelHue = (float) ((Math.atan2(ddy, ddx) / (2 * Math.PI) + 1) % 1.0);
        wheelSat = (float) Math.max(0.03D, Math.min(1.0D, r));
        wheelDirty = true;
    }

    /**
     * Maps the cursor across the slider to 0–1, and positions past either end are clamped. For
     * example, with valX 100 and valW 101, x 150 gives 0.5. The wheel is marked dirty because its
     * image depends on this value.
     */
    private void pickValue(double mx) {
        wheelVal = (float) Math.max(0D, Math.min(1D, (mx - valX) / Math.max(1, valW - 1)));
        wheelDirty = true;
    }

    /**
     * Formats the RGB as "#" plus six upper-case hex digits; hue 0, saturation 1 and value 1 give
     * #FF0000.
     */
    private String wheelHex() {
        return String.format("#%06X", hsvToRgb(wheelHue, wheelSat, wheelVal) & 0xFFFFFF);
    }

    /**
     * Releases the registered texture if there is one and clears all three fields, so a later
     * drawBigWheel() builds a fresh texture. A failure during release is ignored.
     */
    private void releaseWheel() {
        if (wheelId != null && minecraft != null) {
            try {
                minecraft.getTextureManager().release(wheelId);
            } catch (Throwable ignored) {
            }
        }
        wheelId = null;
        wheelTex = null;
        wheelImg = null;
    }

    /**
     * First wraps h into 0–1, negatives included, then picks one of six 60° sectors. f is the
     * position inside the sector, p is the lowest channel level, q the falling level and t the
     * rising level.
     */
    private static int hsvToRgb(float h, float s, float v) {
        h = (h % 1f + 1f) % 1f;
        // h is below 1 here, so i normally runs from 0 to 5; the i % 6 in the switch folds a
        // rounded-up 6 back into sector 0.
        int i = (int) (h * 6f);
        float f = h * 6f - i, p = v * (1f - s), q = v * (1f - f * s), t = v * (1f - (1f - f) * s);
        float r, g8, b;
        switch (i % 6) {
            case 0 -> {
                r = v;
                g8 = t;
                b = p;
            }
            case 1 -> {
                r = q;
                g8 = v;
                b = p;
            }
            case 2 -> {
                r = p;
                g8 = v;
                b = t;
            }
            case 3 -> {
                r = p;
                g8 = q;
                b = v;
            }
            case 4 -> {
                r = t;
                g8 = p;
                b = v;
            }
            default -> {
                r = v;
                g8 = p;
                b = q;
            }
        }
        // Worked through for h 0.0837, s 1 and v 1: sector 0 with f ≈ 0.502 gives red 1, green t ≈
        // 0.502 and blue 0. That is 255, 128, 0, so the constructor's 0xFF8000 comes back
        // unchanged.
        return (Math.round(Math.max(0, Math.min(1, r)) * 255) << 16)
                | (Math.round(Math.max(0, Math.min(1, g8)) * 255) << 8)
                | Math.round(Math.max(0, Math.min(1, b)) * 255);
    }

    // ===== Helpers =====

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: x and y are inside, x + w and y + h are not.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Characters come off the end until the rest plus ".." fits px pixels, and at least one
     * character always stays; null becomes the empty string.
     */
    private String trim(String s, int px) {
        if (s == null) return "";
        if (font.width(s) <= px) return s;
        while (s.length() > 1 && font.width(s + "..") > px) s = s.substring(0, s.length() - 1);
        return s + "..";
    }

    /**
     * Parses everything after the first character as hex, so "#RRGGBB" gives its RGB. Any failure,
     * null included, returns 0.
     */
    private static int hexOf(String hex) {
        try {
            return Integer.parseInt(hex.substring(1), 16);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Drops a namespace prefix, so "minecraft:stone" becomes "stone". An id without a colon, or
     * ending in one, is returned whole, and null shows as "?".
     */
    private static String shortItem(String id) {
        if (id == null) return "?";
        int c = id.indexOf(':');
        return (c < 0 || c >= id.length() - 1) ? id : id.substring(c + 1);
    }
}
