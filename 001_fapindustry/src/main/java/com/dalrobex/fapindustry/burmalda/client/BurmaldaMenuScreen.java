/*
 * Draws a brass terminal menu over the running game and turns clicks on a button grid, a page tab
 * row and page navigation into either a scrolling text page or a button URI action. A small state
 * machine drives it. render() ends the assembly and transition states by wall-clock time kept in
 * now, stateStart and openedAt. mouseClicked() starts new transitions through openPage() and
 * backToGrid(). The geometry computed in init() is shared by drawing and hit testing, so tileAt()
 * and tabAt() repeat the layout math of renderTiles() and renderNavRow(). Page text is wrapped
 * into wrappedLines once per page, config or window-size change, and item icons are resolved from
 * the registry through a per-screen cache.
 */
package com.dalrobex.fapindustry.burmalda.client;

import com.dalrobex.fapindustry.beta.BetaPayloads;
import com.dalrobex.fapindustry.beta.client.BetaTextInputScreen;
import com.dalrobex.fapindustry.burmalda.BurmaldaMenuConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Экран меню «Бурмаляндия».
 *
 * 5 состояний: ASSEMBLE (сборка сетки) → GRID (терминал) ↔ TO_PAGE/TO_GRID
 * (поворот рычага на 180°) → PAGE (свиток). Кнопки меню ведут на страницы
 * либо выполняют URI: cmd:, chat:, act: и input: (BetaTextInputScreen).
 *
 * Рисование — прямоугольники и шрифт vanilla. Иконки кнопок и страниц —
 * vanilla item-рендер; старые ключи картинок мапятся на предметы.
 *
 * Экран не ставит игру на паузу.
 */
public final class BurmaldaMenuScreen extends Screen {

    // --- палитра (ARGB) ---------------------------------------------------
    private static final int COL_BACKDROP = 0xC80A0B10;
    private static final int COL_BODY = 0xFF2B241B;
    private static final int COL_BODY_DARK = 0xFF1D1812;
    private static final int COL_PLATE = 0xFF3A3226;
    private static final int COL_PLATE_HI = 0xFF4C4232;
    private static final int COL_BRASS = 0xFF8A6D3B;
    private static final int COL_BRASS_BRIGHT = 0xFFD9A94E;
    private static final int COL_COPPER = 0xFF9C5B33;
    private static final int COL_GOLD = 0xFFFFD25E;
    private static final int COL_GOLD_DEEP = 0xFFE29B36;
    private static final int COL_STEEL = 0xFF7E8490;
    private static final int COL_SCREEN = 0xFF171207;
    private static final int COL_SCREEN_HI = 0xFF241C0C;
    private static final int COL_AMBER = 0xFFE8C46A;
    private static final int COL_AMBER_DIM = 0xFF8F7440;
    private static final int COL_TEXT = 0xFFE8E8EC;
    private static final int COL_DIM = 0xFF9A9AA6;
    private static final int COL_SCROLL_TEXT = 0xFF3B2A16;

    private static final ResourceLocation SCROLL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fapindustry", "textures/gui/burmalda/scroll.png");
    /**
     * Used whenever a page image is blank or names no registered item; it is also the cache key
     * for blank image specs.
     */
    private static final String DEFAULT_ICON = "minecraft:barrel";
    /**
     * Built once when the class loads; maps image keys such as "lore_map" to item ids. Keys not
     * found here are taken as item ids directly by pageIcon().
     */
    private static final Map<String, String> LEGACY_ICONS = buildLegacyIcons();
    /**
     * Maps a spec, after the legacy lookup, to its stack, so each distinct icon costs one registry
     * lookup per screen instance; a spec that failed is stored with the default item's stack and
     * is not looked up again.
     */
    private final Map<String, ItemStack> iconCache = new HashMap<>();

    // --- состояния --------------------------------------------------------
    private static final int ST_ASSEMBLE = 0;
    private static final int ST_GRID = 1;
    private static final int ST_TO_PAGE = 2;
    private static final int ST_PAGE = 3;
    private static final int ST_TO_GRID = 4;

    /**
     * All in milliseconds: the body assembles over ASSEMBLE_MS, each tile starts TILE_STAGGER_MS
     * after the previous one and grows over TILE_MS, and each grid/page swap lasts TRANSITION_MS.
     */
    private static final long ASSEMBLE_MS = 420;
    private static final long TRANSITION_MS = 280;
    private static final long TILE_STAGGER_MS = 40;
    private static final long TILE_MS = 240;

    // --- модель -----------------------------------------------------------
    private BurmaldaMenuConfig cfg;
    /**
     * Holds one of the ST_* values; timed states are ended only in render(), and new ones are
     * started by openPage(), backToGrid() and onMenuUpdate().
     */
    private int state = ST_ASSEMBLE;
    /**
     * Wall-clock time of the first init(); assembly progress and the tile stagger are measured
     * from it.
     */
    private long openedAt;
    private long stateStart;
    /**
     * Time of the current frame, set at the top of render(); click handlers use the last frame's
     * value as the start of a transition.
     */
    private long now;

    // геометрия устройства (обновляется в init)
    private int devX, devY, devW, devH;
    /**
     * Screen area inside the body; init() derives the content rows, tab row, lamp bar and grid
     * from it.
     */
    private int scrX, scrY, scrW, scrH;
    private int contentTop, contentBottom;
    private int gridX, gridY, gridW, gridH, cellPitch;
    private int centerX;
    private int tabY, barY;

    // заголовок
    private float titleScale = 2.2f;

    // страница
    private int pageIdx = -1;
    /**
     * Page text after wrapping to the scroll width; textScroll is the index of the first visible
     * line in it.
     */
    private List<String> wrappedLines = new ArrayList<>();
    private int textScroll;

    // --- навигация на странице: вкладки, стрелки, «в меню» ----------------
    private int navY, navH = 13;
    /**
     * Hit boxes of the page navigation: the previous arrow at the left edge, tabs after it, then
     * the next arrow and the back button at the right edge. navH and navArrowW are fixed, the rest
     * is set in init().
     */
    private int navPrevX, navNextX, navBackX, navBackW;
    private int navTabsX, navTabsW;
    private int navArrowW = 14;

    // анимации
    private double gearAngle1;
    /**
     * Gear angles in degrees advance by a fixed step per rendered frame, so their speed follows
     * the frame rate; the two gears turn opposite ways.
     */
    private double gearAngle2;
    private double crankAngle;        // текущий угол рычага, градусы
    /**
     * Endpoints of the current crank swing; each transition adds 180 degrees to wherever the crank
     * stands, so the angle only grows.
     */
    private double crankFrom, crankTo;
    /**
     * Tile under the cursor on the previous frame, kept so the hover click plays only when it
     * changes.
     */
    private int hoverTile = -1;

    /** Экран, в который возвращаемся при закрытии (может быть null). */
    private final Screen backTarget;

    // === конструкторы ======================================================

    public BurmaldaMenuScreen(BurmaldaMenuConfig config) {
        // Without a back target, closing falls back to the default Screen close.
        this(config, null);
    }

    public BurmaldaMenuScreen(BurmaldaMenuConfig cfg, Screen backTarget) {
        super(Component.literal("Бурмаляндия"));
        this.cfg = cfg;
        this.backTarget = backTarget;
    }

    /** Esc возвращает в backTarget, если он задан. */
    @Override
    public void onClose() {
        // With a back target, Esc reopens that screen; without one, or before the screen is
        // attached to a client, the default close runs.
        net.minecraft.client.Minecraft mc = this.minecraft;
        if (backTarget != null && mc != null) {
            mc.setScreen(backTarget);
        } else {
            super.onClose();
        }
    }

    /** Новый конфиг меню: открытая страница переносится заново, иначе — к сетке. */
    public void onMenuUpdate(BurmaldaMenuConfig cfg) {
        this.cfg = cfg;
        // The old index is kept if it still fits the new page list, even if a different page now
        // sits there, and rewrapPage() resets the scroll. An index out of range returns to the
        // grid, except during assembly, which finishes on its own timer.
        if (pageIdx >= 0 && pageIdx < this.cfg.pages.size()) {
            rewrapPage();
        } else {
            pageIdx = -1;
            state = (state == ST_ASSEMBLE) ? ST_ASSEMBLE : ST_GRID;
            stateStart = now;
        }
    }

    // === init / геометрия =================================================

