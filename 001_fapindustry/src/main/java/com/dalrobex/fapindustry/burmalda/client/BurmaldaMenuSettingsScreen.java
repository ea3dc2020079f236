/*
 * Edits a BurmaldaMenuConfig in place on the client. A page list on the left is always shown, and
 * two tabs either edit the selected page's id, title, subtitle, art and text lines, or place grid
 * buttons that link to pages. Clicks are routed by hit-testing fixed rectangles in mouseClicked
 * and its helpers, while render redraws the same rectangles each frame, so layout numbers in both
 * places must change together. Edit boxes are rebuilt whenever the selected page changes and write
 * straight into the page through their responders. Saving sends a gzipped copy to the server, and
 * previewing opens the menu screen on a copy.
 */
package com.dalrobex.fapindustry.burmalda.client;

import com.dalrobex.fapindustry.burmalda.BurmaldaMenuConfig;
import com.dalrobex.fapindustry.burmalda.BurmaldaPayloads;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Redaktor glavnogo menu Burmalandii.
 * Dve vkladki: STRANICY - spisok stranic, tekst (rabotayut §-kody), art;
 * KNOPKI - setka 8x4: postavit ili ubrat knopku, veduschuyu na stranicu.
 * SOHRANIT otpravlyaet konfig na server.
 */
public final class BurmaldaMenuSettingsScreen extends Screen {

    /**
     * ARGB colours in 0xAARRGGBB form, passed directly to GuiGraphics.fill and drawString.
     */
    private static final int COL_BG = 0xFF0B0C11;
    private static final int COL_PANEL = 0xF20F1118;
    private static final int COL_TILE = 0xFF14161F;
    private static final int COL_TILE_HOVER = 0xFF1C1F2B;
    private static final int COL_BORDER = 0xFF3A3E4C;
    private static final int COL_BRASS = 0xFF8A6D3B;
    private static final int COL_BRASS_BRIGHT = 0xFFD9A94E;
    private static final int COL_GOLD = 0xFFFFD25E;
    private static final int COL_TEXT = 0xFFE8E8EC;
    private static final int COL_DIM = 0xFF9A9AA6;
    private static final int COL_BAD = 0xFFF65B5B;
    private static final int COL_GOOD = 0xFF6FE07A;

    /** Kody formatirovaniya, vstavlyaemye v tekst po kliku. */
    private static final String[] COLOR_CODES = {
            "§6", "§e", "§f", "§7", "§8", "§a", "§b", "§c", "§d", "§4", "§l", "§r"
    };

    /**
     * The config under edit; every click handler and responder mutates it directly, and it is only
     * copied when saving or previewing.
     */
    private final BurmaldaMenuConfig cfg;
    /**
     * Item ids offered in the gallery; they are also used as the default art of new pages.
     */
    private final List<String> gallery;

    /** 0 - STRANICY, 1 - KNOPKI. */
    private int tab = 0;
    /**
     * Panel size and top-left corner, computed in init; every hit-test and draw call is an offset
     * from x0 and y0.
     */
    private int panelW;
    private int panelH;
    private int x0;
    private int y0;

    // stranicy
    private int selectedPage = -1;
    /**
     * Scroll offsets are given in rows, not pixels, and are clamped again at draw time because
     * content can shrink between frames.
     */
    private int pagesScroll;
    private int selectedLine = -1;
    private int linesScroll;
    private int galleryScroll;
    private boolean galleryOpen;

    // razmer novoj knopki (1x1 ili 2x2)
    private int sizeMode = 2;

    /**
     * All four boxes are recreated by rebuildEditors, and any of them is null when no page is
     * selected; lineEditor exists only while a text line is selected.
     */
    private EditBox idBox;
    private EditBox titleBox;
    private EditBox subtitleBox;
    private EditBox lineEditor;
    /**
     * Page id as last passed on to the buttons, compared by the id responder to detect a rename.
     */
    private String trackedId;

    /**
     * Status message and the frame time it was set; renderStatus clears it five seconds after
     * saveStatusAt.
     */
    private String saveStatus;
    private long saveStatusAt;
    /**
     * Wall-clock time captured at the start of each render, so status timestamps use the most
     * recent frame time.
     */
    private long now;

    public BurmaldaMenuSettingsScreen(BurmaldaMenuConfig cfg, List<String> gallery) {
        super(Component.literal("Редактор меню"));
        this.cfg = cfg;
        // A null gallery becomes an empty immutable list, so later size and get calls need no null
        // checks.
        this.gallery = gallery == null ? List.of() : gallery;
    }

    @Override
    protected void init() {
        // Caps the panel at 560x360 and keeps a 4 px margin on small windows. For example, width
        // 500 gives panelW 492 and x0 4.
        this.panelW = Math.min(560, this.width - 8);
        this.panelH = Math.min(360, this.height - 8);
        this.x0 = (this.width - this.panelW) / 2;
        this.y0 = (this.height - this.panelH) / 2;
        // Selects the first page on first open. A selection that already exists survives re-init,
        // such as after a window resize.
        if (this.selectedPage < 0 && !this.cfg.pages.isEmpty()) {
            this.selectedPage = 0;
        }
        // Editors are rebuilt here so their positions and font follow the new window size; this
        // also drops any line selection.
        rebuildEditors();
    }

    /**
     * Left empty so that no edit box takes keyboard focus when the screen opens.
     */
    @Override
    protected void setInitialFocus() {
        // fokus ne stavim avtomaticheski
    }

    /**
     * Empty because render paints the full-screen background itself, before anything else.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // fon risuetsya v render()
    }

    /**
     * Empty so that no blur is applied behind the editor.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes only the gallery overlay while it is open, instead of the whole screen.
        if (galleryOpen && keyCode == InputConstants.KEY_ESCAPE) {
            galleryOpen = false;
            return true;
        }
        // The inventory key is reported as unhandled here, so it does not go through the base
        // Screen key handling.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return false;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Right and middle clicks skip all custom hit-testing and go to the base handler.
        if (button != InputConstants.MOUSE_BUTTON_LEFT) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        int mx = (int) mouseX;
        int my = (int) mouseY;

        // While the gallery is open it takes every left click, so nothing underneath can be
        // clicked.
        if (this.galleryOpen) {
            handleClickGallery(mx, my);
            return true;
        }

        // vkladki
        if (in(mx, my, this.x0 + 8, this.y0 + 18, 80, 14)) {
            this.tab = 0;
            clickSound();
            return true;
        }
        if (in(mx, my, this.x0 + 92, this.y0 + 18, 80, 14)) {
            this.tab = 1;
            clickSound();
            return true;
        }

        // spisok stranic (obschij)
        int pidx = pageAt(mx, my);
        if (pidx >= 0) {
            if (pidx != this.selectedPage) {
                this.selectedPage = pidx;
                rebuildEditors();
                clickSound();
            }
            return true;
        }

        // DOBAVIT / UDALIT stranicu
        if (in(mx, my, this.x0 + 8, this.y0 + this.panelH - 84, 72, 14)) {
            addPage();
            return true;
        }
        if (in(mx, my, this.x0 + 84, this.y0 + this.panelH - 84, 72, 14)) {
            removePage();
            return true;
        }

        // SOHRANIT / POSMOTRET / ZAKRYT
        if (in(mx, my, this.x0 + 8, this.y0 + this.panelH - 64, 150, 20)) {
            save();
            return true;
        }
        if (in(mx, my, this.x0 + 8, this.y0 + this.panelH - 40, 72, 16)) {
            preview();
            return true;
        }
        if (in(mx, my, this.x0 + 84, this.y0 + this.panelH - 40, 72, 16)) {
            onClose();
            return true;
        }

        // After the tab handlers run, the click still reaches super, so a click on an edit box
        // focuses it.
        if (this.tab == 0) {
            handleClickPagesTab(mx, my);
        } else {
            handleClickButtonsTab(mx, my);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void handleClickPagesTab(int mx, int my) {
        // Every action on this tab needs a selected page; with none selected, the click falls
        // through to the widgets.
        BurmaldaMenuConfig.MenuPage page = currentPage();
        if (page == null) {
            return;
        }
        // GALEREYA
        if (in(mx, my, this.x0 + this.panelW - 86, this.y0 + 40, 78, 14)) {
            this.galleryOpen = true;
            clickSound();
            return;
        }
        // Geometry of the text line list: rows are 13 px tall and start at y0+108, and this must
        // match renderPagesTab.
        int lx = this.x0 + 166;
        int ly = this.y0 + 108;
        int lw = 250;
        int lh = 13;
        if (mx >= lx && mx < lx + lw && my >= ly && my < this.y0 + this.panelH - 64) {
            // Maps the click to a line index. For example, a click at y0+140 with linesScroll 1
            // gives (32/13)+1 = 3.
            int row = (my - ly) / lh + this.linesScroll;
            if (row < page.text.size()) {
                // A second click on the selected line only gives focus back to its editor, so the
                // text is not reloaded.
                if (row == this.selectedLine && this.lineEditor != null) {
                    // uzhe vybrana - vozvrashchaem fokus polyu
                    this.setFocused(this.lineEditor);
                } else {
                    selectLine(row);
                }
                clickSound(1.4f);
            }
            return;
        }
        // + STROKA posle vybrannoj ili v konec
        if (in(mx, my, lx, this.y0 + this.panelH - 44, 78, 14)) {
            int at = this.selectedLine >= 0 ? this.selectedLine + 1 : page.text.size();
            page.text.add(at, "");
            selectLine(at);
            return;
        }
        // - STROKA: udalit vybrannuyu ili poslednyuyu
        if (in(mx, my, lx + 82, this.y0 + this.panelH - 44, 78, 14)) {
            // Removes the selected line, if any, and keeps the selection at the same index or on
            // the new last line. When the list becomes empty, Math.min yields -1 and selectLine
            // removes the editor.
            if (!page.text.isEmpty() && this.selectedLine >= 0 && this.selectedLine < page.text.size()) {
                page.text.remove(this.selectedLine);
                selectLine(Math.min(this.selectedLine, page.text.size() - 1));
            } else if (!page.text.isEmpty()) {
                page.text.remove(page.text.size() - 1);
            }
            return;
        }
        // paleta kodov
        int codesY = this.y0 + this.panelH - 62;
        // Palette cells are 20 px apart but drawn 18 px wide, so a click in the gap still counts
        // for the cell on its left. For example, mx = lx+45 gives ci = 2.
        if (my >= codesY && my < codesY + 14 && mx >= lx && mx < lx + COLOR_CODES.length * 20) {
            int ci = (mx - lx) / 20;
            if (ci >= 0 && ci < COLOR_CODES.length) {
                insertCode(COLOR_CODES[ci]);
                return;
            }
        }
    }

    private void handleClickButtonsTab(int mx, int my) {
        // page may be null here; removing a tile and choosing a size still work, but placing a new
        // tile needs a selected page.
        BurmaldaMenuConfig.MenuPage page = currentPage();
        // vybor razmera knopki
        if (in(mx, my, this.x0 + 166, this.y0 + 40, 40, 14)) {
            this.sizeMode = 1;
            clickSound();
            return;
        }
        if (in(mx, my, this.x0 + 210, this.y0 + 40, 40, 14)) {
            this.sizeMode = 2;
            clickSound();
            return;
        }
        if (in(mx, my, this.x0 + 260, this.y0 + 40, 90, 14)) {
            // Removes every button at once, without confirmation.
            this.cfg.buttons.clear();
            clickSound(0.7f);
            return;
        }
        // setka
        int cell = 40;
        int gx = this.x0 + 166;
        int gy = this.y0 + 58;
        int gw = cell * BurmaldaMenuConfig.GRID_COLS - 4;
        int gh = cell * BurmaldaMenuConfig.GRID_ROWS - 4;
        if (mx >= gx && mx < gx + gw && my >= gy && my < gy + gh) {
            // Clamped to column 7 and row 3 so that clicks on the right or bottom edge still map
            // to a cell.
            int col = Math.min((mx - gx) / cell, 7);
            int row = Math.min((my - gy) / cell, 3);
            BurmaldaMenuConfig.MenuButtonDef existing = buttonCovering(col, row);
            // Clicking any cell covered by a tile removes the whole tile, whatever its size.
            if (existing != null) {
                this.cfg.buttons.remove(existing);
                clickSound(0.7f);
                return;
            }
            if (page == null) {
                return;
            }
            // New tiles are square, sized by sizeMode. A tile that would run past the grid is
            // refused; for example, a 2x2 tile clicked in the last column or last row is not
            // placed.
            int w = this.sizeMode;
            int h = this.sizeMode;
            if (col + w > BurmaldaMenuConfig.GRID_COLS || row + h > BurmaldaMenuConfig.GRID_ROWS) {
                return;
            }
            // Every cell of the new footprint must be free; a single overlap cancels the placement
            // without any message.
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    if (buttonCovering(col + i, row + j) != null) {
                        return;
                    }
                }
            }
            BurmaldaMenuConfig.MenuButtonDef btn = new BurmaldaMenuConfig.MenuButtonDef();
            // The button links to the page by its id, so later id edits must rewrite b.page, which
            // the id responder does.
            btn.page = page.id;
            btn.col = col;
            btn.row = row;
            btn.w = w;
            btn.h = h;
            this.cfg.buttons.add(btn);
            clickSound(1.6f);
            return;
        }
    }

    /**
     * Gallery layout here must match renderGallery. It is recomputed on each click because the
     * panel size can change.
     */
    private void handleClickGallery(int mx, int my) {
        // ZAKRYT
        if (in(mx, my, this.x0 + this.panelW - 86, this.y0 + 12, 78, 14)) {
            this.galleryOpen = false;
            clickSound();
            return;
        }
        BurmaldaMenuConfig.MenuPage page = currentPage();
        if (page == null) {
            this.galleryOpen = false;
            return;
        }
        int tile = 44;
        int gx = this.x0 + 20;
        int gy = this.y0 + 34;
        // Tiles are 44 px. For example, panelW 560 gives (520/44) = 11 columns, and 30 items then
        // fill 3 rows.
        int cols = Math.max(1, (this.panelW - 40) / tile);
        int rows = Math.max(1, (this.y0 + this.panelH - 16 - gy) / tile);
        int total = (this.gallery.size() + cols - 1) / cols;
        // Clamps the scroll offset from above here as well, because mouseScrolled only keeps it at
        // or above zero.
        this.galleryScroll = Math.max(0, Math.min(Math.max(0, total - rows), this.galleryScroll));
        if (my >= gy && my < this.y0 + this.panelH - 16 && mx >= gx && mx < gx + cols * tile) {
            int row = (my - gy) / tile + this.galleryScroll;
            int col = (mx - gx) / tile;
            // The index is read from the row-major layout, and clicks past the last item in a
            // partial row are ignored.
            int idx = row * cols + col;
            if (idx >= 0 && idx < this.gallery.size()) {
                page.image = this.gallery.get(idx);
                clickSound(1.6f);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the sign of the wheel delta is used, so each notch moves one row; scrolling up
        // (positive) decreases the offset.
        int dir = (int) Math.signum(scrollY);
        int mx = (int) mouseX;
        int my = (int) mouseY;
        if (this.galleryOpen) {
            // Only the lower bound is applied here; the upper bound comes from renderGallery and
            // handleClickGallery.
            this.galleryScroll = Math.max(0, this.galleryScroll - dir);
            return true;
        }
        int ly = this.y0 + 40;
        // The page list height is the panel height minus the header and the 92 px bottom button
        // area. For example, panelH 360 gives 228 px, or 16 rows of 14 px.
        int lh = this.panelH - 40 - 92;
        if (mx >= this.x0 + 8 && mx < this.x0 + 158 && my >= ly && my < ly + lh) {
            int rows = Math.max(1, lh / 14);
            this.pagesScroll = Math.max(0, Math.min(Math.max(0, this.cfg.pages.size() - rows), this.pagesScroll - dir));
            return true;
        }
        if (this.tab == 0 && currentPage() != null) {
            int sx = this.x0 + 166;
            int sy = this.y0 + 108;
            if (mx >= sx && mx < sx + 260 && my >= sy && my < this.y0 + this.panelH - 64) {
                // The visible line count is calculated as in renderPagesTab. For example, panelH
                // 360 gives (188/13) = 14 rows.
                int visible = Math.max(1, (this.y0 + this.panelH - 64 - sy) / 13);
                int total = currentPage().text.size();
                this.linesScroll = Math.max(0, Math.min(Math.max(0, total - visible), this.linesScroll - dir));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void addPage() {
        BurmaldaMenuConfig.MenuPage p = new BurmaldaMenuConfig.MenuPage();
        // Picks the first pageN id that pageById does not find. For example, with page1 and page3
        // present, the new page is page2.
        int n = 1;
        while (this.cfg.pageById("page" + n) != null) {
            n++;
        }
        p.id = "page" + n;
        p.title = "Новая вкладка";
        p.subtitle = "подпись";
        // The first gallery item becomes the default art, or an empty string when the gallery is
        // empty.
        p.image = this.gallery.isEmpty() ? "" : this.gallery.get(0);
        // Wrapped in an ArrayList because List.of is immutable, and the line handlers add, remove
        // and set entries.
        p.text = new ArrayList<>(List.of("§6§lЗаголовок", "", "Текст на свитке..."));
        this.cfg.pages.add(p);
        // The new page is selected straight away, and its editors are built for it.
        this.selectedPage = this.cfg.pages.size() - 1;
        rebuildEditors();
        clickSound(1.6f);
    }

    private void removePage() {
        if (this.selectedPage < 0 || this.selectedPage >= this.cfg.pages.size()) {
            return;
        }
        String id = this.cfg.pages.get(this.selectedPage).id;
        this.cfg.pages.remove(this.selectedPage);
        // ubiraem knopki etoj stranicy
        this.cfg.buttons.removeIf(b -> b.page != null && b.page.equalsIgnoreCase(id));
        // Keeps the selection at the same index or moves it to the new last page. When no pages
        // remain, this yields -1 and currentPage returns null.
        this.selectedPage = Math.min(this.selectedPage, this.cfg.pages.size() - 1);
        rebuildEditors();
        clickSound(0.7f);
    }

    /** Perestraivaet polya redaktirovaniya dlya vybrannoj stranicy. */
    private void rebuildEditors() {
        // Old boxes are removed from the screen's widget lists before the new ones are created, so
        // no stale box stays drawn or clickable.
        if (this.idBox != null) {
            removeWidget(this.idBox);
            this.idBox = null;
        }
        if (this.titleBox != null) {
            removeWidget(this.titleBox);
            this.titleBox = null;
        }
        if (this.subtitleBox != null) {
            removeWidget(this.subtitleBox);
            this.subtitleBox = null;
        }
        if (this.lineEditor != null) {
            removeWidget(this.lineEditor);
            this.lineEditor = null;
        }
        this.selectedLine = -1;
        BurmaldaMenuConfig.MenuPage page = currentPage();
        if (page == null) {
            return;
        }
        int baseX = this.x0 + 166;
        int w = this.panelW - 174;
        // Resets the rename tracking to the newly selected page's id.
        this.trackedId = page.id;

        this.idBox = new EditBox(this.font, baseX + 24, this.y0 + 40, 70, 14, Component.literal("id"));
        this.idBox.setMaxLength(32);
        this.idBox.setValue(page.id);
        this.idBox.setResponder(s -> {
            BurmaldaMenuConfig.MenuPage p = currentPage();
            if (p == null) {
                return;
            }
            // Lowercases the text and keeps only a-z, digits, underscore and hyphen. For example,
            // "My Page!" becomes "mypage". The box still shows the raw typed text, while the page
            // stores the cleaned id.
            String clean = s.trim().toLowerCase().replaceAll("[^a-z0-9_\\-]", "");
            // trackedId is the id as last applied. It is compared instead of p.id so a rename is
            // detected once per change, and not again when the cleaned value repeats. An id that
            // another page has is not passed on to the buttons, or the next keystroke would take
            // that page's buttons along; they follow once the id is unique again.
            if (!clean.equals(this.trackedId)
                    && this.cfg.pages.stream().noneMatch(o -> o != p && o.id.equalsIgnoreCase(clean))) {
                // perepisyvaem knopki na novoe id stranicy
                for (BurmaldaMenuConfig.MenuButtonDef b : this.cfg.buttons) {
                    // Buttons are matched against the previous id without regard to case; b.page
                    // may be null, which equalsIgnoreCase treats as no match.
                    if (this.trackedId.equalsIgnoreCase(b.page)) {
                        b.page = clean;
                    }
                }
                this.trackedId = clean;
            }
            // The cleaned id is stored even when it duplicates another page; the buttons follow
            // only once it is unique.
            p.id = clean;
        });
        addRenderableWidget(this.idBox);

        // Title and subtitle widths are capped at 240 and shrink with narrower panels; their
        // responders store the raw text, so §-codes in them are kept.
        this.titleBox = new EditBox(this.font, baseX + 64, this.y0 + 58, Math.min(240, w - 70), 14, Component.literal("заголовок"));
        this.titleBox.setMaxLength(48);
        this.titleBox.setValue(page.title);
        this.titleBox.setResponder(s -> {
            BurmaldaMenuConfig.MenuPage p = currentPage();
            if (p != null) {
                p.title = s;
            }
        });
        addRenderableWidget(this.titleBox);

        this.subtitleBox = new EditBox(this.font, baseX + 56, this.y0 + 76, Math.min(240, w - 62), 14, Component.literal("подпись"));
        this.subtitleBox.setMaxLength(48);
        this.subtitleBox.setValue(page.subtitle);
        this.subtitleBox.setResponder(s -> {
            BurmaldaMenuConfig.MenuPage p = currentPage();
            if (p != null) {
                p.subtitle = s;
            }
        });
        addRenderableWidget(this.subtitleBox);
    }

    private BurmaldaMenuConfig.MenuPage currentPage() {
        // Returns null for -1 or any index left stale after pages were removed.
        return this.selectedPage >= 0 && this.selectedPage < this.cfg.pages.size()
                ? this.cfg.pages.get(this.selectedPage) : null;
    }

    private void selectLine(int idx) {
        BurmaldaMenuConfig.MenuPage page = currentPage();
        // An invalid index clears the selection and removes the line editor, so no stray box
        // remains.
        if (page == null || idx < 0 || idx >= page.text.size()) {
            this.selectedLine = -1;
            if (this.lineEditor != null) {
                removeWidget(this.lineEditor);
                this.lineEditor = null;
            }
            return;
        }
        this.selectedLine = idx;
        // The line editor is created once and then reused between lines. It starts at 0,0 because
        // renderPagesTab moves it onto the selected row every frame.
        if (this.lineEditor == null) {
            this.lineEditor = new EditBox(this.font, 0, 0, 250, 12, Component.literal("строка"));
            this.lineEditor.setMaxLength(120);
            this.lineEditor.setResponder(s -> {
                BurmaldaMenuConfig.MenuPage p = currentPage();
                // Writes only while the selection is in range, since lines can be removed while
                // the editor exists.
                if (p != null && this.selectedLine >= 0 && this.selectedLine < p.text.size()) {
                    p.text.set(this.selectedLine, s);
                }
            });
            addRenderableWidget(this.lineEditor);
        }
        // selectedLine is assigned first because setValue fires the responder, which must write
        // into the newly selected line and not the old one.
        this.lineEditor.setValue(page.text.get(idx));
        this.setFocused(this.lineEditor);
    }

    private void insertCode(String code) {
        // The focused box gets the code, and when none is focused the line editor is used if it
        // exists. Without any box, the click does nothing.
        EditBox focused = null;
        if (this.lineEditor != null && this.lineEditor.isFocused()) {
            focused = this.lineEditor;
        } else if (this.titleBox != null && this.titleBox.isFocused()) {
            focused = this.titleBox;
        } else if (this.subtitleBox != null && this.subtitleBox.isFocused()) {
            focused = this.subtitleBox;
        } else if (this.idBox != null && this.idBox.isFocused()) {
            focused = this.idBox;
        } else if (this.lineEditor != null) {
            focused = this.lineEditor;
        }
        if (focused != null) {
            String value = focused.getValue();
            // Inserts at the cursor, which is clamped to the text length. For example, "abc" with
            // the cursor at 1 and code §6 becomes "a§6bc". setValue then runs the box's responder,
            // so the page is updated too.
            int cursor = Math.min(focused.getCursorPosition(), value.length());
            focused.setValue(value.substring(0, cursor) + code + value.substring(cursor));
            clickSound(1.8f);
        }
    }

    private void save() {
        try {
            // The JSON round trip builds a separate config object from the current state, and that
            // object is gzipped for the payload. Nothing is sent when there is no player, but the
            // sent status is still shown.
            BurmaldaMenuConfig copy = BurmaldaMenuConfig.fromJson(this.cfg.toJson());
            if (this.minecraft != null && this.minecraft.player != null) {
                PacketDistributor.sendToServer(new BurmaldaPayloads.MenuAction("save", copy.toGzip()));
            }
            this.saveStatus = "отправлено на сервер...";
            this.saveStatusAt = this.now;
            clickSound(1.2f);
        } catch (Throwable t) {
            this.saveStatus = "ошибка: " + t;
            this.saveStatusAt = this.now;
        }
    }

    private void preview() {
        if (this.minecraft != null) {
            clickSound();
            // The preview gets a config rebuilt from JSON, so it does not share objects with the
            // config being edited, and it receives this screen as its second argument.
            this.minecraft.setScreen(new BurmaldaMenuScreen(
                    BurmaldaMenuConfig.fromJson(this.cfg.toJson()), this));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: background, frame, tabs, page list, tab content and bottom buttons
        // come first, then super.render draws the edit boxes on top, and the gallery is drawn last
        // so it covers everything.
        this.now = System.currentTimeMillis();
        g.fill(0, 0, this.width, this.height, COL_BG);

        g.fill(this.x0 - 2, this.y0 - 2, this.x0 + this.panelW + 2, this.y0 + this.panelH + 2, COL_BRASS);
        g.fill(this.x0, this.y0, this.x0 + this.panelW, this.y0 + this.panelH, COL_PANEL);
        g.drawString(this.font, "РЕДАКТОР МЕНЮ БУРМАЛЯНДИИ", this.x0 + 8, this.y0 + 5, COL_GOLD);

        // vkladki
        drawTabButton(g, this.x0 + 8, this.y0 + 18, 80, "СТРАНИЦЫ", this.tab == 0, mouseX, mouseY);
        drawTabButton(g, this.x0 + 92, this.y0 + 18, 80, "КНОПКИ", this.tab == 1, mouseX, mouseY);

        // spisok stranic - vsegda sleva
        renderPageList(g, mouseX, mouseY);

        // The page's edit boxes belong to the pages tab: hidden on the buttons tab, they neither
        // draw nor take clicks and keys.
        for (EditBox box : new EditBox[] {this.idBox, this.titleBox, this.subtitleBox, this.lineEditor}) {
            // Visibility is set again every frame from the current tab, so switching tabs needs no
            // other bookkeeping.
            if (box != null) box.visible = this.tab == 0;
        }
        if (this.tab == 0) {
            renderPagesTab(g, mouseX, mouseY);
        } else {
            renderButtonsTab(g, mouseX, mouseY);
        }

        renderBottomButtons(g, mouseX, mouseY);
        renderStatus(g);
        super.render(g, mouseX, mouseY, partialTick);
        if (this.galleryOpen) {
            renderGallery(g, mouseX, mouseY);
        }
    }

    private void drawTabButton(GuiGraphics g, int x, int y, int w, String text, boolean active, int mouseX, int mouseY) {
        // Tabs are fixed at 14 px tall and use the same hit rectangle as mouseClicked; the active
        // tab gets the gold border and text.
        boolean hover = in(mouseX, mouseY, x, y, w, 14);
        g.fill(x - 1, y - 1, x + w + 1, y + 15, active ? COL_GOLD : COL_BRASS);
        g.fill(x, y, x + w, y + 14, active ? COL_TILE_HOVER : COL_TILE);
        g.drawCenteredString(this.font, text, x + w / 2, y + 3, active ? COL_GOLD : COL_DIM);
        if (hover) {
            g.fill(x, y, x + w, y + 14, 687865855);
        }
    }

    private void renderPageList(GuiGraphics g, int mouseX, int mouseY) {
        int ly = this.y0 + 40;
        int lh = this.panelH - 40 - 92;
        int lx = this.x0 + 8;
        int lw = 150;
        // Draws the header strip with the page count, then the list background and its side
        // borders.
        g.fill(lx - 1, ly - 13, lx + lw, ly - 2, 0xFF1B1E27);
        g.drawString(this.font, "СТРАНИЦЫ (" + this.cfg.pages.size() + ")", lx + 2, ly - 11, COL_DIM);
        g.fill(lx - 1, ly - 1, lx + lw, ly + lh, 0xC80D0F15);
        g.fill(lx - 1, ly, lx, ly + lh, COL_BORDER);
        g.fill(lx + lw - 1, ly, lx + lw, ly + lh, COL_BORDER);

        if (this.cfg.pages.isEmpty()) {
            g.drawCenteredString(this.font, "пусто — добавь", lx + lw / 2, ly + 12, COL_DIM);
            return;
        }
        int rows = Math.max(1, lh / 14);
        // Clamps the scroll so that removing pages never leaves the list scrolled past its end.
        this.pagesScroll = Math.max(0, Math.min(Math.max(0, this.cfg.pages.size() - rows), this.pagesScroll));
        for (int r = 0; r < rows; r++) {
            int idx = r + this.pagesScroll;
            if (idx >= this.cfg.pages.size()) {
                break;
            }
            int ry = ly + r * 14;
            boolean selected = idx == this.selectedPage;
            boolean hover = in(mouseX, mouseY, lx + 1, ry, lw - 2, 13);
            g.fill(lx + 1, ry, lx + lw - 1, ry + 13,
                    selected ? -13749438 : hover ? -14671058 : 0x00000000);
            if (selected) {
                g.fill(lx + 1, ry, lx + 3, ry + 13, COL_GOLD);
            }
            // Shows the page title, or its id when the title is empty, trimmed to the row width.
            g.drawString(this.font, trim(this.cfg.pages.get(idx).title.isEmpty()
                    ? this.cfg.pages.get(idx).id : this.cfg.pages.get(idx).title, lw - 10),
                    lx + 6, ry + 3, selected ? COL_GOLD : COL_TEXT);
        }
    }

    private void renderPagesTab(GuiGraphics g, int mouseX, int mouseY) {
        BurmaldaMenuConfig.MenuPage page = currentPage();
        int baseX = this.x0 + 166;
        int w = this.panelW - 174;

        // Without a selected page only a hint is drawn; the edit boxes do not exist then, because
        // rebuildEditors returned early.
        if (page == null) {
            g.drawCenteredString(this.font, "выбери страницу слева или добавь новую",
                    baseX + w / 2, this.y0 + 80, COL_DIM);
            return;
        }

        g.drawString(this.font, "id", baseX, this.y0 + 44, COL_DIM);
        g.drawString(this.font, "заголовок", baseX, this.y0 + 62, COL_DIM);
        g.drawString(this.font, "подпись", baseX, this.y0 + 80, COL_DIM);
        // pozicii polej obnovlyaem kazhdyj kadr
        if (this.idBox != null) {
            this.idBox.setX(baseX + 24);
            this.idBox.setY(this.y0 + 40);
        }
        if (this.titleBox != null) {
            this.titleBox.setX(baseX + 64);
            this.titleBox.setY(this.y0 + 58);
        }
        if (this.subtitleBox != null) {
            this.subtitleBox.setX(baseX + 56);
            this.subtitleBox.setY(this.y0 + 76);
        }
        // art stranicy
        String img = page.image.isBlank() ? "(нет)" : page.image;
        g.drawString(this.font, "арт: " + trim(img, 90),
                baseX + 104, this.y0 + 44, COL_BRASS_BRIGHT);
        drawSmallButton(g, this.x0 + this.panelW - 86, this.y0 + 40, 78, "ГАЛЕРЕЯ", mouseX, mouseY);

        // tekst stranicy
        g.drawString(this.font, "ТЕКСТ СТРАНИЦЫ (§-коды работают)", baseX, this.y0 + 98, COL_DIM);
        int ly = this.y0 + 108;
        // The text area runs from y0+108 down to 64 px above the panel bottom, with 13 px rows to
        // match the click and scroll math.
        int lh = this.panelH - 108 - 64;
        g.fill(baseX - 1, ly - 1, baseX + 252, ly + lh, 0xC80D0F15);
        g.fill(baseX - 1, ly - 1, baseX, ly + lh, COL_BORDER);
        g.fill(baseX + 251, ly - 1, baseX + 252, ly + lh, COL_BORDER);
        int rows = Math.max(1, lh / 13);
        this.linesScroll = Math.max(0, Math.min(Math.max(0, page.text.size() - rows), this.linesScroll));
        for (int r = 0; r < rows; r++) {
            int idx = r + this.linesScroll;
            if (idx >= page.text.size()) {
                break;
            }
            int ry = ly + r * 13;
            boolean selected = idx == this.selectedLine;
            if (selected) {
                g.fill(baseX, ry, baseX + 250, ry + 13, 0xFF2E3342);
                g.fill(baseX, ry, baseX + 2, ry + 13, COL_GOLD);
            }
            // The selected row shows the live editor in place of drawn text; all other rows are
            // drawn with the trim helper, and empty lines appear as a dim "...".
            if (selected && this.lineEditor != null) {
                this.lineEditor.setX(baseX + 4);
                this.lineEditor.setY(ry);
                this.lineEditor.setWidth(246);
            } else {
                String text = page.text.get(idx);
                if (text.isEmpty()) {
                    g.drawString(this.font, "...", baseX + 6, ry + 3, 0xFF5A5D68);
                } else {
                    g.drawString(this.font, trim(text, 238), baseX + 6, ry + 3, COL_TEXT);
                }
            }
        }

        // palitra kodov
        int codesY = this.y0 + this.panelH - 62;
        // Draws one 18 px cell per format code at a 20 px step, which is the spacing the palette
        // click handler divides by.
        for (int i = 0; i < COLOR_CODES.length; i++) {
            int cx = baseX + i * 20;
            boolean hover = in(mouseX, mouseY, cx, codesY, 18, 14);
            g.fill(cx - 1, codesY - 1, cx + 19, codesY + 15, hover ? COL_GOLD : COL_BORDER);
            g.fill(cx, codesY, cx + 18, codesY + 14, COL_TILE);
            g.drawCenteredString(this.font, COLOR_CODES[i], cx + 9, codesY + 3, COL_TEXT);
        }
        drawSmallButton(g, baseX, this.y0 + this.panelH - 44, 78, "+ СТРОКА", mouseX, mouseY);
        drawSmallButton(g, baseX + 82, this.y0 + this.panelH - 44, 78, "- СТРОКА", mouseX, mouseY);
    }

    private void renderButtonsTab(GuiGraphics g, int mouseX, int mouseY) {
        BurmaldaMenuConfig.MenuPage page = currentPage();
        int baseX = this.x0 + 166;

        // vybor razmera
        drawSmallButton(g, baseX, this.y0 + 40, 40, "1x1", mouseX, mouseY);
        drawSmallButton(g, baseX + 44, this.y0 + 40, 40, "2x2", mouseX, mouseY);
        // A 1 px gold bar over the active size button marks the current sizeMode.
        g.fill(baseX - 1 + (this.sizeMode == 1 ? 0 : 44), this.y0 + 39,
                baseX - 1 + (this.sizeMode == 1 ? 0 : 44) + 42, this.y0 + 40, COL_GOLD);
        drawSmallButton(g, baseX + 92, this.y0 + 40, 90, "ОЧИСТИТЬ ВСЁ", mouseX, mouseY);
        // Shows which page a newly placed tile would link to.
        String target = page == null ? "страница не выбрана" : "ставим: " + trim(page.title, 80);
        g.drawString(this.font, target, baseX + 200, this.y0 + 44, COL_BRASS_BRIGHT);

        int cell = 40;
        int gx = baseX;
        int gy = this.y0 + 58;
        int gw = cell * BurmaldaMenuConfig.GRID_COLS - 4;
        int gh = cell * BurmaldaMenuConfig.GRID_ROWS - 4;
        g.fill(gx - 2, gy - 2, gx + gw + 2, gy + gh + 2, COL_BORDER);
        g.fill(gx, gy, gx + gw, gy + gh, 0xC80D0F15);
        for (int c = 0; c < BurmaldaMenuConfig.GRID_COLS; c++) {
            for (int r = 0; r < BurmaldaMenuConfig.GRID_ROWS; r++) {
                int x = gx + c * cell;
                int y = gy + r * cell;
                // Hover highlight is shown only on free cells, since clicks on covered cells
                // remove a tile instead.
                if (in(mouseX, mouseY, x, y, cell - 4, cell - 4) && buttonCovering(c, r) == null) {
                    g.fill(x, y, x + cell - 4, y + cell - 4, 822071902);
                } else {
                    g.fill(x, y, x + cell - 4, y + cell - 4, 0xFF171A22);
                }
            }
        }
        for (BurmaldaMenuConfig.MenuButtonDef btn : this.cfg.buttons) {
            // pageById resolves each tile's link at draw time, so a tile whose page no longer
            // exists is drawn with a red "?".
            BurmaldaMenuConfig.MenuPage bp = this.cfg.pageById(btn.page);
            int bx = gx + btn.col * cell;
            int by = gy + btn.row * cell;
            int bw = btn.w * cell - 4;
            int bh = btn.h * cell - 4;
            boolean hover = in(mouseX, mouseY, bx, by, bw, bh);
            g.fill(bx - 1, by - 1, bx + bw + 1, by + bh + 1, hover ? COL_GOLD : COL_BRASS);
            g.fill(bx, by, bx + bw, by + bh, hover ? COL_TILE_HOVER : COL_TILE);
            ItemStack icon = bp == null ? ItemStack.EMPTY : resolvePageIcon(bp.image);
            // The icon is drawn only on tiles taller than 30 px, with scale min(2.6, (bh-20)/15).
            // For example, a 1x1 tile (bh 36) gets about 1.07, and a 2x2 tile (bh 76) is capped at
            // 2.6.
            if (!icon.isEmpty() && bh > 30) {
                drawIconCentered(g, icon, bx + bw / 2, by + 2 + (bh - 18) / 2, Math.min(2.6f, (bh - 20) / 15f));
            }
            if (bp != null) {
                g.drawCenteredString(this.font, trim(bp.title.isEmpty() ? bp.id : bp.title, bw - 6),
                        bx + bw / 2, by + bh - 12, COL_TEXT);
            } else {
                g.drawCenteredString(this.font, "?", bx + bw / 2, by + bh - 12, COL_BAD);
            }
        }
        g.drawString(this.font, "клик по клетке — поставить, клик по плитке — убрать",
                gx, gy + gh + 6, COL_DIM);
    }

    private void renderBottomButtons(GuiGraphics g, int mouseX, int mouseY) {
        drawSmallButton(g, this.x0 + 8, this.y0 + this.panelH - 84, 72, "+ ДОБАВИТЬ", mouseX, mouseY);
        drawSmallButton(g, this.x0 + 84, this.y0 + this.panelH - 84, 72, "- УДАЛИТЬ", mouseX, mouseY);

        // The save button is taller (20 px) and wider than the others and uses its own green fill;
        // its rectangle matches the save hit-test in mouseClicked.
        int sx = this.x0 + 8;
        int sy = this.y0 + this.panelH - 64;
        boolean hover = in(mouseX, mouseY, sx, sy, 150, 20);
        g.fill(sx - 1, sy - 1, sx + 152, sy + 22, hover ? COL_GOLD : COL_BRASS);
        g.fill(sx, sy, sx + 150, sy + 20, 0xFF2F6B3A);
        if (hover) {
            g.fill(sx, sy, sx + 150, sy + 20, 822071902);
        }
        g.drawCenteredString(this.font, "СОХРАНИТЬ НА СЕРВЕР", sx + 75, sy + 6, 0xFFE9FFE9);

        drawSmallButton(g, this.x0 + 8, this.y0 + this.panelH - 40, 72, "ПОСМОТРЕТЬ", mouseX, mouseY);
        drawSmallButton(g, this.x0 + 84, this.y0 + this.panelH - 40, 72, "ЗАКРЫТЬ", mouseX, mouseY);
    }

    private void renderStatus(GuiGraphics g) {
        // The message is shown for five seconds after saveStatusAt, in green unless it starts with
        // "ошибка", and is cleared on the first frame after that.
        if (this.saveStatus != null && this.now - this.saveStatusAt < 5000) {
            boolean ok = !this.saveStatus.startsWith("ошибка");
            g.drawCenteredString(this.font, trim(this.saveStatus, 200), this.x0 + this.panelW / 2,
                    this.y0 + this.panelH - 10, ok ? COL_GOOD : COL_BAD);
        } else if (this.saveStatus != null && this.now - this.saveStatusAt >= 5000) {
            this.saveStatus = null;
        }
    }

    private void renderGallery(GuiGraphics g, int mouseX, int mouseY) {
        // The overlay fills the whole panel with a mostly opaque colour, covering the edit boxes
        // drawn earlier in the frame.
        g.fill(this.x0, this.y0, this.x0 + this.panelW, this.y0 + this.panelH, 0xE60B0C11);
        g.fill(this.x0, this.y0, this.x0 + this.panelW, this.y0 + 2, COL_BRASS);
        g.fill(this.x0, this.y0 + this.panelH - 2, this.x0 + this.panelW, this.y0 + this.panelH, COL_BRASS);
        g.drawString(this.font, "ГАЛЕРЕЯ КРЕЙТ-АРТОВ (" + this.gallery.size() + ")", this.x0 + 12, this.y0 + 8, COL_GOLD);
        drawSmallButton(g, this.x0 + this.panelW - 86, this.y0 + 12, 78, "ЗАКРЫТЬ", mouseX, mouseY);

        BurmaldaMenuConfig.MenuPage page = currentPage();
        int tile = 44;
        int gx = this.x0 + 20;
        int gy = this.y0 + 34;
        int cols = Math.max(1, (this.panelW - 40) / tile);
        int rows = Math.max(1, (this.y0 + this.panelH - 16 - gy) / tile);
        int total = (this.gallery.size() + cols - 1) / cols;
        // Clamps the scroll to the last page of rows. For example, 3 rows of items with 6 visible
        // rows gives a maximum of 0.
        this.galleryScroll = Math.max(0, Math.min(Math.max(0, total - rows), this.galleryScroll));
        for (int i = 0; i < this.gallery.size(); i++) {
            int iCol = i % cols;
            int iRow = i / cols;
            int ty = gy + (iRow - this.galleryScroll) * tile;
            // Tiles whose row lies far outside the grid area are skipped rather than drawn.
            if (ty < gy - tile || ty > this.y0 + this.panelH - 20) {
                continue;
            }
            int tx = gx + iCol * tile;
            String artId = this.gallery.get(i);
            // The tile matching the page's current image gets a gold frame, and tiles without a
            // resolvable item get a plain filled square.
            boolean chosen = page != null && artId.equals(page.image);
            boolean hover = in(mouseX, mouseY, tx, ty, tile - 4, tile - 4);
            g.fill(tx - 1, ty - 1, tx + tile - 3, ty + tile - 3, chosen ? COL_GOLD : hover ? COL_BRASS_BRIGHT : COL_BORDER);
            ItemStack icon = resolvePageIcon(artId);
            if (!icon.isEmpty()) {
                drawIconCentered(g, icon, tx + tile / 2 - 2, ty + tile / 2 - 2, 2.4f);
            } else {
                g.fill(tx, ty, tx + tile - 4, ty + tile - 4, 0xFF22262F);
            }
        }
        g.drawCenteredString(this.font, "клик — выбрать предмет для страницы · колесо — прокрутка",
                this.x0 + this.panelW / 2, this.y0 + this.panelH - 12, COL_DIM);
    }

    // === pomoshchniki ===

    private void drawSmallButton(GuiGraphics g, int x, int y, int w, String text, int mouseX, int mouseY) {
        // Shared 14 px button whose hover state is computed from the same rectangle the click code
        // tests.
        boolean hover = in(mouseX, mouseY, x, y, w, 14);
        g.fill(x - 1, y - 1, x + w + 1, y + 15, hover ? COL_GOLD : COL_BRASS);
        g.fill(x, y, x + w, y + 14, hover ? COL_TILE_HOVER : COL_TILE);
        g.drawCenteredString(this.font, text, x + w / 2, y + 3, hover ? COL_GOLD : COL_DIM);
    }

    /** Indeks stranicy pod kursorom v spiske, libo -1. */
    private int pageAt(int mx, int my) {
        int ly = this.y0 + 40;
        int lh = this.panelH - 40 - 92;
        // The x test includes x0+158 itself while the y test is half-open, and an empty page list
        // never matches. Example: my = y0+70 with pagesScroll 2 gives 30/14+2 = 4.
        if (this.cfg.pages.isEmpty() || mx < this.x0 + 8 || mx > this.x0 + 158 || my < ly || my >= ly + lh) {
            return -1;
        }
        int row = (my - ly) / 14 + this.pagesScroll;
        return row >= 0 && row < this.cfg.pages.size() ? row : -1;
    }

    private BurmaldaMenuConfig.MenuButtonDef buttonCovering(int col, int row) {
        // Returns the first button whose footprint contains the cell; placement refuses overlaps,
        // so normally at most one matches.
        for (BurmaldaMenuConfig.MenuButtonDef b : this.cfg.buttons) {
            if (col >= b.col && col < b.col + b.w && row >= b.row && row < b.row + b.h) {
                return b;
            }
        }
        return null;
    }

    private ItemStack resolvePageIcon(String image) {
        if (image == null || image.isBlank()) {
            return ItemStack.EMPTY;
        }
        try {
            // A bare name is read in the minecraft namespace, so "diamond" becomes
            // minecraft:diamond. A malformed id throws and is caught below.
            ResourceLocation id = image.contains(":") ? ResourceLocation.parse(image)
                    : ResourceLocation.fromNamespaceAndPath("minecraft", image);
            var item = BuiltInRegistries.ITEM.get(id);
            // An unknown id resolves to air in the item registry, which is treated the same as no
            // icon.
            return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        } catch (Throwable t) {
            return ItemStack.EMPTY;
        }
    }

    /** Risuet predmet s centrom v cx,cy i masshtabom (1.0 = 16px). */
    private void drawIconCentered(GuiGraphics g, ItemStack stack, int cx, int cy, float scale) {
        if (stack == null || stack.isEmpty() || scale <= 0f) {
            return;
        }
        g.pose().pushPose();
        // The item is drawn 16 px square, so shifting by 8*scale centres it. For example, at scale
        // 2 the 32 px item starts 16 px up and left of cx,cy.
        g.pose().translate(cx - 8f * scale, cy - 8f * scale, 0f);
        g.pose().scale(scale, scale, 1f);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
    }

    /** Obrezaet tekst pod zadannuyu shirinu s "...". */
    private String trim(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        // Text that already fits is returned unchanged; otherwise one character at a time is
        // dropped until text plus "..." fits, always keeping at least one character.
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        while (text.length() > 1 && this.font.width(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private static boolean in(int mx, int my, int x, int y, int w, int h) {
        // Half-open rectangle test: the left and top edges are inside, the right and bottom edges
        // are not.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void clickSound() {
        clickSound(1.0f);
    }

    /**
     * Plays the UI click at the given pitch and half volume; callers use lower pitches for
     * removals and higher ones for additions. Any failure is ignored.
     */
    private void clickSound(float pitch) {
        if (this.minecraft == null) {
            return;
        }
        try {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.UI_BUTTON_CLICK.value(), pitch, 0.5f));
        } catch (Throwable ignored) {
            // zvuk ne glavnoe
        }
    }
}