    @Override
    protected void init() {
        // Windows under 330 px tall get a smaller title and top offset. At 854x480: scale 2.2, top
        // 54, devW = min(474, 846) = 474, devH = min(330, 422) = 330, devX = 190.
        titleScale = height >= 330 ? 2.2f : 1.5f;
        int titleLineH = (int) (9 * titleScale);
        int top = height >= 330 ? 54 : Math.max(34, 22 + titleLineH);

        devW = Math.min(474, width - 8);
        devH = Math.min(330, height - top - 4);
        devX = (width - devW) / 2;
        devY = top;
        centerX = width / 2;

        // экран внутри корпуса, под шапкой
        scrX = devX + 30;
        scrY = devY + 24;
        // Continuing at 854x480: scrX 220, scrY 78, scrW 414, scrH 330 - 80 = 250; the 56 px below
        // the screen hold the lamp bar.
        scrW = devW - 60;
        scrH = devH - 24 - 56;

        // ряды экрана: контент сверху → строка вкладок страниц; ниже — полоса лампочек
        tabY = scrY + scrH - 17;
        // Continuing the example: tabY = 311, content rows 82 to 308, lamp bar at 334.
        contentTop = scrY + 4;
        contentBottom = tabY - 3;
        barY = scrY + scrH + 6;

        // сетка кнопок
        cellPitch = Math.min((scrW - 8) / BurmaldaMenuConfig.GRID_COLS, (contentBottom - contentTop - 24) / BurmaldaMenuConfig.GRID_ROWS);
        // Pitch is the smaller of what fits the columns across and the rows down, with 24 px of
        // height kept for the hint, then held to 22..56 px; each cell gives up 4 px as the gap
        // between tiles.
        cellPitch = Math.max(22, Math.min(56, cellPitch));
        gridW = BurmaldaMenuConfig.GRID_COLS * cellPitch - 4;
        gridH = BurmaldaMenuConfig.GRID_ROWS * cellPitch - 4;
        gridX = scrX + (scrW - gridW) / 2;
        // The grid is centred across the screen but pinned 10 px below the content top.
        gridY = contentTop + 10;

        // навигация страниц (вкладки | стрелки | «назад»)
        navY = tabY + 2;
        // The back button is its label width plus 4 px each side; the next arrow sits left of it,
        // and the tabs fill the space between the two arrows.
        navBackW = font.width("< В МЕНЮ") + 8;
        navBackX = scrX + scrW - 2 - navBackW;
        navNextX = navBackX - navArrowW - 4;
        navPrevX = scrX + 2;
        navTabsX = navPrevX + navArrowW + 4;
        navTabsW = navNextX - 6 - navTabsX;
        // A resize changes the scroll width, so an open page is wrapped again.
        rewrapPage();

        // stateStart is zero only before the first init(), so later calls after a window resize
        // keep the running animation timing.
        if (stateStart == 0) {
            openedAt = System.currentTimeMillis();
            stateStart = openedAt;
        }
    }

    @Override
    protected void setInitialFocus() {
        // полей ввода нет — фокус не нужен
    }

    // === рендер ============================================================

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // без стандартного фона и размытия
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key is reported as unhandled and not passed on to the default key
        // handling.
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return false;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // === ввод ===============================================================

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button drives the menu; other buttons go straight to the default handling.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        int mx = (int) mouseX;
        int my = (int) mouseY;
        switch (state) {
            case ST_GRID -> {
                // Tiles are tested before tabs, and a tile's page id may be a URI, which
                // openPage() acts on instead of opening a page. Clicks matching neither fall to
                // the default handling at the end.
                int tile = tileAt(mx, my);
                if (tile >= 0) {
                    openPage(cfg.buttons.get(tile).page);
                    return true;
                }
                int tab = tabAt(mx, my);
                // backToGrid does not reset pageIdx, so in the grid every tab opens its page,
                // the last opened one included.
                if (tab >= 0) {
                    openPage(cfg.pages.get(tab).id); // страница прямо из ряда вкладок
                    return true;
                }
            }
            case ST_PAGE -> {
                int tab = tabAt(mx, my);
                // A click on the tab of the page already open is not handled here and drops
                // through to the arrow and back checks.
                if (tab >= 0 && tab != pageIdx) {
                    openPage(cfg.pages.get(tab).id);
                    return true;
                }
                // Arrow boxes reach one pixel above and below the tab row, matching where
                // renderNavRow() draws their highlight.
                if (pageIdx > 0 && in(mx, my, navPrevX, navY - 1, navArrowW, navH + 2)) {
                    openPage(cfg.pages.get(pageIdx - 1).id);
                    return true;
                }
                if (pageIdx < cfg.pages.size() - 1
                        && in(mx, my, navNextX, navY - 1, navArrowW, navH + 2)) {
                    openPage(cfg.pages.get(pageIdx + 1).id);
                    return true;
                }
                // The back box is widened by a pixel on each side to cover its drawn border.
                if (in(mx, my, navBackX - 1, navY - 1, navBackW + 2, navH + 2)) {
                    backToGrid();
                    return true;
                }
            }
            default -> { }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (state == ST_PAGE) {
            // One wheel notch moves one line whatever its size; scrolling up (positive scrollY)
            // lowers textScroll. The clamp keeps it in 0..lines minus visible lines, so 20 wrapped
            // lines with 7 visible allow 0..13.
            int step = (int) Math.signum(scrollY);
            int maxScroll = Math.max(0, wrappedLines.size() - visibleTextLines());
            textScroll = Math.max(0, Math.min(maxScroll, textScroll - step));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Открыть страницу по id или выполнить URI кнопки:
     *  cmd: — команда с клиента, chat: — чат с черновиком,
     *  act:id[:arg] — UiAction серверу, input: — BetaTextInputScreen. */
    private void openPage(String pageId) {
        // The prefixes are tested in this order and are case-sensitive; only an id matching none
        // of them reaches the page lookup below.
        if (pageId != null && pageId.startsWith("cmd:")) {
            String cmd = pageId.substring("cmd:".length());
            net.minecraft.client.Minecraft mc = this.minecraft;
            if (mc != null && mc.player != null && mc.player.connection != null) {
                try {
                    // The text after the prefix is passed on exactly as written.
                    mc.player.connection.sendCommand(cmd);
                } catch (Throwable ignored) {
                    // отправка не удалась — звук нажатия всё равно играет
                }
                // This click plays only when a player connection exists, whereas the act: branch
                // plays it whether or not a player is present.
                playHolder(SoundEvents.UI_BUTTON_CLICK, 0.8f, 0.85f);
            }
            return;
        }
        if (pageId != null && pageId.startsWith("chat:")) {
            String text = pageId.substring("chat:".length());
            net.minecraft.client.Minecraft mc = this.minecraft;
            // The chat screen replaces this one, with the text placed in the input box and not
            // sent.
            if (mc != null) {
                // чат с черновиком, без отправки
                mc.setScreen(new ChatScreen(text));
            }
            return;
        }
        if (pageId != null && pageId.startsWith("act:")) {
            // act:id[:arg] — id действия и необязательный аргумент
            String body = pageId.substring("act:".length());
            // Split at the first colon only: "act:heal:5" sends id "heal" with data "5",
            // "act:open:a:b" sends "open" with "a:b", and "act:open" sends "open" with empty data.
            int sep = body.indexOf(':');
            String id = sep < 0 ? body : body.substring(0, sep);
            String data = sep < 0 ? "" : body.substring(sep + 1);
            try {
                PacketDistributor.sendToServer(new BetaPayloads.UiAction(id, data));
            } catch (Throwable ignored) {
                // отправка не удалась — звук нажатия всё равно играет
            }
            playHolder(SoundEvents.UI_BUTTON_CLICK, 0.8f, 0.85f);
            return;
        }
        if (pageId != null && pageId.startsWith("input:")) {
            String key = pageId.substring("input:".length());
            net.minecraft.client.Minecraft mc = this.minecraft;
            if (mc != null) {
                // The input screen replaces this one; its key is everything after the prefix.
                mc.setScreen(new BetaTextInputScreen(key));
            }
            return;
        }
        // неизвестный id страницы — ничего не открываем
        int target = -1;
        // The lookup ignores case and takes the first match; a null id matches nothing, so the
        // method returns with no state changed.
        for (int i = 0; i < cfg.pages.size(); i++) {
            if (cfg.pages.get(i).id.equalsIgnoreCase(pageId)) {
                target = i;
                break;
            }
        }
        if (target < 0) {
            return;
        }
        // pageIdx must be set before rewrapPage(), which reads it. Over TRANSITION_MS the grid
        // then fades out, the page fades in and the crank turns half a revolution.
        pageIdx = target;
        textScroll = 0;
        rewrapPage();
        state = ST_TO_PAGE;
        stateStart = now;
        crankFrom = crankAngle;
        crankTo = crankAngle + 180.0;
        playEvent(SoundEvents.BOOK_PAGE_TURN, 1.0f, 0.9f);
    }

    private void backToGrid() {
        // pageIdx stays set, so the page keeps drawing while it fades out and the tab row stays
        // centred on it.
        state = ST_TO_GRID;
        stateStart = now;
        crankFrom = crankAngle;
        crankTo = crankAngle + 180.0;
        playHolder(SoundEvents.UI_BUTTON_CLICK, 0.7f, 0.6f);
    }

    private void rewrapPage() {
        wrappedLines = new ArrayList<>();
        // No selected page leaves an empty list, so renderPage() and mouseScrolled() see zero
        // lines.
        if (pageIdx < 0 || pageIdx >= cfg.pages.size()) {
            return;
        }
        BurmaldaMenuConfig.MenuPage page = cfg.pages.get(pageIdx);
        // Leaves 14 px of padding on each side of the text inside the scroll.
        int innerW = scrollW() - 28;
        for (String line : page.text) {
            // Each configured line wraps on its own, so text never joins the next line; a null
            // line becomes one empty line.
            wrappedLines.addAll(wrapLegacy(line == null ? "" : line, innerW));
        }
        textScroll = 0;
    }

    private int scrollW() {
        // The scroll is 36 px narrower than the screen and at most 356 px; with scrW 414 it is
        // 356.
        return Math.min(scrW - 36, 356);
    }

    private int scrollH() {
        // With the example content rows 82 to 308 this gives 212.
        return contentBottom - contentTop - 14;
    }

    private int visibleTextLines() {
        // Uses the same 44..84 px icon size as renderPage(). The 44 px are the 36 px from the
        // scroll top to the first text line plus an 8 px bottom margin, and lines are 11 px tall.
        // For a 212 px scroll the icon is 84 px and (212 - 84 - 44) / 11 = 7 lines; at least one
        // line is always reported.
        int iconSize = Math.max(44, Math.min(84, scrollH() - 96));
        return Math.max(1, (scrollH() - iconSize - 44) / 11);
    }

    // =======================================================================
    // РЕНДЕР
    // =======================================================================

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Read once per frame, so every animation drawn in the frame uses the same time.
        now = System.currentTimeMillis();

        // тайм-ауты состояний
        if (state == ST_ASSEMBLE) {
            // Assembly ends after the body slide, one stagger step per button (at least one) and
            // 100 ms more. With 5 buttons that is 420 + 200 + 100 = 720 ms after opening; with
            // none it is 560 ms.
            if (now - openedAt > ASSEMBLE_MS + TILE_STAGGER_MS * Math.max(1, cfg.buttons.size()) + 100) {
                state = ST_GRID;
                stateStart = now;
            }
        } else if (state == ST_TO_PAGE && transitionT() >= 1f) {
            // A finished transition changes state on the next frame and restarts stateStart for
            // the new state.
            state = ST_PAGE;
            stateStart = now;
        } else if (state == ST_TO_GRID && transitionT() >= 1f) {
            state = ST_GRID;
            stateStart = now;
        }

        // анимации устройства
        gearAngle1 += 0.9;
        // The second gear turns the other way and slightly faster than the first.
        gearAngle2 -= 1.0;

        graphics.fill(0, 0, width, height, COL_BACKDROP);
        renderVignette(graphics);

        // прогресс сборки корпуса
        float openP = state == ST_ASSEMBLE ? Math.min(1f, (now - openedAt) / (float) ASSEMBLE_MS) : 1f;
        // openP goes from 0 to 1 over ASSEMBLE_MS during assembly and stays at 1 afterwards;
        // during assembly it is also the fade passed to renderTiles().
        renderTitle(graphics);

        // корпус устройства: половинки съезжаются к центру
        renderDevice(graphics, mouseX, mouseY, openP);

        // During a transition the grid and page get opposite fades, one going from 1 to 0 while
        // the other goes from 0 to 1, and the crank follows the eased progress of the same t.
        switch (state) {
            case ST_ASSEMBLE, ST_GRID -> renderTiles(graphics, mouseX, mouseY, openP);
            case ST_TO_PAGE -> {
                float t = transitionT();
                crankAngle = crankFrom + (crankTo - crankFrom) * easeOutCubic(t);
                renderTiles(graphics, mouseX, mouseY, 1f - t);
                renderPage(graphics, mouseX, mouseY, t);
            }
            case ST_PAGE -> renderPage(graphics, mouseX, mouseY, 1f);
            case ST_TO_GRID -> {
                float t = transitionT();
                crankAngle = crankFrom + (crankTo - crankFrom) * easeOutCubic(t);
                renderTiles(graphics, mouseX, mouseY, t);
                renderPage(graphics, mouseX, mouseY, 1f - t);
            }
            default -> { }
        }

        // The default rendering runs last, so anything it draws lands over the device.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private float transitionT() {
        // Gives transition progress clamped to 0..1; 140 ms into a transition gives 0.5.
        return Math.max(0f, Math.min(1f, (now - stateStart) / (float) TRANSITION_MS));
    }

    private static float easeOutCubic(float t) {
        // Starts fast and ends slowly: t = 0.5 maps to 1 - 0.125 = 0.875.
        float p = 1f - t;
        return 1f - p * p * p;
    }

    private static float easeOutBack(float t) {
        // Returns 0 at t = 0 and 1 at t = 1, but rises above 1 for t beyond about 0.37, so a tile
        // overshoots upward before settling; at t = 0.5 it returns about 1.09.
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        return 1f + c3 * (float) Math.pow(t - 1, 3) + c1 * (t - 1) * (t - 1);
    }

    /** Тёмная виньетка по краям экрана. */
    private void renderVignette(GuiGraphics g) {
        // Bands are a twenty-sixth of the smaller side, at least 10 px, with ten per edge going
        // inward and alpha rising from 30 to 93. Where bands from two edges overlap, their colours
        // stack darker.
        int border = Math.max(10, Math.min(width, height) / 26);
        for (int i = 0; i < 10; i++) {
            int a = 30 + i * 7;
            int c = withAlpha(0x000000, a);
            int step = i * border;
            g.fill(0, step, width, step + border, c);
            g.fill(0, height - step - border, width, height - step, c);
            g.fill(step, 0, step + border, height, c);
            g.fill(width - step - border, 0, width - step, height, c);
        }
    }

    // --- заголовок ---------------------------------------------------------

    private void renderTitle(GuiGraphics g) {
        // A missing or blank config title falls back to the built-in name.
        String text = cfg.title == null || cfg.title.isBlank() ? "БУРМАЛЯНДИЯ" : cfg.title;
        float s = titleScale;
        int textW = font.width(text);
        int fillW = (int) (textW * s);
        int baseY = height >= 330 ? 16 : 10;
        int x = (int) (centerX - textW * s / 2f);
        int wob = (int) (Math.sin(now / 700.0) * 2); // покачивание по вертикали ±2px

        // тёмный контур
        g.pose().pushPose();
        // After the translate and scale, string coordinates are in unscaled font pixels; the four
        // one-pixel offset copies form the outline under the fill.
        g.pose().translate(x, baseY + wob, 0);
        g.pose().scale(s, s, 1f);
        int stroke = 0xFF241505;
        g.drawString(font, text, -1, 0, stroke);
        g.drawString(font, text, 1, 0, stroke);
        g.drawString(font, text, 0, -1, stroke);
        g.drawString(font, text, 0, 1, stroke);

        // двухцветная заливка: верх золотой, низ тёмно-золотой
        g.enableScissor(x - 2, baseY + wob - 2, x + fillW + 2, baseY + wob + (int) (4 * s));
        // The first scissor lets the top 4*s screen pixels of the text through in gold, and the
        // second lets the rest through in deep gold; both span the scaled width plus 2 px.
        g.drawString(font, text, 0, 0, COL_GOLD);
        g.disableScissor();
        g.enableScissor(x - 2, baseY + wob + (int) (4 * s), x + fillW + 2,
                baseY + wob + (int) (font.lineHeight * s) + 2);
        g.drawString(font, text, 0, 0, COL_GOLD_DEEP);
        g.disableScissor();
        g.pose().popPose();

        // градиентные линии слева/справа с ромбами
        int lineY = baseY + wob + (int) (font.lineHeight * s / 2f);
        // The lines run from 20 px off the window edge to 12 px short of the title, and each is
        // drawn only when longer than 8 px.
        int margin = 20;
        int gap = 12;
        int leftW = Math.max(0, x - gap - margin);
        int rightW = Math.max(0, width - margin - (x + fillW + gap));
        if (leftW > 8) {
            drawGradientLine(g, margin, lineY, leftW, false);
            drawDiamond(g, margin + leftW + 3, lineY, COL_GOLD);
        }
        if (rightW > 8) {
            drawGradientLine(g, x + fillW + gap, lineY, rightW, true);
            drawDiamond(g, x + fillW + gap - 4, lineY, COL_GOLD);
        }

        // подзаголовок
        String sub = "шестерни тумана · терминал сборщика";
        g.drawCenteredString(font, sub, centerX, baseY + wob + (int) (font.lineHeight * s) + 5, COL_BRASS_BRIGHT);
    }

    private void drawGradientLine(GuiGraphics g, int x, int y, int w, boolean fadeRight) {
        int segs = 4;
        // Draws 4 px segments; t runs from 0 to 1 along the line, with the divisor kept at least 1
        // for short lines. Alpha goes from 40 to 230 on the bright row, and the shadow row below
        // uses half of that.
        for (int i = 0; i * segs < w; i++) {
            float t = i * segs / (float) Math.max(1, w - segs);
            float a = fadeRight ? t : 1f - t;
            int alpha = (int) (40 + 190 * a);
            g.fill(x + i * segs, y, Math.min(x + (i + 1) * segs, x + w), y + 1,
                    withAlpha(0xD9A94E, alpha));
            g.fill(x + i * segs, y + 1, Math.min(x + (i + 1) * segs, x + w), y + 2,
                    withAlpha(0x8A6D3B, alpha / 2));
        }
    }

    private void drawDiamond(GuiGraphics g, int cx, int cy, int color) {
        // Column pairs grow shorter from 7 px at r = 0 to 1 px at r = 3, giving a shape 6 px wide
        // (cx - 3 to cx + 2) and 7 px tall with two full-height centre columns.
        for (int r = 0; r <= 3; r++) {
            g.fill(cx - r, cy - (3 - r), cx - r + 1, cy - (3 - r) + 2 * (3 - r) + 1, color);
            g.fill(cx + r - 1, cy - (3 - r), cx + r, cy - (3 - r) + 2 * (3 - r) + 1, color);
        }
    }

    // --- устройство --------------------------------------------------------

    private void renderDevice(GuiGraphics g, int mouseX, int mouseY, float openP) {
        int x = devX, y = devY, w = devW, h = devH;
        // slide is 90 px at the start of assembly and 0 once openP reaches 1.
        float e = easeOutCubic(openP);
        int slide = (int) ((1f - e) * 90f);

        // корпус рисуется двумя половинами, которые при сборке съезжаются
        int chamfer = 10;
        int color = COL_BODY;
        int leftX = x - slide;
        // rightX + w equals x + w + slide. Each half's outer edge therefore starts 90 px outside
        // the body and moves in while the inner edges stay on the centre line. The left half is
        // chamfered only on its left and the right half only on its right.
        int rightX = x + w + slide - w;
        fillChamfer(g, leftX, y, x + w / 2, y + h, chamfer, 1, color);   // левая половина
        fillChamfer(g, x + w / 2, y, rightX + w, y + h, chamfer, 2, color); // правая

        // контур корпуса и шапка
        frameChamfer(g, x, y, w, h, chamfer, COL_BODY_DARK);
        fillChamfer(g, x + 4, y + 4, x + w - 4, y + 20, 6, 0, COL_PLATE);

        // заклёпки шапки
        rivet(g, x + 14, y + 12);
        rivet(g, x + w - 14, y + 12);
        rivet(g, x + w / 2, y + 12);

        // надпись на шапке
        g.drawString(font, "FAP-INDUSTRY  MK-II", x + 26, y + 9, COL_BRASS_BRIGHT);
        // манометр
        drawGauge(g, x + w - 26, y + 12, 9);
        // антенна
        int antennaX = x + 12, antennaY = y - 16, antennaH = 22;
        g.fill(antennaX, antennaY, antennaX + 2, antennaY + antennaH, COL_STEEL);
        g.fill(antennaX - 2, antennaY - 2, antennaX + 4, antennaY + 1, COL_BRASS_BRIGHT);
        g.fill(antennaX - 1, antennaY + 14, antennaX + 3, antennaY + 17, COL_BRASS);

        // экран: вставка, латунная рамка, фон
        fillInset(g, scrX - 4, scrY - 4, scrW + 8, scrH + 8, COL_BODY_DARK, COL_PLATE_HI);
        g.fill(scrX - 6, scrY - 6, scrX + scrW + 6, scrY - 4, COL_BRASS);
        g.fill(scrX - 6, scrY + scrH + 4, scrX + scrW + 6, scrY + scrH + 6, COL_BRASS);
        g.fill(scrX - 6, scrY - 4, scrX - 4, scrY + scrH + 4, COL_BRASS);
        g.fill(scrX + scrW + 4, scrY - 4, scrX + scrW + 6, scrY + scrH + 4, COL_BRASS);
        int screenA = (int) (255 * e);
        g.fill(scrX, scrY, scrX + scrW, scrY + scrH, COL_SCREEN);
        // During assembly the screen flickers amber; sin(now / 40) repeats about every 250 ms, and
        // the strength is scaled by the slide progress e.
        if (state == ST_ASSEMBLE) {
            double phase = now / 40.0;
            double sp = 0.5 + 0.5 * Math.sin(phase);
            g.fill(scrX, scrY, scrX + scrW, scrY + scrH, withAlpha(COL_AMBER, (int) (60 * sp * e)));
        }

        // полоса лампочек
        fillChamfer(g, x + 4, barY, x + w - 4, y + h - 4, 6, 0, COL_PLATE);
        String label = "БУРМАЛЯНДИЯ · ТЕРМИНАЛ";
        g.drawCenteredString(font, label, x + w / 2, barY + 22, COL_BRASS_BRIGHT);

        // шестерни
        drawGearWindow(g, x + 34, barY + 18, 16, gearAngle1, 10);
        drawGearWindow(g, x + 66, barY + 18, 12, gearAngle2, 8);

        // лампочки: мигают по циклу из 3 фаз
        int[] leds = {0xD9453B, 0xE8C46A, 0x6FE07A};
        for (int i = 0; i < 3; i++) {
            int lx = x + w - 44 + i * 12;
            // The phase steps every 620 ms and is shifted by the LED index, so (k + i) % 3 is zero
            // for exactly one of the three LEDs; one LED is always dark, and which one changes
            // each step.
            int cyc = (int) ((now / 620 + i) % 3);
            boolean lit = cyc != 0;
            g.fill(lx - 3, barY + 18 - 3, lx + 3, barY + 18 + 3,
                    lit ? withAlpha(leds[i], 235) : 0xFF2A2620);
            if (lit) {
                // A faint 10x10 square around each lit LED acts as its glow.
                g.fill(lx - 5, barY + 18 - 5, lx + 5, barY + 18 + 5, withAlpha(leds[i] & 0xffffff, 45));
            }
        }
        // вращающийся рычаг
        drawCrank(g, x + w - 20, barY + 34);
        // рычаг сбоку корпуса
        int hx = x, hy = y + h - 72;
        g.fill(hx - 10, hy, hx + 4, hy + 6, COL_COPPER);
        g.fill(hx - 8, hy + 1, hx + 4, hy + 5, 0xFFB6764A);
        g.fill(hx - 10, hy + 12, hx + 4, hy + 18, COL_BRASS);
        g.fill(hx - 2, hy - 4, hx + 2, hy + 22, 0xFF5A4526);

        // ножки
        g.fill(x + 18, y + h, x + 34, y + h + 4, COL_BODY_DARK);
        g.fill(x + w - 34, y + h, x + w - 18, y + h + 4, COL_BODY_DARK);
    }

    /** Заливка со скошенными углами. split: 0 — скос с обеих сторон,
     *  1 — только слева, 2 — только справа. */
    private void fillChamfer(GuiGraphics g, int x, int y, int xEnd, int yEnd, int c, int split, int color) {
        // Fills one row at a time. Each row is inset by half of c minus its distance to the nearer
        // top or bottom edge: with c = 10 the first and last rows are inset 5 px, and rows 10 or
        // more from an edge are full width.
        for (int py = y; py < yEnd; py++) {
            // расстояние до ближайшей верхней/нижней грани, не больше c
            int d = Math.min(c, Math.min(py - y, yEnd - 1 - py));
            int left = x, right = xEnd;
            // split 0 insets both sides, 1 only the left and 2 only the right; any other value
            // fills a plain rectangle.
            if (split == 1 || split == 0) {
                int notch = c - d; // отступ скоса: наибольший у грани, 0 в середине
                left = Math.max(x, x + notch / 2);
            }
            if (split == 2 || split == 0) {
                int notch = c - d;
                right = Math.min(xEnd, xEnd - notch / 2);
            }
            if (right > left) {
                g.fill(left, py, right, py + 1, color);
            }
        }
    }

    /** Контур прямоугольника со скошенными углами. */
    private void frameChamfer(GuiGraphics g, int x, int y, int w, int h, int c, int color) {
        // The straight edges stop c/2 short of each corner; the loop below joins them with a
        // one-pixel diagonal, and each pixel is hit twice because i / 2 repeats.
        g.fill(x + c / 2, y, x + w - c / 2, y + 1, color);            // верх
        g.fill(x + c / 2, y + h - 1, x + w - c / 2, y + h, color);    // низ
        g.fill(x, y + c / 2, x + 1, y + h - c / 2, color);            // левая
        g.fill(x + w - 1, y + c / 2, x + w, y + h - c / 2, color);    // правая
        for (int i = 0; i < c; i++) {
            g.fill(x + i / 2, y + c / 2 - i / 2 - 1, x + i / 2 + 1, y + c / 2 - i / 2, color);           // верхний левый скос
            g.fill(x + w - i / 2 - 1, y + c / 2 - i / 2 - 1, x + w - i / 2, y + c / 2 - i / 2, color);   // верхний правый скос
            g.fill(x + i / 2, y + h - c / 2 + i / 2, x + i / 2 + 1, y + h - c / 2 + i / 2 + 1, color);   // нижний левый скос
            g.fill(x + w - i / 2 - 1, y + h - c / 2 + i / 2, x + w - i / 2, y + h - c / 2 + i / 2 + 1, color); // нижний правый скос
        }
    }

    private void rivet(GuiGraphics g, int cx, int cy) {
        // A mid-tone base with a light upper-left and a dark lower-right corner gives the rivet a
        // raised look.
        g.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF5A4E3C);
        g.fill(cx - 2, cy - 2, cx + 1, cy + 1, 0xFFB49A6A);
        g.fill(cx, cy, cx + 2, cy + 2, 0xFF332B1E);
    }

    /** Вогнутая вставка: фон, верхняя линия и правый/нижний край. */
    private void fillInset(GuiGraphics g, int x, int y, int w, int h, int fill, int edge) {
        g.fill(x, y, x + w, y + h, fill);
        // The top line repeats the fill colour at full alpha, while the bottom and right lines use
        // the edge colour.
        g.fill(x, y, x + w, y + 1, 0xFF000000 | (fill & 0xffffff));
        g.fill(x, y + h - 1, x + w, y + h, edge);
        g.fill(x + w - 1, y, x + w, y + h, edge);
    }

    /** Манометр: корпус, циферблат, риски и качающаяся стрелка. */
    private void drawGauge(GuiGraphics g, int cx, int cy, int r) {
        for (int dy = -r; dy <= r; dy++) {
            // Each row of the filled circle spans a half-width of sqrt(r² - dy²), truncated; the
            // second loop cuts a dial 2 px smaller in the dark face colour.
            int dx = (int) Math.sqrt(r * r - dy * dy);
            g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, 0xFFE9DCC0);
        }
        for (int dy = -r + 2; dy <= r - 2; dy++) {
            int dx = (int) Math.sqrt((r - 2) * (r - 2) - dy * dy);
            g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, 0xFF2A241A);
        }
        // риски: 8 штук по дуге
        for (int i = 0; i < 8; i++) {
            // Eight ticks spread over 270 degrees, from 0.75π to 2.25π. With screen y pointing
            // down, they run from lower left over the top to lower right.
            double a = Math.PI * (0.75 + 1.5 * i / 7.0);
            int r1 = r - 2;
            int r0 = r - 4;
            g.fill(cx + (int) Math.round(Math.cos(a) * r1), cy + (int) Math.round(Math.sin(a) * r1),
                    cx + (int) Math.round(Math.cos(a) * r0) + 1, cy + (int) Math.round(Math.sin(a) * r0) + 1, 0xFF6B5B3E);
        }
        // стрелка качается
        double needle = -Math.PI / 2 + Math.sin(now / 420.0) * 0.5 + 0.35;
        // The needle swings 0.5 rad either side of a point 0.35 rad right of straight up,
        // repeating about every 2.6 s, and is drawn pixel by pixel out to r - 4.
        for (int i = 0; i < r - 3; i++) {
            int nx = cx + (int) Math.round(Math.cos(needle) * i);
            int ny = cy + (int) Math.round(Math.sin(needle) * i);
            g.fill(nx, ny, nx + 1, ny + 1, 0xFFD9453B);
        }
        g.fill(cx - 1, cy - 1, cx + 1, cy + 1, COL_PLATE);
    }

    /** Окошко с шестернёй в латунном кольце. */
    private void drawGearWindow(GuiGraphics g, int cx, int cy, int r, double angle, int teeth) {
        // тёмный фон окошка
        for (int dy = -r - 3; dy <= r + 3; dy++) {
            // A dark disc of radius r + 3 forms the window behind the gear.
            int dx = (int) Math.sqrt((r + 3) * (r + 3) - dy * dy);
            g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, 0xFF121008);
        }
        // латунное кольцо
        for (int dy = -r - 4; dy <= r + 4; dy++) {
            // The ring lies between radius r + 1 and r + 4. On rows past the inner circle, the
            // square root of a negative number is NaN, which casts to 0, so the whole row is
            // filled.
            int ox = (int) Math.sqrt((r + 4) * (r + 4) - dy * dy);
            int ix = (int) Math.sqrt((r + 1) * (r + 1) - dy * dy);
            if (ox > ix) {
                g.fill(cx - ox, cy + dy, cx - ix, cy + dy + 1, COL_BRASS);
                g.fill(cx + ix, cy + dy, cx + ox + 1, cy + dy + 1, COL_BRASS);
            }
        }
        // зубчатая шестерня
        drawSmallGear(g, cx, cy, r - 2, angle, teeth, COL_STEEL, 0xFF4A4F59);
    }

    /** Шестерня со втулкой. */
    private void drawSmallGear(GuiGraphics g, int cx, int cy, int r, double angle, int teeth,
                               int ring, int hub) {
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees((float) angle));
        // Teeth are about 42% of r wide and 30% of r deep, each at least 3 px. Each tooth is a
        // rectangle above the centre, rotated by i/teeth of a turn on top of the gear angle.
        float t = Math.max(3, r * 0.42f);
        float d = Math.max(3, r * 0.30f);
        for (int i = 0; i < teeth; i++) {
            g.pose().pushPose();
            g.pose().mulPose(Axis.ZP.rotationDegrees(i * 360f / teeth));
            g.fill((int) (-t / 2), -r - (int) d + 1, (int) (t / 2) + 1, -r + 2, ring);
            g.pose().popPose();
        }
        g.pose().popPose();
        // тело и втулка
        for (int dy = -r; dy <= r; dy++) {
            // The body is drawn after the rotation is popped, as an unrotated disc of radius r
            // covering the inner ends of the teeth, which reach 2 px inside it.
            int dx = (int) Math.sqrt(r * r - dy * dy);
            g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, ring);
        }
        // The hub is a third of r, at least 2 px, and ends in a 2x2 dark axle.
        int hr = Math.max(2, r / 3);
        for (int dy = -hr; dy <= hr; dy++) {
            int dx = (int) Math.sqrt(hr * hr - dy * dy);
            g.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, hub);
        }
        g.fill(cx - 1, cy - 1, cx + 1, cy + 1, 0xFF14161E);
    }

    /** Рычаг, повёрнутый на crankAngle. */
    private void drawCrank(GuiGraphics g, int cx, int cy) {
        g.fill(cx - 4, cy - 4, cx + 4, cy + 4, COL_BRASS);
        g.fill(cx - 3, cy - 3, cx + 3, cy + 3, 0xFF5A4526);
        // crankAngle is in degrees: 0 points right, and with screen y pointing down, growing
        // angles turn clockwise, so each transition swings the arm half a turn clockwise.
        double a = Math.toRadians(crankAngle);
        int len = 13;
        for (int i = 0; i < len; i++) {
            int px = cx + (int) Math.round(Math.cos(a) * i);
            int py = cy + (int) Math.round(Math.sin(a) * i);
            g.fill(px, py, px + 2, py + 2, COL_BRASS_BRIGHT);
        }
        // The knob sits at the arm's end, 13 px from the pivot, shaded light on its upper left.
        int ex = cx + (int) Math.round(Math.cos(a) * len);
        int ey = cy + (int) Math.round(Math.sin(a) * len);
        g.fill(ex - 3, ey - 3, ex + 3, ey + 3, 0xFF6B4A2A);
        g.fill(ex - 3, ey - 3, ex + 1, ey + 1, COL_BRASS_BRIGHT);
    }

    // --- плитки кнопок меню + вкладки страниц ------------------------------

    private void renderTiles(GuiGraphics g, int mouseX, int mouseY, float alpha) {
        // Skips drawing when nearly transparent; this also covers the first moments of assembly,
        // while openP is still near 0.
        if (alpha <= 0.02f) {
            return;
        }
        int a = (int) (255 * alpha);
        int hoverNow = -1;

        for (int i = 0; i < cfg.buttons.size(); i++) {
            BurmaldaMenuConfig.MenuButtonDef btn = cfg.buttons.get(i);
            // кнопка без страницы и без URI не рисуется
            BurmaldaMenuConfig.MenuPage tilePage = cfg.pageById(btn.page);
            if (tilePage == null) {
                tilePage = syntheticPage(btn);
            }
            if (tilePage == null) {
                continue;
            }
            // Tile i appears ASSEMBLE_MS + 40·i ms after opening and grows over 240 ms: tile 2
            // appears at 500 ms and is complete at 740 ms. Outside assembly every tile is drawn at
            // full progress.
            long delay = i * TILE_STAGGER_MS;
            float tp;
            if (state == ST_ASSEMBLE) {
                long elapsed = now - openedAt - ASSEMBLE_MS - delay;
                if (elapsed < 0) {
                    continue;
                }
                tp = Math.max(0f, Math.min(1f, elapsed / (float) TILE_MS));
            } else {
                tp = 1f;
            }
            if (tp <= 0) {
                continue;
            }

            // A button covers w columns and h rows of cells minus the 4 px gap, so a 2x1 button at
            // pitch 40 is 76x36 px.
            int w = btn.w * cellPitch - 4;
            int h = btn.h * cellPitch - 4;
            int x = gridX + btn.col * cellPitch;
            int y = gridY + btn.row * cellPitch;
            // Hover counts only when the tiles are almost fully visible, so a fading grid neither
            // highlights nor plays the hover sound.
            boolean hover = alpha > 0.9f && in(mouseX, mouseY, x, y, w, h);
            if (hover) {
                hoverNow = i;
            }
            // появление: подъём снизу с отскоком
            float rise = (1f - easeOutBack(tp));
            // rise is 1 when a tile first appears (10 px low) and briefly negative while
            // easeOutBack overshoots, lifting the tile above its cell; a hovered tile sits 2 px
            // higher.
            int lift = (int) (rise * 10) - (hover ? 2 : 0);
            int tx = x + (int) ((1f - alpha) * 24); // сдвиг вбок при переходе к странице
            int ty = y + lift;

            // A tile reaches full opacity at 1/1.4 of its grow time, before its bounce settles.
            int ta = (int) (a * Math.min(1f, tp * 1.4f));
            // рамка / тело
            int frame = hover ? COL_GOLD : COL_BRASS;
            g.fill(tx - 1, ty - 1, tx + w + 1, ty + h + 1, withAlpha(frame & 0xffffff, ta));
            g.fill(tx, ty, tx + w, ty + h, withAlpha(0x1B1409, ta));
            // Tiles two or more rows tall get an 18..28 px caption band, shorter tiles a 9..14 px
            // band; the icon area is whatever height remains.
            int headH = btn.h >= 2 ? Math.max(18, Math.min(28, h / 3)) : Math.max(9, Math.min(14, h / 3));
            int bodyH = h - headH;

            // иконка по центру; без иконки — ромб и первая буква заголовка
            ItemStack icon = pageIcon(tilePage);
            if (!icon.isEmpty()) {
                // Items are 16 px, so bodyH / 17 and bodyH / 15 leave a small margin; the scale is
                // capped at 3.2 on tall tiles and 2.0 on short ones.
                float iconScale = btn.h >= 2 ? Math.min(3.2f, bodyH / 17f) : Math.min(2.0f, bodyH / 15f);
                drawIconCentered(g, icon, tx + w / 2, ty + bodyH / 2, iconScale);
            } else {
                g.fill(tx, ty, tx + w, ty + bodyH, withAlpha(0x241C0C, ta));
                drawDiamond(g, tx + w / 2, ty + bodyH / 2, withAlpha(0xD9A94E, ta));
                String ch = tilePage.title.isEmpty() ? "?" : tilePage.title.substring(0, 1).toUpperCase();
                g.pose().pushPose();
                // Shifting left by the unscaled width centres the letter once it is scaled by 2,
                // and 9 is half of the doubled 9 px font height.
                g.pose().translate(tx + w / 2 - font.width(ch), ty + bodyH / 2 - 9, 0);
                g.pose().scale(2f, 2f, 1f);
                g.drawString(font, ch, 0, 0, withAlpha(0xE8C46A, ta));
                g.pose().popPose();
            }

            // затемнение над подписью + подпись
            for (int py = 0; py < 8; py++) {
                // Eight rows just above the caption band, with alpha rising from 30 to 226, darken
                // the bottom of the icon area.
                g.fill(tx, ty + bodyH - 8 + py, tx + w, ty + bodyH - 7 + py,
                        withAlpha(0x0B0904, 30 + py * 28));
            }
            String capText = trimToWidth(tilePage.title, w - 8);
            // On tall tiles the title moves up 5 px to make room for the subtitle 10 px below it.
            int capY = ty + bodyH + (headH - 8) / 2 - (btn.h >= 2 ? 5 : 0);
            g.drawCenteredString(font, capText, tx + w / 2, capY, withAlpha(0xE8C46A, ta));
            if (btn.h >= 2 && !tilePage.subtitle.isBlank()) {
                g.drawCenteredString(font, trimToWidth(tilePage.subtitle, w - 8), tx + w / 2, capY + 10,
                        withAlpha(0x8F7440, ta));
            }

            if (hover) {
                // The hover glow pulses between alpha 16 and 30, repeating about every 1.26 s.
                g.fill(tx, ty, tx + w, ty + h,
                        withAlpha(COL_GOLD & 0xffffff, 16 + (int) (14 * (0.5 + 0.5 * Math.sin(now / 200.0)))));
                frameRect(g, tx + 1, ty + 1, w - 2, h - 2, withAlpha(COL_GOLD & 0xffffff, 140));
            }
        }

        // щелчок при наведении на новую плитку
        if (hoverNow != hoverTile) {
            hoverTile = hoverNow;
            if (hoverNow >= 0 && state == ST_GRID) {
                playHolder(SoundEvents.UI_BUTTON_CLICK, 1.5f, 0.15f);
            }
        }

        // подсказка под сеткой
        String hint = cfg.buttons.isEmpty()
                ? "страницы не расставлены: /burmalda settings"
                : "нажми на вкладку — откроется страница";
        // The hint sits in the same spot above the tab row where pages show their counter.
        if (state == ST_GRID || state == ST_ASSEMBLE) {
            g.drawCenteredString(font, trimToWidth(hint, scrW - 16), centerX, navY - 11, COL_AMBER_DIM);
        }

        // The tab row always uses the grid layout here (inPage false), even while renderPage()
        // draws the page layout during a transition.
        renderNavRow(g, mouseX, mouseY, alpha, false);
    }

    // === навигация страниц (вкладки | стрелки | «назад») ====================

    /** Ряд вкладок страниц; на странице — ещё стрелки, «в меню» и счётчик. */
    private void renderNavRow(GuiGraphics g, int mouseX, int mouseY, float alpha, boolean inPage) {
        if (alpha <= 0.02f || cfg.pages.isEmpty()) {
            return;
        }
        int a = (int) (255 * alpha);
        // The grid layout gives the tabs the whole screen width; the page layout gives them only
        // the space between the arrows.
        int area = inPage ? navTabsW : scrW - 4;
        int areaX = inPage ? navTabsX : scrX + 2;
        // One tab per 74 px (72 px wide plus a 2 px gap), at least one; a 410 px area holds 5
        // tabs.
        int maxTabs = Math.max(1, area / 74);
        int start = 0;
        if (pageIdx >= 0) {
            // The visible window is centred on the current page and clamped to the list. With 8
            // pages, 5 slots and pageIdx 6, start = max(0, min(3, 4)) = 3, showing pages 3..7.
            // With no page selected it starts at 0.
            start = Math.max(0, Math.min(Math.max(0, cfg.pages.size() - maxTabs), pageIdx - maxTabs / 2));
        }
        for (int i = 0; i < maxTabs && start + i < cfg.pages.size(); i++) {
            BurmaldaMenuConfig.MenuPage page = cfg.pages.get(start + i);
            // For a 410 px area with 5 slots: min(72, 82 - 2) = 72.
            int tabW = Math.min(72, area / maxTabs - 2);
            int tx = areaX + i * (tabW + 2);
            boolean active = (start + i) == pageIdx;
            boolean hover = in(mouseX, mouseY, tx, navY, tabW, navH);
            int body = active ? withAlpha(0x3A2F16, 220) : hover ? withAlpha(0x241C0C, 200) : withAlpha(0x1D1608, 170);
            g.fill(tx, navY, tx + tabW, navY + navH, body);
            if (active) {
                g.fill(tx, navY - 1, tx + tabW, navY, COL_AMBER);
            }
            String t = trimToWidth(page.title, tabW - 6);
            g.drawCenteredString(font, t, tx + tabW / 2, navY + 3, active ? COL_AMBER : COL_AMBER_DIM);
        }
        // "+N" counts only the pages past the right end of the window; with 8 pages and start 0 it
        // reads "+3".
        if (cfg.pages.size() > maxTabs && start + maxTabs < cfg.pages.size()) {
            String more = "+" + (cfg.pages.size() - maxTabs - start);
            g.drawString(font, more, areaX + area - font.width(more), navY + 3, COL_AMBER_DIM);
        }
        if (!inPage) {
            return;
        }
        boolean canPrev = pageIdx > 0;
        boolean canNext = pageIdx < cfg.pages.size() - 1;
        int shade = COL_AMBER;
        // стрелка «предыдущая»
        if (canPrev) {
            boolean hp = in(mouseX, mouseY, navPrevX, navY - 1, navArrowW, navH + 2);
            if (hp) {
                g.fill(navPrevX - 1, navY - 1, navPrevX + navArrowW + 1, navY + navH + 1,
                        withAlpha(COL_GOLD & 0xffffff, 60));
            }
            drawArrowLeft(g, navPrevX + 3, navY, hp ? COL_GOLD : shade);
        }
        // стрелка «следующая»
        if (canNext) {
            boolean hn = in(mouseX, mouseY, navNextX, navY - 1, navArrowW, navH + 2);
            if (hn) {
                g.fill(navNextX - 1, navY - 1, navNextX + navArrowW + 1, navY + navH + 1,
                        withAlpha(COL_GOLD & 0xffffff, 60));
            }
            drawArrowRight(g, navNextX + 5, navY, hn ? COL_GOLD : shade);
        }
        // кнопка «в меню»
        boolean hb = in(mouseX, mouseY, navBackX, navY - 1, navBackW, navH + 2);
        // The back button's border is drawn at the row's fade alpha and turns gold under the
        // cursor.
        g.fill(navBackX - 1, navY - 1, navBackX + navBackW + 1, navY + navH + 1,
                withAlpha(hb ? COL_GOLD & 0xffffff : COL_BRASS & 0xffffff, a));
        g.fill(navBackX, navY, navBackX + navBackW, navY + navH, withAlpha(0x241C0C, a));
        g.drawString(font, "< В МЕНЮ", navBackX + 4, navY + 3, hb ? COL_GOLD : COL_AMBER);
        // счётчик страниц
        if (cfg.pages.size() > 1) {
            // pageIdx counts from 0, so the counter shows 1-based positions, such as "3/8".
            String counter = (pageIdx + 1) + "/" + cfg.pages.size();
            g.drawCenteredString(font, counter, scrX + scrW / 2, navY - 11, COL_AMBER_DIM);
        }
    }

    /** Индекс вкладки страниц под курсором (−1 — нет). */
    private int tabAt(int mx, int my) {
        // The vertical test includes the row at navY + navH, one row below the drawn tab.
        if (cfg.pages.isEmpty() || my < navY || my > navY + navH) {
            return -1;
        }
        // Must choose the same layout as the renderers: the full-width row in the grid state and
        // the space between the arrows in the page state, or clicks would land on a different tab
        // than the one drawn.
        boolean inPage = state == ST_PAGE || state == ST_TO_GRID
                || (pageIdx >= 0 && state == ST_TO_PAGE);
        int area = inPage ? navTabsW : scrW - 4;
        int areaX = inPage ? navTabsX : scrX + 2;
        int maxTabs = Math.max(1, area / 74);
        // Uses the same window start as renderNavRow(), so slot i maps to page start + i.
        int start = pageIdx >= 0 ? Math.max(0, Math.min(Math.max(0, cfg.pages.size() - maxTabs), pageIdx - maxTabs / 2)) : 0;
        for (int i = 0; i < maxTabs && start + i < cfg.pages.size(); i++) {
            int tabW = Math.min(72, area / maxTabs - 2);
            int tx = areaX + i * (tabW + 2);
            // Only the x range decides, and the 2 px gaps between tabs match no tab.
            if (mx >= tx && mx < tx + tabW) {
                return start + i;
            }
        }
        return -1;
    }

    private void frameRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    private void drawArrowLeft(GuiGraphics g, int x, int cy, int color) {
        for (int i = 0; i < 5; i++) {
            g.fill(x + i, cy + i, x + i + 1, cy + 10 - i, color);
        }
    }

    private void drawArrowRight(GuiGraphics g, int x, int cy, int color) {
        for (int i = 0; i < 5; i++) {
            g.fill(x + 4 - i, cy + i, x + 5 - i, cy + 10 - i, color);
        }
    }

    // --- страница-свиток ---------------------------------------------------

    private void renderPage(GuiGraphics g, int mouseX, int mouseY, float alpha) {
        // Draws nothing while the page is nearly transparent or when pageIdx selects no page.
        if (alpha <= 0.02f || pageIdx < 0 || pageIdx >= cfg.pages.size()) {
            return;
        }
        float e = easeOutCubic(alpha);
        BurmaldaMenuConfig.MenuPage page = cfg.pages.get(pageIdx);
        int pw = scrollW();
        int ph = scrollH();
        // The scroll starts 30 px right of its place and unrolls from 6 px to its full height as e
        // goes from 0 to 1; the lower rod follows the visible bottom edge.
        int px = scrX + (scrW - pw) / 2 + (int) ((1f - e) * 30); // выезжает сбоку
        int py = contentTop + 2;
        int visH = Math.max(6, (int) (ph * e)); // свиток разворачивается вниз

        // палочки свитка
        drawRod(g, px - 10, py - 7, pw + 20);
        drawRod(g, px - 10, py + visH + 1, pw + 20);

        // Everything inside is clipped to the unrolled part, and the finally blocks keep the
        // scissor and pose stacks balanced if a draw call throws.
        g.enableScissor(px, py, px + pw, py + visH);
        try {
            // текстура свитка; если не отрисовалась — однотонная заливка
            RenderSystem.enableBlend();
            try {
                // The 256x256 texture is stretched over the full scroll height, not the clipped
                // height, so unrolling reveals it without squashing it.
                g.blit(SCROLL_TEXTURE, px, py, pw, ph, 0f, 0f, 256, 256, 256, 256);
            } catch (Throwable ex) {
                g.fill(px, py, px + pw, py + ph, 0xFFE3D3A8);
            } finally {
                RenderSystem.disableBlend();
            }
            // заголовок страницы
            String title = trimToWidth(page.title.toUpperCase(), pw - 36);
            int tw = (int) (font.width(title) * 1.5f);
            g.pose().pushPose();
            try {
                // The title is centred on the screen rather than the scroll, so it does not slide
                // during transitions; tw is its width after the 1.5 scale.
                g.pose().translate(scrX + scrW / 2 - tw / 2, py + 8, 0);
                g.pose().scale(1.5f, 1.5f, 1f);
                g.drawString(font, title, 0, 0, COL_SCROLL_TEXT);
            } finally {
                g.pose().popPose();
            }
            // The two rules run from the scroll's 14 px padding to 6 px short of the title on each
            // side.
            g.fill(px + 14, py + 23, scrX + scrW / 2 - tw / 2 - 6, py + 24, withAlpha(0x3B2A16, 110));
            g.fill(scrX + scrW / 2 + tw / 2 + 6, py + 23, px + pw - 14, py + 24, withAlpha(0x3B2A16, 110));

            // рамка с иконкой страницы по центру
            ItemStack pageIcon = pageIcon(page);
            // The same formula as in visibleTextLines(), which depends on it to know where the
            // text starts.
            int iconS = Math.max(44, Math.min(84, ph - 96));
            int ix = scrX + scrW / 2 - iconS / 2;
            int iy = py + 26;
            g.fill(ix - 2, iy - 2, ix + iconS + 2, iy + iconS + 2, COL_BRASS);
            g.fill(ix - 1, iy - 1, ix + iconS + 1, iy + iconS + 1, withAlpha(0x241C0C, 220));
            if (!pageIcon.isEmpty()) {
                // iconS / 17 fits the 16 px item with a margin; an 84 px frame gives a scale of
                // about 4.9.
                drawIconCentered(g, pageIcon, ix + iconS / 2, iy + iconS / 2, iconS / 17f);
            } else {
                g.fill(ix, iy, ix + iconS, iy + iconS, 0xFFD8C79B);
                drawDiamond(g, scrX + scrW / 2, iy + iconS / 2, COL_BRASS);
            }

            // текст страницы
            int x0 = px + 14;
            int ly = iy + iconS + 10;
            int lines = visibleTextLines();
            // Draws from textScroll onward, at most visibleTextLines() lines spaced 11 px apart;
            // empty lines only take up their space.
            for (int i = 0; i < lines && i + textScroll < wrappedLines.size(); i++) {
                String line = wrappedLines.get(i + textScroll);
                if (!line.isEmpty()) {
                    g.drawString(font, line, x0, ly + i * 11, COL_SCROLL_TEXT);
                }
            }
            // скроллбар
            if (wrappedLines.size() > lines) {
                int sbx = px + pw - 7;
                // The track runs from the first text line to 8 px above the scroll bottom. The
                // thumb is the visible share of the track, at least 12 px, and moves linearly with
                // textScroll: 14 lines with 7 visible give maxS 7, and textScroll 7 puts the thumb
                // at the bottom.
                int sbH = ph - (ly - py) - 8;
                int thumb = Math.max(12, sbH * lines / wrappedLines.size());
                int maxS = wrappedLines.size() - lines;
                int thumbY = ly + (maxS > 0 ? textScroll * (sbH - thumb) / maxS : 0);
                g.fill(sbx, ly, sbx + 3, ly + sbH, withAlpha(0x000000, 55));
                g.fill(sbx, thumbY, sbx + 3, thumbY + thumb, withAlpha(0x3B2A16, 130));
            }
        } finally {
            g.disableScissor();
        }

        // The page layout of the tab row, with arrows and the back button, is drawn after the
        // scissor is released so it is not clipped by the scroll.
        renderNavRow(g, mouseX, mouseY, alpha, true);
    }

    private void drawRod(GuiGraphics g, int x, int y, int w) {
        g.fill(x + 4, y, x + w - 4, y + 6, COL_BRASS);
        g.fill(x + 4, y + 1, x + w - 4, y + 2, COL_BRASS_BRIGHT);
        // скошенные концы
        for (int i = 0; i < 4; i++) {
            // Each end is a small gold triangle whose columns grow from 1 px at the tip to 7 px
            // four pixels in.
            g.fill(x + i, y + 3 - i, x + i + 1, y + 3 + i + 1, COL_GOLD);
            g.fill(x + w - 1 - i, y + 3 - i, x + w - i, y + 3 + i + 1, COL_GOLD);
        }
    }

    // === перенос строк ======================================================

    /** Перенос по словам: слово, не влезающее в строку, уходит на следующую;
     *  перенесённое слово длиннее строки режется посимвольно. Последний код
     *  цвета переносится в начало следующей строки. */
    private List<String> wrapLegacy(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        // Null or empty text, or text that already fits, comes back as one line without being
        // split.
        if (text == null || text.isEmpty() || font.width(text) <= maxWidth) {
            out.add(text == null ? "" : text);
            return out;
        }
        String color = "";
        StringBuilder line = new StringBuilder();
        // The -1 limit keeps empty pieces, so repeated spaces survive when the words are joined
        // back with single spaces.
        for (String word : text.split(" ", -1)) {
            // A fresh line starts with the colour code carried from the line before. A word moves
            // to a new line only when the current line already holds something.
            String candidate = line.length() == 0 ? (color + word) : (line + " " + word);
            if (font.width(candidate) > maxWidth && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(color).append(word);
                // длинное слово — режем посимвольно
                while (font.width(line.toString()) > maxWidth && line.length() > 4) {
                    int cut = line.length() - 1;
                    while (cut > 1 && font.width(line.substring(0, cut)) > maxWidth) {
                        cut--;
                    }
                    out.add(line.substring(0, cut));
                    line = new StringBuilder(color).append(line.substring(cut));
                }
            } else {
                line = new StringBuilder(candidate);
            }
            // The carried colour is the last one in the whole line built so far, including any
            // prefix carried into it.
            color = lastColorCode(line.toString());
        }
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }

    /** Последний цветовой код §X в строке (чтобы перенести на след. строку). */
    private static String lastColorCode(String s) {
        String code = "";
        // The loop stops one character early, so a trailing § with nothing after it is ignored.
        // Codes 0-9 and a-f set the colour, §r clears it, and other codes such as §l leave it
        // unchanged: "§aHi §lthere §bx" gives "§b", and "§aHi §r" gives "".
        for (int i = 0; i < s.length() - 1; i++) {
            if (s.charAt(i) == '§') {
                char c = Character.toLowerCase(s.charAt(i + 1));
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')) {
                    code = "§" + c;
                } else if (c == 'r') {
                    code = "";
                }
            }
        }
        return code;
    }

    /** Страница-заглушка для кнопки с URI (cmd:/chat:/act:/input:):
     *  заголовок, подзаголовок и иконка берутся из самой кнопки. */
    private BurmaldaMenuConfig.MenuPage syntheticPage(BurmaldaMenuConfig.MenuButtonDef btn) {
        // Only these four prefixes let a button without a real page be drawn, and they are the
        // same ones openPage() acts on.
        boolean uri = btn.page != null && (btn.page.startsWith("cmd:") || btn.page.startsWith("chat:")
                || btn.page.startsWith("act:") || btn.page.startsWith("input:"));
        if (!uri) {
            return null;
        }
        BurmaldaMenuConfig.MenuPage p = new BurmaldaMenuConfig.MenuPage();
        p.id = btn.page;
        // A missing title becomes "...", so the caption and the single-letter fallback always have
        // text.
        p.title = (btn.title == null || btn.title.isBlank()) ? "..." : btn.title;
        p.subtitle = btn.subtitle == null ? "" : btn.subtitle;
        p.image = btn.icon == null ? "" : btn.icon;
        return p;
    }

    private int tileAt(int mx, int my) {
        // Tests every button in list order, including ones renderTiles() skips, and the first box
        // containing the point wins; openPage() ignores an id that matches no page.
        for (int i = 0; i < cfg.buttons.size(); i++) {
            BurmaldaMenuConfig.MenuButtonDef btn = cfg.buttons.get(i);
            int w = btn.w * cellPitch - 4;
            int h = btn.h * cellPitch - 4;
            int x = gridX + btn.col * cellPitch;
            int y = gridY + btn.row * cellPitch;
            if (in(mx, my, x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    // === item icons ========================================================

    /** Старые ключи картинок меню → предметы для иконок. */
    private static Map<String, String> buildLegacyIcons() {
        Map<String, String> m = new HashMap<>();
        // лор
        m.put("welcome", "minecraft:barrel");
        m.put("lore_map", "minecraft:filled_map");
        m.put("lore_burmalda", "minecraft:golden_apple");
        m.put("lore_airship", "minecraft:white_banner");
        m.put("lore_beacon", "minecraft:beacon");
        m.put("lore_founders", "minecraft:player_head");
        m.put("lore_library", "minecraft:lectern");
        m.put("lore_ruins", "minecraft:mossy_cobblestone");
        m.put("lore_skywhale", "minecraft:heart_of_the_sea");
        m.put("lore_storm", "minecraft:lightning_rod");
        m.put("lore_war", "minecraft:crossbow");

        // механики
        m.put("mechanics_crafting", "minecraft:crafting_table");

        m.put("feat_roulette", "minecraft:target");
        m.put("feat_cannons", "minecraft:tnt");
        m.put("feat_collector", "minecraft:hopper");
        m.put("feat_events", "minecraft:bell");
        m.put("feat_factory", "minecraft:blast_furnace");
        m.put("feat_missiles", "minecraft:firework_rocket");
        m.put("feat_progression", "minecraft:experience_bottle");
        m.put("feat_trains", "minecraft:powered_rail");
        m.put("feat_voice", "minecraft:goat_horn");
        m.put("feat_border", "minecraft:soul_lantern");

        // кланы
        m.put("clan_gears", "create:cogwheel");
        m.put("clan_forge", "minecraft:anvil");
        m.put("clan_military", "minecraft:iron_sword");
        m.put("clan_trade", "minecraft:emerald");
        m.put("clan_sky", "minecraft:feather");
        m.put("clan_engineers", "minecraft:redstone");
        m.put("clan_explorers", "minecraft:spyglass");
        m.put("clan_council", "minecraft:writable_book");
        return m;
    }

    private ItemStack pageIcon(BurmaldaMenuConfig.MenuPage page) {
        // A null page or a blank image gives the default; otherwise a legacy key maps to its item
        // id, and any other value is taken as an item id itself.
        String spec = page == null ? null : page.image;
        if (spec == null || spec.isBlank()) {
            spec = DEFAULT_ICON;
        } else {
            spec = LEGACY_ICONS.containsKey(spec) ? LEGACY_ICONS.get(spec) : spec;
        }
        if (spec == null || spec.isBlank()) {
            spec = DEFAULT_ICON;
        }
        ItemStack cached = iconCache.get(spec);
        if (cached != null) {
            return cached;
        }
        ItemStack stack = resolveIcon(spec);
        // An unresolved spec is cached with the default item's stack, so a bad id costs only one
        // lookup per screen.
        if (stack.isEmpty()) {
            stack = resolveIcon(DEFAULT_ICON);
        }
        iconCache.put(spec, stack);
        return stack;
    }

    /** Предмет из реестра или пусто. spec — id вида "namespace:item" или
     *  просто имя в пространстве minecraft. */
    private static ItemStack resolveIcon(String spec) {
        try {
            // Ids without a colon get the minecraft namespace, so "beacon" becomes
            // minecraft:beacon; a malformed id throws inside parse() and comes back as an empty
            // stack.
            ResourceLocation loc = spec.contains(":")
                    ? ResourceLocation.parse(spec)
                    : ResourceLocation.fromNamespaceAndPath("minecraft", spec);
            Item item = BuiltInRegistries.ITEM.get(loc);
            // The item registry hands back air for an id it does not know, so air counts as not
            // found.
            if (item == null || item == Items.AIR) {
                return ItemStack.EMPTY;
            }
            return new ItemStack(item);
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }

    /** Рисует иконку предмета (16px) в масштабе scale с центром в (cx, cy). */
    private void drawIconCentered(GuiGraphics g, ItemStack stack, int cx, int cy, float scale) {
        if (stack == null || stack.isEmpty() || scale <= 0) {
            return;
        }
        g.pose().pushPose();
        // Moves the 16 px item's top-left corner so its centre lands on (cx, cy); at scale 2 the
        // item covers cx - 16 to cx + 16.
        g.pose().translate((cx - 8.0f * scale), (cy - 8.0f * scale), 0);
        g.pose().scale(scale, scale, 1f);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
    }

    private String trimToWidth(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        String s = text;
        // Drops one character at a time until the text plus "..." fits. At least one character is
        // always kept, so the result can still be wider than maxWidth.
        while (s.length() > 1 && font.width(s + ellipsis) > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + ellipsis;
    }

    private static int withAlpha(int rgb, int alpha) {
        // Alpha is clamped to 0..255 and replaces any alpha already in rgb: withAlpha(0xFFD9A94E,
        // 300) gives 0xFFD9A94E, and withAlpha(0xD9A94E, -5) gives 0x00D9A94E.
        int a = Math.max(0, Math.min(255, alpha));
        return (a << 24) | (rgb & 0xffffff);
    }

    private static boolean in(int px, int py, int x, int y, int w, int h) {
        // The box is half-open: x and y are inside, x + w and y + h are not.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Plays a UI sound given as a SoundEvent; any error from the sound system is swallowed, so a
     * click handler never fails because of audio.
     */
    private void playEvent(SoundEvent event, float pitch, float volume) {
        if (minecraft != null) {
            try {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Does the same as playEvent() for sounds held as registry holders, such as the button click.
     */
    private void playHolder(Holder<SoundEvent> holder, float pitch, float volume) {
        if (minecraft != null) {
            try {
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(holder.value(), pitch, volume));
            } catch (Throwable ignored) {
            }
        }
    }

}
