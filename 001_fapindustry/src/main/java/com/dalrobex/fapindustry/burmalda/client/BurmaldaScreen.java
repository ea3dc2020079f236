/*
 * Runs a client-side Minecraft screen for an item upgrade roulette: the player picks an inventory
 * item as input and a catalog entry worth at least as much as the target, the server prices the
 * input and decides each spin, and a needle sweeps a dial whose liquid level shows the chance.
 * Catalog parts, value answers and spin results enter through the public on* hooks, or through the
 * static buffer that the constructor replays. Picking an input sends a Query and the button sends
 * a Spin. Dismissing or resizing away a known win sends a Claim, and closing during a spin or over
 * an unclaimed win sends a Cancel. Each render call stamps the time, steps the idle, spin, land
 * and result states, rebuilds the filtered catalog when it is marked dirty, and then draws back to
 * front. tick only refreshes the inventory rows, and init recomputes every layout field that
 * drawing and hit-testing read.
 */
package com.dalrobex.fapindustry.burmalda.client;

import com.dalrobex.fapindustry.burmalda.BurmaldaPayloads;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Burmalda upgrade roulette: pick an inventory item on the left and a catalog
 * target on the right, then spin the dial.
 */
public final class BurmaldaScreen extends Screen {

    /** Catalog parts that arrived while no screen was open; replayed when the screen is constructed. */
    private static final List<BurmaldaPayloads.Catalog> PENDING_CATALOG = new CopyOnWriteArrayList<>();

    /**
     * Palette as ARGB ints, with alpha in the top byte. COL_HOVER has low alpha so it tints a card
     * or slot drawn underneath it instead of hiding it.
     */
    private static final int COL_BG = 0xF21E160B;
    private static final int COL_BG_DEEP = 0xFF140E06;
    private static final int COL_BORDER = 0xFF8A6A24;
    private static final int COL_HEADER = 0xFF2C2008;
    private static final int COL_SLOT = 0xFF191207;
    private static final int COL_SLOT_BORDER = 0xFF57431A;
    private static final int COL_HOVER = 0x28FFFFFF;
    private static final int COL_SELECTED = 0xFF3E2F10;
    private static final int COL_TEXT = 0xFFF2E7CC;
    private static final int COL_DIM = 0xFFB39B67;
    private static final int COL_GOLD = 0xFFFFD25E;
    private static final int COL_GOOD = 0xFF6FE07A;
    private static final int COL_BAD = 0xFFF65B5B;
    private static final int COL_NAVY = 0xFF16246B;

    /**
     * Dial radii in pixels around (dialCX, dialCY). The liquid and the ticks use DIAL_R, and the
     * bezel disc, the title above the dial and the odds line below it are placed from DIAL_BEZEL.
     * NEEDLE_IN is where the needle blade starts along its rotated x axis.
     */
    private static final int DIAL_R = 54;
    private static final int DIAL_BEZEL = 63;
    private static final int NEEDLE_IN = 14;
    private static final int NEEDLE_OUT = DIAL_R - 2;
    private static final int SECTOR_IN = 9;

    /**
     * Tier colours shared by chanceTierColor (bands of target/input ratio) and priceTierColor
     * (decades of value), so one palette marks rarity in both places.
     */
    private static final int TIER_GRAY = 0xFFB0C3D9;
    private static final int TIER_BLUE = 0xFF4B69FF;
    private static final int TIER_PURPLE = 0xFF8847FF;
    private static final int TIER_PINK = 0xFFD32CE6;
    private static final int TIER_RED = 0xFFEB4B4B;
    private static final int TIER_GOLD = 0xFFFFD700;

    /**
     * Footer lines, one shown at a time; renderBottom advances footerIdx every 6 seconds, and only
     * when the layout is not cramped.
     */
    private static final String[] FOOTER_MEMES = {
            "Стрелка не врёт. Врёт только твоя удача.",
            "Один предмет. Один шанс. Омайгад или в туман.",
            "Гигачад крутит на золото. Чепушила — на сдачу.",
            "Попал в сектор — забирай. Промазал — в туман.",
            "Чем жирнее цель — тем тоньше сектор. Так устроена Бурмалда."
    };

    private static final long SPIN_MS = 2400L;
    private static final long RAMP_MS = 400L;
    private static final double V_PLATEAU = 0.78;
    private static final long SPIN_MIN_MS = 900L;
    private static final long LAND_MIN_MS = 1500L;
    private static final long LAND_MAX_MS = 5200L;
    private static final long LAND_HOLD_MS = 950L;
    /**
     * Degrees added to the needle on every idle frame; see the ST_IDLE branch of tickStates for
     * where this drift settles.
     */
    private static final double IDLE_DRIFT = 0.4;
    /**
     * State values.
     */
    private static final int ST_IDLE = 0;
    /**
     * States run in the order IDLE, SPIN, LAND, RESULT and back to IDLE. SPIN can also drop
     * straight back to IDLE on a server error message or a timeout, and init forces IDLE on every
     * resize.
     */
    private static final int ST_SPIN = 1;
    private static final int ST_LAND = 2;
    private static final int ST_RESULT = 3;

    /**
     * Open payload that supplies the cooldown, the chance curve (baseChance, exponent, minChance)
     * and the spin statistics shown in the header.
     */
    private final BurmaldaPayloads.Open cfg;
    /**
     * Used only to pick where the needle stops inside or outside the liquid; whether a spin wins
     * comes from the server's Result.
     */
    private final Random random = new Random();

    // ---- catalog / availability -------------------------------------------
    private final List<BurmaldaPayloads.CatalogEntry> catalogEntries = new ArrayList<>();
    /**
     * catalogTotalParts is the largest totalParts seen since the last part 0, and
     * catalogPartsReceived counts parts since then. While received < total, the catalog grid shows
     * a loading counter instead of cards.
     */
    private int catalogTotalParts;
    private int catalogPartsReceived;
    /**
     * Parallel arrays: filteredIds[i] and filteredValues[i] describe the same catalog card. Both
     * are replaced together by rebuildFiltered and are indexed directly by catalog hit-testing and
     * drawing.
     */
    private long[] filteredValues = new long[0];
    private int[] filteredIds = new int[0];
    /**
     * Set when the catalog, the input's price or the catalog search text changes; render rebuilds
     * the filtered arrays at most once per frame when it is set.
     */
    private boolean filterDirty = true;
    /**
     * Maps numeric item id to its hover name. Entries are added on first lookup and kept for the
     * life of the screen.
     */
    private final Map<Integer, String> nameCache = new HashMap<>();

    // ---- selection / server state -----------------------------------------
    private int selectedSlot = -1;
    /**
     * selectedSlot is an inventory slot index, with -1 meaning no input. priced becomes true only
     * after a server Value answer for that same slot reports a price, and selectedValue stays 0
     * until then.
     */
    private boolean priced;
    private long selectedValue;
    /**
     * targetItemId is a numeric item registry id, with -1 meaning no target; targetValue is the
     * catalog value copied from the card that was clicked.
     */
    private int targetItemId = -1;
    private long targetValue;

    /**
     * stateStart is the wall-clock millisecond the current state began. now is read from
     * System.currentTimeMillis at the start of each render, so all timing in one frame uses the
     * same instant.
     */
    private int state = ST_IDLE;
    private long stateStart;
    private long now;
    /**
     * pendingResult holds the server Result as soon as it arrives. shownResult takes it only when
     * the landing ends, and the overlay, the claim logic and the hand colour read shownResult.
     */
    private BurmaldaPayloads.Result pendingResult;
    private BurmaldaPayloads.Result shownResult;
    /**
     * localError is drawn in the footer for 4 seconds after lastErrorAt, and only while the state
     * is IDLE.
     */
    private String localError;
    /**
     * Set to now + cfg.cooldownMs when a spin starts, and reset to 0 when the server answers with
     * an error message so the button works again at once.
     */
    private long cooldownUntil;
    private long lastErrorAt;

    // ---- roulette animation ------------------------------------------------
    private double needleAngle = 90.0;
    /**
     * needleSpeed is in degrees per 16 ms frame and drives the tick pitch and the motion trail.
     * needleVelMs is in degrees per millisecond and seeds the landing sweep. needleAngle uses
     * screen coordinates with y down, so 90 degrees points straight down into the liquid.
     */
    private double needleSpeed;
    private double needleVelMs;
    /**
     * lastFrameNow is the time of the previous render; it is 0 before the first frame, and
     * tickStates then assumes a 16 ms step.
     */
    private long lastFrameNow;
    /**
     * Smoothed chance used for the idle liquid level; tickStates moves it 12% of the way toward
     * the live chance each frame.
     */
    private double chanceDisplay;
    /**
     * Decides whether the dial ticks turn gold or dim during LAND and RESULT; set from the server
     * Result when it arrives during SPIN.
     */
    private boolean landedWin;
    /**
     * Index of the last 30-degree mark that played a click, so each mark clicks once as the needle
     * passes it.
     */
    private long lastTickMark = -1L;
    /**
     * Landing plan written by beginLanding: the angle where the sweep starts and the total degrees
     * to travel, including whole turns.
     */
    private double landStartAngle;
    private double landDelta;
    private double landTargetChance;
    /**
     * Length of the main landing sweep, and the start velocity in degrees per ms that the
     * deceleration curve is matched to.
     */
    private long landDurationMs = 2200L;
    private double landV0 = 0.5;

    // ---- inventory cache ---------------------------------------------------
    private final List<InvRow> invRows = new ArrayList<>();

    // ---- scrolling ---------------------------------------------------------
    private int invScroll;
    /**
     * Scroll offsets count grid rows, not pixels; each row is INV_PITCH_Y pixels tall.
     */
    private int catalogScroll;
    /**
     * Set when a left click lands on a scrollbar zone and cleared on any mouse release. While set,
     * mouseDragged moves the list even if the pointer leaves the bar.
     */
    private boolean draggingInvScroll;
    private boolean draggingCatScroll;

    // ---- layout ------------------------------------------------------------
    private boolean cramped;
    /**
     * Nested rectangles computed by init: the device housing (dev*), the screen area inside its
     * bezel (scr*) and the panel inside that (x0, y0, panelW, panelH).
     */
    private int devX, devY, devW, devH;
    private int scrX, scrY, scrW, scrH;
    /**
     * cramped is true when panelH < 320. It hides the header band, the slot labels, the odds line
     * and the rotating footer, and it moves the dial and the error line.
     */
    private int x0, y0, panelW, panelH;
    private int backH = 13;
    private int backX, backY, backW;
    private float titleScale = 2.2f;
    private long openedAt;
    /**
     * Angles advanced each frame in proportion to elapsed time so the footer gears turn at the
     * same speed at any frame rate.
     */
    private double gearAngle1;
    private double gearAngle2;
    private double crankAngle;
    /**
     * Both list columns share listTop and listBottom, so both grids show the same number of
     * visible rows.
     */
    private int listTop, listBottom;
    private int invListX, invListW, invGridX, invGridY, invGridCols;
    private int catListX, catListW, catGridX, catGridY, catGridCols;
    private int centerX, dialCX, dialCY;
    private int inputSlotX, inputSlotY, targetSlotX, targetSlotY;
    /**
     * Spin button rectangle; its width and height stay fixed and init only moves its top-left
     * corner.
     */
    private int buttonX, buttonY, buttonW = 150, buttonH = 24;
    private EditBox searchBox;
    /**
     * Captured at the start of init, before the edit boxes are rebuilt, so keyboard focus comes
     * back to the same field after a resize.
     */
    private boolean searchHadFocus;
    private EditBox invSearchBox;
    private boolean invSearchHadFocus;
    /**
     * invRows filtered by the inventory search text, still in slot order. Inventory hit-testing
     * and drawing both index this list.
     */
    private final List<InvRow> invView = new ArrayList<>();
    /**
     * Catalog value per item id, used to price inventory cards. If the catalog lists an id more
     * than once, the last entry wins.
     */
    private final Map<Integer, Long> valueById = new HashMap<>();
    /**
     * footerIdx selects the FOOTER_MEMES line and footerSwap is when it last changed.
     */
    private int footerIdx;
    private long footerSwap;

    // card geometry for the compact list grids
    private static final int INV_CARD_W = 28;
    private static final int INV_CARD_H = 48;
    /**
     * Cards are 28x48 on a 30x50 pitch, leaving a 2-pixel gap. The pitch drives layout,
     * hit-testing and the visible row count, while the card size only drives drawing and hover.
     */
    private static final int INV_PITCH_X = 30;
    private static final int INV_PITCH_Y = 50;

    /**
     * The title text is passed to Screen; the screen draws its own title in renderTitle.
     */
    public BurmaldaScreen(BurmaldaPayloads.Open cfg) {
        super(Component.literal("Бурмалдроп"));
        this.cfg = cfg;
        // Replays parts buffered while no screen was open, in arrival order. Since part 0 resets
        // the catalog, a buffer that spans two catalog sends ends up holding only the later one.
        if (!PENDING_CATALOG.isEmpty()) {
            for (BurmaldaPayloads.Catalog part : PENDING_CATALOG) {
                applyCatalogPart(part);
            }
            PENDING_CATALOG.clear();
        }
    }

    // =====================================================================
    //  network hooks + cached data
    // =====================================================================

    /** Buffers a catalog part for the next screen; the buffer is dropped once it holds more than 16 parts. */
    static void bufferCatalogPart(BurmaldaPayloads.Catalog catalog) {
        PENDING_CATALOG.add(catalog);
        // The whole buffer is dropped on the 17th part, and buffering starts again from the next
        // part. A catalog longer than 16 parts therefore loses its first parts, including part 0,
        // if it arrives while no screen is open.
        if (PENDING_CATALOG.size() > 16) {
            PENDING_CATALOG.clear();
        }
    }

    /**
     * Applies a part straight to this open screen.
     */
    public void onCatalogPart(BurmaldaPayloads.Catalog catalog) {
        applyCatalogPart(catalog);
    }

    /**
     * Part 0 clears the catalog, and every other part is appended in the order received; part
     * indexes are not checked for order or gaps. Example: with totalParts 3, the grid shows a 1/3
     * then a 2/3 loading counter and shows cards once the third part is applied.
     */
    private void applyCatalogPart(BurmaldaPayloads.Catalog catalog) {
        if (catalog.partIndex() == 0) {
            catalogEntries.clear();
            catalogPartsReceived = 0;
            catalogTotalParts = 0;
        }
        // Part 0 resets the total as well; later parts can only raise it.
        this.catalogTotalParts = Math.max(this.catalogTotalParts, catalog.totalParts());
        this.catalogEntries.addAll(catalog.entries());
        this.catalogPartsReceived++;
        this.filterDirty = true;
        // valueById is rebuilt from the whole list after every part, so inventory prices update as
        // parts stream in.
        rebuildValueById();
    }

    /**
     * Full rebuild rather than an incremental update, so entries from a catalog replaced by a
     * later part 0 do not linger.
     */
    private void rebuildValueById() {
        valueById.clear();
        for (BurmaldaPayloads.CatalogEntry entry : catalogEntries) {
            valueById.put(entry.itemId(), entry.value());
        }
    }

    /**
     * Answers are matched to the current input by slot only. An answer for a slot that is no
     * longer selected is ignored, which drops a stale answer after the player changes the input.
     */
    public void onValueResponse(BurmaldaPayloads.Value value) {
        if (value.slot() == this.selectedSlot) {
            this.priced = value.priced();
            this.selectedValue = value.priced() ? value.value() : 0L;
            this.filterDirty = true;
            // The catalog only offers targets worth at least the input. A target that became
            // cheaper than the newly priced input is therefore cleared, e.g. target 400 with input
            // priced 500.
            if (this.targetItemId >= 0 && this.targetValue < this.selectedValue) {
                this.targetItemId = -1;
                this.targetValue = 0L;
            }
        }
    }

    /**
     * A non-empty message is a refusal: the screen returns to IDLE, drops both results, shows the
     * message and clears the cooldown. Otherwise, during SPIN the result also sets landedWin, and
     * tickStates starts the landing once at least 1100 ms have passed.
     */
    public void onSpinResult(BurmaldaPayloads.Result result) {
        if (!result.message().isEmpty()) {
            this.state = ST_IDLE;
            this.stateStart = this.now;
            this.pendingResult = null;
            this.shownResult = null;
            this.localError = result.message();
            this.lastErrorAt = this.now;
            this.cooldownUntil = 0L;
            return;
        }
        if (this.state == ST_SPIN) {
            this.pendingResult = result;
            this.landedWin = result.success();
            this.landTargetChance = result.success() ? 1.0 : 0.0;
        } else {
            // Outside SPIN the result is only stored. The idle state never turns it into a
            // landing; a later startSpin clears it, and init or onClose read it only through the
            // state and result checks shown there.
            this.pendingResult = result;
        }
    }

    // =====================================================================
    //  layout
    // =====================================================================

    @Override
    protected void init() {
        // Screen calls init when the screen opens and again on every resize, so every layout field
        // below is recomputed from the current width and height.
        this.searchHadFocus = this.searchBox != null && this.searchBox.isFocused();
        this.invSearchHadFocus = this.invSearchBox != null && this.invSearchBox.isFocused();

        // Tall screens use a 2.6x title and a 56-pixel header. Below 330 pixels the title is 1.8x
        // and the header is max(36, 22 + 16) = 38 pixels, because 9 x 1.8 = 16.2 truncates to 16.
        this.titleScale = this.height >= 330 ? 2.6f : 1.8f;
        int headerBlock = this.height >= 330 ? 56 : Math.max(36, 22 + (int) (9.0f * this.titleScale));
        // The housing is capped at 560x430 and otherwise fills the window minus a small margin.
        // Example: a 480-pixel-tall window gives devH = min(430, 480 - 56 - 4) = 420.
        this.devW = Math.min(560, this.width - 8);
        this.devH = Math.min(430, this.height - headerBlock - 4);
        this.devX = (this.width - devW) / 2;
        this.devY = headerBlock;

        // screen area inset inside the device frame, then the panel inside the screen.
        this.scrX = this.devX + 16;
        this.scrY = this.devY + 24;
        this.scrW = this.devW - 32;
        // The screen area leaves 24 pixels above for the top band and 34 below for the footer
        // plate. Example: devH 420 gives scrH 362 and panelH 358 (not cramped), and devH 300 gives
        // panelH 238 (cramped).
        int footerBlockH = 34;
        this.scrH = this.devH - 24 - footerBlockH;
        this.x0 = this.scrX + 2;
        this.y0 = this.scrY + 2;
        this.panelW = this.scrW - 4;
        this.panelH = this.scrH - 4;
        this.cramped = this.panelH < 320;

        String backText = "< В МЕНЮ";
        // The back button is at least 64 pixels wide and grows with its label width plus 12 pixels
        // of padding.
        this.backW = Math.max(64, this.font.width(backText) + 12);
        this.backX = this.x0 + 8;
        this.backY = this.y0 + 6;
        this.backH = 14;

        // Each list takes half of what is left after 200 pixels for the centre column, clamped to
        // 120..148. Example: panelW 524 gives (524 - 200) / 2 = 162, clamped to 148.
        int listW = Math.max(120, Math.min(148, (this.panelW - 200) / 2));
        this.invListW = listW;
        this.catListW = listW;
        this.invListX = this.x0 + 8;
        this.catListX = this.x0 + this.panelW - listW - 8;
        this.listTop = this.y0 + 27;
        this.listBottom = this.y0 + this.panelH - (this.cramped ? 24 : 38);
        // Columns that fit the list width minus 8 pixels, at least 2. For listW 148 that is 140 /
        // 30 = 4 columns, and the centring offset is (148 - 120 + 2) / 2 = 15, where the +2
        // accounts for the missing gap after the last card.
        this.invGridCols = Math.max(2, (listW - 8) / INV_PITCH_X);
        this.catGridCols = this.invGridCols;
        this.invGridX = this.invListX + (listW - (this.invGridCols * INV_PITCH_X) + 2) / 2;
        this.catGridX = this.catListX + (listW - (this.catGridCols * INV_PITCH_X) + 2) / 2;
        // Cards start 34 pixels below listTop, under the 14-pixel title bar and the search box
        // placed at listTop + 16 with height 14.
        this.invGridY = this.listTop + 34;
        this.catGridY = this.listTop + 34;

        this.centerX = this.x0 + (this.panelW / 2);
        this.dialCX = this.centerX;
        // In a cramped panel the dial is pinned 96 pixels below the panel top; otherwise it sits
        // 76 pixels below the list tops.
        this.dialCY = this.cramped ? this.y0 + 96 : this.listTop + 76;
        this.inputSlotX = this.centerX - 68;
        this.targetSlotX = this.centerX + 36;
        this.buttonX = this.centerX - (this.buttonW / 2);
        // The button sits 86 pixels under the dial bezel but never closer than 10 pixels to the
        // panel bottom. The two 32-pixel slots sit 42 pixels above it, leaving room for their
        // price labels.
        this.buttonY = Math.min(this.dialCY + DIAL_BEZEL + 86, this.y0 + this.panelH - 10 - this.buttonH);
        this.inputSlotY = this.buttonY - 42;
        this.targetSlotY = this.inputSlotY;

        // Old edit boxes are removed before new ones are added, so widgets do not pile up across
        // resizes. The query text is read from the old box and carried into the new one.
        if (this.searchBox != null) {
            removeWidget(this.searchBox);
        }
        if (this.invSearchBox != null) {
            removeWidget(this.invSearchBox);
        }
        String oldQuery = this.searchBox == null ? "" : this.searchBox.getValue();
        this.searchBox = new EditBox(this.font, this.catListX + 4, this.listTop + 16, this.catListW - 8, 14,
                Component.literal("поиск каталога"));
        this.searchBox.setHint(Component.literal("поиск..."));
        this.searchBox.setMaxLength(40);
        this.searchBox.setValue(oldQuery);
        // Typing in the catalog search only resets its scroll and marks the filter dirty, and
        // render rebuilds it on the next frame. Typing in the inventory search filters at once,
        // because the inventory view has no dirty flag.
        this.searchBox.setResponder(value -> {
            this.catalogScroll = 0;
            this.filterDirty = true;
        });
        addRenderableWidget(this.searchBox);

        String oldInvQuery = this.invSearchBox == null ? "" : this.invSearchBox.getValue();
        this.invSearchBox = new EditBox(this.font, this.invListX + 4, this.listTop + 16, this.invListW - 8, 14,
                Component.literal("поиск инвентаря"));
        this.invSearchBox.setHint(Component.literal("поиск..."));
        this.invSearchBox.setMaxLength(40);
        this.invSearchBox.setValue(oldInvQuery);
        this.invSearchBox.setResponder(value -> {
            this.invScroll = 0;
            applyInvFilter();
        });
        addRenderableWidget(this.invSearchBox);

        // Restores focus to whichever search box had it before the rebuild; with neither focused,
        // focus is cleared so typing does not reach a box.
        if (this.searchHadFocus) {
            setFocused(this.searchBox);
        } else if (this.invSearchHadFocus) {
            setFocused(this.invSearchBox);
        } else {
            setFocused(null);
        }

        // Any resize returns the screen to idle and drops a pending or shown result. The server
        // hears of it first: a win already known is claimed, as a click on its card does, and a
        // spin still waiting for its result is cancelled, as closing does.
        BurmaldaPayloads.Result known = this.shownResult != null ? this.shownResult : this.pendingResult;
        if (known != null && known.success()) PacketDistributor.sendToServer(new BurmaldaPayloads.Claim());
        else if (this.state == ST_SPIN || this.state == ST_LAND) PacketDistributor.sendToServer(new BurmaldaPayloads.Cancel());
        // The reset runs after the packets above, because those checks read the state and results
        // that are cleared here.
        this.state = ST_IDLE;
        this.stateStart = 0L;
        this.pendingResult = null;
        this.shownResult = null;
        this.filterDirty = true;
        applyInvFilter();
    }

    // =====================================================================
    //  per-tick logic
    // =====================================================================

    @Override
    public void tick() {
        // Runs once per client tick, so inventory counts and the input selection follow item
        // pickups and drops while the screen is open.
        super.tick();
        rebuildInventoryCache();
    }

    /**
     * Lists every non-empty slot among the first 36, which in the player Inventory are the hotbar
     * and main slots. Each row shows the total count of that item across all those slots. Example:
     * 64 stone in slot 0 and 10 in slot 5 give two rows, each showing x74.
     */
    private void rebuildInventoryCache() {
        this.invRows.clear();
        if (this.minecraft == null || this.minecraft.player == null) {
            applyInvFilter();
            return;
        }
        Inventory inv = this.minecraft.player.getInventory();
        // Keyed by slot index, so rows come out in slot order; totals is keyed by Item, so
        // differently named or enchanted stacks of one item share a total.
        TreeMap<Integer, ItemStack> representatives = new TreeMap<>();
        HashMap<Item, Integer> totals = new HashMap<>();
        for (int i = 0; i < Math.min(36, inv.getContainerSize()); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                representatives.putIfAbsent(i, stack);
                totals.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }
        for (var entry : representatives.entrySet()) {
            // The slot is read again, and the row keeps a fresh one-item stack of the same Item,
            // without the slot's count or components, for icons and tooltips.
            ItemStack live = inv.getItem(entry.getKey());
            if (live.isEmpty()) {
                continue;
            }
            Integer total = totals.get(live.getItem());
            this.invRows.add(new InvRow(entry.getKey(), new ItemStack(live.getItem()), total == null ? 1 : total));
        }
        this.invRows.sort(Comparator.comparingInt(InvRow::slotIndex));
        // Only emptiness is checked: if the selected slot is emptied the input is cleared, while a
        // different item now in that slot keeps the selection and its price.
        if (this.selectedSlot >= 0) {
            ItemStack selected = inv.getItem(this.selectedSlot);
            if (selected.isEmpty() || selected.getCount() <= 0) {
                clearInput();
            }
        }
        applyInvFilter();
    }

    /**
     * Case-insensitive substring match against both the hover name and the registry key string
     * such as minecraft:stone. An empty query keeps every row. The scroll is then clamped because
     * the view may have shrunk.
     */
    private void applyInvFilter() {
        String query = this.invSearchBox == null ? "" : this.invSearchBox.getValue().trim().toLowerCase();
        this.invView.clear();
        for (InvRow row : this.invRows) {
            if (!query.isEmpty()) {
                String name = displayName(BuiltInRegistries.ITEM.getId(row.stack().getItem())).toLowerCase();
                String id = BuiltInRegistries.ITEM.getKey(row.stack().getItem()).toString().toLowerCase();
                if (!name.contains(query) && !id.contains(query)) {
                    continue;
                }
            }
            this.invView.add(row);
        }
        this.invScroll = clampRowScroll(this.invScroll, this.invView.size(), this.invGridCols, visibleInvRows());
    }

    /**
     * Whole card rows that fit between the grid top and listBottom, at least 1. Example: a
     * 259-pixel grid area gives (259 - 2) / 50 = 5 rows.
     */
    private int visibleInvRows() {
        return Math.max(1, (this.listBottom - this.invGridY - 2) / INV_PITCH_Y);
    }

    /**
     * Left empty so opening the screen focuses no widget; init already decides focus.
     */
    @Override
    protected void setInitialFocus() {
    }

    // =====================================================================
    //  input
    // =====================================================================

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
    }

    /**
     * Both background hooks are emptied. render paints its own dim fill and vignette, and
     * super.render calls renderBackground before drawing widgets, so a default background would
     * otherwise cover everything drawn before that call.
     */
    @Override
    protected void renderBlurredBackground(float partial) {
    }

    /**
     * While a search box has focus it receives every key, and its return value is passed on.
     * Escape (GLFW key 256) only unfocuses the box. With no box focused, Escape reaches
     * super.keyPressed, which closes the screen through onClose.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.searchBox != null && this.searchBox.isFocused()) {
            if (keyCode == 256) {
                this.searchBox.setFocused(false);
                return true;
            }
            return this.searchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        if (this.invSearchBox != null && this.invSearchBox.isFocused()) {
            if (keyCode == 256) {
                this.invSearchBox.setFocused(false);
                return true;
            }
            return this.invSearchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        // the inventory key is not handled by this screen.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return false;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Hit zone about 12 pixels wide around the 3-pixel track drawn by drawScrollbar, from the top
     * of the grid down to listBottom.
     */
    private boolean isOverInvScrollbar(double mouseX, double mouseY) {
        int barX = this.invListX + this.invListW - 6;
        int gridY = this.invGridY;
        int gridH = this.listBottom - this.invGridY;
        return mouseX >= barX - 4 && mouseX <= barX + 8 && mouseY >= gridY && mouseY <= gridY + gridH;
    }

    private boolean isOverCatScrollbar(double mouseX, double mouseY) {
        int barX = this.catListX + this.catListW - 6;
        int gridY = this.catGridY;
        int gridH = this.listBottom - this.catGridY;
        return mouseX >= barX - 4 && mouseX <= barX + 8 && mouseY >= gridY && mouseY <= gridY + gridH;
    }

    /**
     * Maps the pointer's height within the grid area proportionally onto 0..maxScroll rows.
     * Example: 20 items in 4 columns make 5 rows; with 3 visible, maxScroll is 2, and a pointer
     * 75% of the way down gives round(1.5) = 2.
     */
    private void updateInvScrollFromMouse(double mouseY) {
        int top = this.invGridY;
        int height = this.listBottom - this.invGridY;
        int maxScroll = Math.max(0, ((this.invView.size() + this.invGridCols - 1) / Math.max(1, this.invGridCols)) - visibleInvRows());
        // With nothing to scroll, or a grid area of 12 pixels or less, the list is pinned to the
        // top.
        if (maxScroll <= 0 || height <= 12) {
            this.invScroll = 0;
            return;
        }
        double ratio = Math.max(0.0, Math.min(1.0, (mouseY - top) / (double) height));
        this.invScroll = (int) Math.round(ratio * maxScroll);
    }

    private void updateCatScrollFromMouse(double mouseY) {
        int top = this.catGridY;
        int height = this.listBottom - this.catGridY;
        int maxScroll = Math.max(0, ((this.filteredIds.length + this.catGridCols - 1) / Math.max(1, this.catGridCols)) - visibleCardRows());
        if (maxScroll <= 0 || height <= 12) {
            this.catalogScroll = 0;
            return;
        }
        double ratio = Math.max(0.0, Math.min(1.0, (mouseY - top) / (double) height));
        this.catalogScroll = (int) Math.round(ratio * maxScroll);
    }

    /**
     * Drag events go to whichever scrollbar took the press before the widgets see them.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.draggingInvScroll) {
            updateInvScrollFromMouse(mouseY);
            return true;
        }
        if (this.draggingCatScroll) {
            updateCatScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Both flags are cleared on any button release, wherever the pointer is.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        this.draggingInvScroll = false;
        this.draggingCatScroll = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Left clicks are checked in priority order: scrollbars, search-box unfocus, the back button,
     * the result overlay, the spin lock, the slots, the inventory cards, the catalog cards and
     * then the spin button. Each step after the unfocus consumes the click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (isOverInvScrollbar(mouseX, mouseY)) {
                this.draggingInvScroll = true;
                updateInvScrollFromMouse(mouseY);
                return true;
            }
            if (isOverCatScrollbar(mouseX, mouseY)) {
                this.draggingCatScroll = true;
                updateCatScrollFromMouse(mouseY);
                return true;
            }
            // A click outside a focused search box unfocuses it without consuming the click, so
            // the same click can still pick a card.
            if (this.searchBox != null && this.searchBox.isFocused()
                    && !in((int) mouseX, (int) mouseY, this.searchBox.getX(), this.searchBox.getY(),
                    this.searchBox.getWidth(), this.searchBox.getHeight())) {
                this.searchBox.setFocused(false);
            }
            if (this.invSearchBox != null && this.invSearchBox.isFocused()
                    && !in((int) mouseX, (int) mouseY, this.invSearchBox.getX(), this.invSearchBox.getY(),
                    this.invSearchBox.getWidth(), this.invSearchBox.getHeight())) {
                this.invSearchBox.setFocused(false);
            }
        }
        // Other buttons skip all custom handling and go to the widgets through super.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        int mx = (int) mouseX;
        int my = (int) mouseY;
        // The hit area includes the 1-pixel frame drawn around the button. The click sends the
        // chat command burmalda through the player connection, swallows any exception from
        // sending, and does not close this screen itself.
        if (in(mx, my, this.backX - 1, this.backY - 1, this.backW + 2, this.backH + 2)) {
            // the back button sends the burmalda command
            if (this.minecraft != null && this.minecraft.player != null && this.minecraft.player.connection != null) {
                try {
                    this.minecraft.player.connection.sendCommand("burmalda");
                } catch (Throwable ignored) {
                }
                sound(0.7f);
            }
            return true;
        }
        // While the result card is up, every click is consumed. Clicks in the first 400 ms after
        // the card appears do nothing, and later clicks dismiss it.
        if (this.state == ST_RESULT) {
            if (this.now - this.stateStart > 400L) {
                dismissResult();
            }
            return true;
        }
        // During SPIN and LAND clicks are swallowed, so the input and target cannot change while a
        // spin is running.
        if (this.state == ST_SPIN || this.state == ST_LAND) {
            return true;
        }
        // Clicking a filled centre slot clears it: the input slot clears the input and its price,
        // and the target slot clears only the target.
        if (in(mx, my, this.inputSlotX, this.inputSlotY, 32, 32)) {
            clearInput();
            sound(0.8f);
            return true;
        }
        if (in(mx, my, this.targetSlotX, this.targetSlotY, 32, 32)) {
            this.targetItemId = -1;
            this.targetValue = 0L;
            sound(0.8f);
            return true;
        }
        // Grid indexes refer to invView, the filtered list, so the row's slotIndex gives the real
        // inventory slot.
        int invIndex = invCardAt(mx, my);
        if (invIndex >= 0 && invIndex < this.invView.size()) {
            selectInput(this.invView.get(invIndex).slotIndex());
            sound(0.8f);
            return true;
        }
        int catIndex = catCardAt(mx, my);
        // Taking the id and value from the filtered arrays needs no price check, because
        // rebuildFiltered only keeps entries worth at least the input.
        if (catIndex >= 0 && catIndex < this.filteredIds.length) {
            this.targetItemId = this.filteredIds[catIndex];
            this.targetValue = this.filteredValues[catIndex];
            sound(0.8f);
            return true;
        }
        // A click on the button while canSpin is false falls through to super.
        if (in(mx, my, this.buttonX, this.buttonY, this.buttonW, this.buttonH) && canSpin()) {
            startSpin();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * One wheel notch moves one row; only the sign of deltaY is used. Scrolling up gives a
     * positive deltaY and lowers the row offset.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int mx = (int) mouseX;
        int my = (int) mouseY;
        int dir = (int) Math.signum(deltaY);
        if (in(mx, my, this.invListX, this.listTop, this.invListW, this.listBottom - this.listTop)) {
            this.invScroll = clampRowScroll(this.invScroll - dir, this.invView.size(), this.invGridCols,
                    visibleInvRows());
            return true;
        }
        if (in(mx, my, this.catListX, this.listTop, this.catListW, this.listBottom - this.listTop)) {
            this.catalogScroll = clampCatalogScroll(this.catalogScroll - dir);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * Ceiling division turns the item count into rows, and the offset is clamped to 0..rows -
     * visibleRows. Example: 9 items in 4 columns make 3 rows; with 2 visible rows, a scroll of 5
     * becomes 1. An empty list or zero columns gives 0.
     */
    private int clampRowScroll(int scroll, int count, int cols, int visibleRows) {
        if (cols <= 0 || count == 0) {
            return 0;
        }
        int rows = (count + cols - 1) / cols;
        int maxScroll = Math.max(0, rows - visibleRows);
        return Math.max(0, Math.min(maxScroll, scroll));
    }

    /**
     * Same formula as visibleInvRows; both grids start 34 pixels under listTop and end at
     * listBottom.
     */
    private int visibleCardRows() {
        return Math.max(1, (this.listBottom - this.catGridY - 2) / INV_PITCH_Y);
    }

    /**
     * Catalog version of clampRowScroll, using the filtered array length and visibleCardRows.
     */
    private int clampCatalogScroll(int scroll) {
        if (this.filteredIds.length == 0 || this.catGridCols <= 0) {
            return 0;
        }
        int rows = (this.filteredIds.length + this.catGridCols - 1) / this.catGridCols;
        int maxScroll = Math.max(0, rows - visibleCardRows());
        return Math.max(0, Math.min(maxScroll, scroll));
    }

    private int catCardAt(int mx, int my) {
        return gridCardAt(mx, my, this.catGridX, this.catGridY, this.catGridCols, this.catalogScroll,
                this.filteredIds.length, visibleCardRows());
    }

    private int invCardAt(int mx, int my) {
        return gridCardAt(mx, my, this.invGridX, this.invGridY, this.invGridCols, this.invScroll,
                this.invView.size(), visibleInvRows());
    }

    /**
     * Returns an index into the list being shown, or -1. The x range leaves out the trailing
     * 2-pixel gap after the last column, and the gaps between cards count as part of the card to
     * their left or above. Example: mx = gridX + 65 and my = gridY + 120 with 4 columns and scroll
     * 1 give col 2, row 2, index (2 + 1) * 4 + 2 = 14.
     */
    private int gridCardAt(int mx, int my, int gridX, int gridY, int cols, int scroll, int count, int visible) {
        if (cols <= 0 || count == 0) {
            return -1;
        }
        if (mx < gridX || mx >= gridX + (cols * INV_PITCH_X) - 2 || my < gridY || my >= this.listBottom) {
            return -1;
        }
        int col = (mx - gridX) / INV_PITCH_X;
        int row = (my - gridY) / INV_PITCH_Y;
        // The grid area can extend into a partial row below the last whole visible row; clicks
        // there are rejected, because no card is drawn there.
        if (col < 0 || col >= cols || row < 0 || row >= visible) {
            return -1;
        }
        // An index beyond the list, in a partly filled last row, returns -1.
        int index = (row + scroll) * cols + col;
        return index < 0 || index >= count ? -1 : index;
    }

    /**
     * Selecting an input resets its price to unknown and asks the server for it. canSpin stays
     * false and the catalog filter falls back to values of at least 1 until onValueResponse
     * answers for this slot.
     */
    private void selectInput(int slot) {
        ItemStack stack = stack(slot);
        if (stack.isEmpty()) {
            return;
        }
        this.selectedSlot = slot;
        this.priced = false;
        this.selectedValue = 0L;
        this.filterDirty = true;
        // The Query carries the slot and the numeric registry id of the item in it.
        if (this.minecraft != null && this.minecraft.player != null) {
            PacketDistributor.sendToServer(
                    new BurmaldaPayloads.Query(slot, BuiltInRegistries.ITEM.getId(stack.getItem())));
        }
    }

    /**
     * Clears only the input; a chosen target stays until it is clicked off or a result is
     * dismissed.
     */
    private void clearInput() {
        this.selectedSlot = -1;
        this.priced = false;
        this.selectedValue = 0L;
        this.filterDirty = true;
    }

    /**
     * Only a win is claimed here; a loss is dismissed without a packet. Input and target are both
     * cleared afterwards, so the next spin needs a fresh pick.
     */
    private void dismissResult() {
        if (this.shownResult != null && this.shownResult.success()) {
            PacketDistributor.sendToServer(new BurmaldaPayloads.Claim());
        }
        this.state = ST_IDLE;
        this.stateStart = this.now;
        this.shownResult = null;
        this.pendingResult = null;
        clearInput();
        this.targetItemId = -1;
        this.targetValue = 0L;
    }

    /**
     * Sends Cancel when a spin is in SPIN or LAND, and when a win is showing and unclaimed; a win
     * still in LAND counts as an unfinished spin. A loss result and the idle state send nothing.
     */
    @Override
    public void onClose() {
        // an unfinished spin or an unclaimed win is cancelled on the server.
        if (this.state == ST_SPIN || this.state == ST_LAND || (this.state == ST_RESULT && this.shownResult != null && this.shownResult.success())) {
            PacketDistributor.sendToServer(new BurmaldaPayloads.Cancel());
        }
        super.onClose();
    }

    // =====================================================================
    //  spin state machine
    // =====================================================================

    private void startSpin() {
        // Checks the player, the input stack and the target again at click time, even though
        // canSpin already passed.
        ItemStack stack = stack(this.selectedSlot);
        if (this.minecraft == null || this.minecraft.player == null || stack.isEmpty() || this.targetItemId < 0) {
            return;
        }
        // The state becomes SPIN before the packet is sent, so a result that arrives on a later
        // call is handled by the SPIN branch of onSpinResult.
        this.state = ST_SPIN;
        this.stateStart = this.now;
        this.pendingResult = null;
        this.shownResult = null;
        this.localError = null;
        this.landedWin = false;
        // The cooldown runs from the click, not from the result, so a long landing can use up part
        // of it.
        this.cooldownUntil = this.now + this.cfg.cooldownMs();
        soundSpin();
        // The Spin packet carries the input slot, the input's numeric item id and the target id.
        // Chance and outcome come back in the Result; the chance computed on this client is for
        // display.
        PacketDistributor.sendToServer(
                new BurmaldaPayloads.Spin(this.selectedSlot, BuiltInRegistries.ITEM.getId(stack.getItem()),
                        this.targetItemId));
    }

    private boolean canSpin() {
        // Every condition must hold: idle state, an input with a server price, a target, cooldown
        // over, a live player and a non-empty stack in the selected slot. now is refreshed only in
        // render, so the cooldown is judged at the last frame's time.
        return this.state == ST_IDLE && this.selectedSlot >= 0 && this.priced && this.targetItemId >= 0
                && this.now >= this.cooldownUntil && this.minecraft != null && this.minecraft.player != null
                && !stack(this.selectedSlot).isEmpty();
    }

    private double currentChance() {
        // NaN stands for "nothing to show"; callers test for it rather than for 0.
        if (!this.priced || this.targetItemId < 0 || this.selectedValue <= 0L) {
            return Double.NaN;
        }
        double ratio = (double) this.targetValue / this.selectedValue;
        // chance = baseChance x ratio^(-exponent), clamped into [minChance, baseChance]. Example
        // with baseChance 0.5, exponent 1 and minChance 0.01: a target 4x the input gives 0.125,
        // 100x gives 0.005 and is raised to 0.01, and a cheaper target capped at baseChance gives
        // 0.5.
        double chance = this.cfg.baseChance() * Math.pow(ratio, -this.cfg.exponent());
        return Math.max(this.cfg.minChance(), Math.min(this.cfg.baseChance(), chance));
    }

    /**
     * Target value over input value, the number that picks the rarity band; NaN under the same
     * conditions as currentChance.
     */
    private double currentRatio() {
        if (!this.priced || this.selectedValue <= 0L || this.targetItemId < 0) {
            return Double.NaN;
        }
        return (double) this.targetValue / this.selectedValue;
    }

    private static double easeOutCubic(double t) {
        double u = 1.0 - t;
        return 1.0 - u * u * u;
    }

    private static double easeOutQuart(double t) {
        double u = 1.0 - t;
        return 1.0 - u * u * u * u;
    }

    /**
     * Java's % keeps the sign of the dividend, so negative remainders are shifted up. Example: -30
     * becomes 330, and 725 becomes 5.
     */
    private static double norm360(double angle) {
        double value = angle % 360.0;
        return value < 0.0 ? value + 360.0 : value;
    }

    private void tickStates() {
        // Runs once per render, not per tick. The step is the real time since the last frame,
        // clamped to 1..80 ms so a stall does not make the gears jump; the first frame assumes 16
        // ms.
        double dtMs = this.lastFrameNow == 0L ? 16.0 : Math.max(1.0, Math.min(80.0, (double) (this.now - this.lastFrameNow)));
        this.lastFrameNow = this.now;
        // Frame-rate-independent multiplier, where 1.0 equals one 16 ms frame.
        double frames = dtMs / 16.0;

        this.gearAngle1 += 0.9 * frames;
        this.gearAngle2 -= 1.0 * frames;
        this.crankAngle += 0.6 * frames;

        double chance = currentChance();
        if (!Double.isNaN(chance)) {
            // When the chance is unknown the smoothed value freezes instead of falling, so
            // clearing a target keeps the last liquid level in idle.
            this.chanceDisplay += (chance - this.chanceDisplay) * 0.12;
        }

        switch (this.state) {
            case ST_IDLE -> {
                // The needle chases a target that sways 4 degrees around straight down. The pull
                // of 4% of the gap plus the constant drift balance when the gap is -10 degrees, so
                // the needle settles about 10 degrees past the target. The step is per frame, not
                // scaled by dtMs.
                double target = 90.0 + Math.sin(this.now / 850.0) * 4.0;
                double diff = target - norm360(this.needleAngle);
                this.needleAngle += diff * 0.04 + IDLE_DRIFT;
                this.needleSpeed = IDLE_DRIFT;
                this.needleVelMs = 0.0;
            }
            case ST_SPIN -> {
                // The velocity eases in with smoothstep over 500 ms up to 0.72 degrees per ms.
                // Example: at t = 250 the ramp is 0.5, smoothstep gives 0.5, and the velocity is
                // 0.36.
                long t = this.now - this.stateStart;
                double ramp = Math.min(1.0, t / 500.0);
                double ramp2 = ramp * ramp * (3.0 - 2.0 * ramp);  // smoothstep start
                this.needleVelMs = 0.72 * ramp2;
                this.needleAngle += this.needleVelMs * dtMs;
                this.needleSpeed = this.needleVelMs * 16.0;
                playDialTick();
                // Landing waits for both a result and at least 1100 ms of spinning. With no result
                // after 6900 ms the screen gives up locally, returns to IDLE and shows an error,
                // without sending any packet.
                if (this.pendingResult != null && t >= 1100L) {
                    beginLanding();
                } else if (t > 6900L) {
                    this.state = ST_IDLE;
                    this.stateStart = this.now;
                    this.localError = "Сервер задумался. Предмет на месте.";
                    this.lastErrorAt = this.now;
                }
            }
            case ST_LAND -> {
                // The main sweep follows a cubic ease-out over landDurationMs. The velocity v0 x
                // (1 - p)^2 is that curve's exact slope, because beginLanding sets the duration to
                // 3 x delta / v0, so the needle starts the landing at its spin speed.
                long t = this.now - this.stateStart;
                double progress = Math.min(1.0, (double) t / this.landDurationMs);
                double eased = 1.0 - (1.0 - progress) * (1.0 - progress) * (1.0 - progress);
                double overshoot = 0.0;
                // rubber-band wobble that decays after the main sweep.
                if (t > this.landDurationMs) {
                    // After the sweep a sine wobble of 1.4 degrees with a period of about 262 ms
                    // (24 rad/s) decays by e^-10 per second; by the 450 ms hold it is near e^-4.5,
                    // about 1% of its size.
                    double tail = (t - this.landDurationMs) / 1000.0;
                    overshoot = Math.sin(tail * 24.0) * Math.exp(-tail * 10.0) * 1.4;
                }
                this.needleAngle = this.landStartAngle + this.landDelta * eased + overshoot;
                this.needleVelMs = this.landV0 * (1.0 - progress) * (1.0 - progress);
                this.needleSpeed = this.needleVelMs * 16.0;
                playDialTick();
                // After the sweep and a 450 ms hold the result is shown. pendingResult is kept,
                // because renderRoulette still reads its chance for the glow ring.
                if (t > this.landDurationMs + 450L) {
                    this.state = ST_RESULT;
                    this.stateStart = this.now;
                    this.shownResult = this.pendingResult;
                    if (this.shownResult != null && this.shownResult.success()) {
                        soundWin();
                    } else {
                        soundLose();
                    }
                }
            }
            default -> {
            }
        }
    }

    /** Picks a landing angle inside (win) or outside (loss) the liquid and plans a decelerating sweep to it. */
    private void beginLanding() {
        BurmaldaPayloads.Result result = this.pendingResult;
        // arg is the sine threshold for the liquid. The surface sits 54 - 108 x chance pixels
        // below the centre, and a point 48 pixels out along the needle is wet when 48 x sin(angle)
        // reaches it. Example: chance 0.5 gives arg 0, so the lower half of the dial is wet.
        double arg = (54.0 - 108.0 * result.chance()) / 48.0;
        double desired;
        if (result.success()) {
            // From chance about 0.94 upward (arg <= -0.99) nearly the whole circle is wet, so a
            // win may stop anywhere.
            if (arg <= -0.99) {
                desired = this.random.nextDouble() * 360.0;
            } else {
                // The wet arc is 90 +- acos(arg). The clamp to -0.95 keeps the arc away from 180
                // degrees; above 0.95 the real, narrower arc is used, and from 1 up it shrinks to
                // the lowest point. Example: chance 0.25 gives arg 0.5625 and a half-arc of about
                // 55.8 degrees.
                double hitAngle = Math.toDegrees(Math.acos(Math.max(-0.95, Math.min(1.0, arg))));
                // A margin of 18% of the half-arc, kept within 3..8 degrees, keeps the stop off
                // the surface line. Example: a half-arc of 55.8 gives a margin of 8 and stops
                // within 90 +- 47.8 degrees.
                double margin = Math.min(8.0, Math.max(3.0, hitAngle * 0.18));
                double allowed = Math.max(1.0, hitAngle - margin);
                desired = 90.0 + (this.random.nextDouble() * 2.0 - 1.0) * allowed;
            }
        } else {
            // From chance about 0.06 downward (arg >= 0.99) nearly the whole circle is dry, so a
            // loss may stop anywhere.
            if (arg >= 0.99) {
                desired = this.random.nextDouble() * 360.0;
            } else {
                double hitAngle = Math.toDegrees(Math.acos(Math.max(-0.95, Math.min(0.95, arg))));
                // The dry arc runs from 90 + hitAngle round to 90 - hitAngle + 360, and the stop
                // is picked inside it with a margin at both ends. Example: chance 0.5 gives
                // hitAngle 90, missArc 180, margin 8 and window 164, so the needle stops between
                // 188 and 352 degrees, the upper half.
                double missArc = 360.0 - 2.0 * hitAngle;
                double margin = Math.min(8.0, Math.max(3.0, missArc * 0.15));
                double window = Math.max(2.0, missArc - 2.0 * margin);
                desired = 90.0 + hitAngle + margin + this.random.nextDouble() * window;
            }
        }

        // Forward distance in 0..360 from the current angle to the chosen stop; the needle only
        // ever turns toward increasing angles.
        double remainderDelta = norm360(norm360(desired) - norm360(this.needleAngle));
        // Carries on from the spin speed, at least 0.35 degrees per ms, and 0.72 if the needle had
        // no recorded velocity.
        double v0 = Math.max(0.35, this.needleVelMs > 0.0 ? this.needleVelMs : 0.72);
        // quadratic velocity decay: traveled = v0 * duration / 3  ->  duration = 3 * delta / v0.
        int revs = (int) Math.round(((v0 * 2800.0 / 3.0) - remainderDelta) / 360.0);
        if (revs < 1) {
            revs = 1;
        }
        this.landStartAngle = this.needleAngle;
        this.landDelta = 360.0 * revs + remainderDelta;
        // The duration follows from the cubic ease, whose average speed is a third of v0.
        long duration = (long) (3.0 * this.landDelta / v0);
        // nudge the sweep toward 2.0s..4.5s by one full revolution.
        if (duration < 2000L && revs < 7) {
            revs++;
            this.landDelta = 360.0 * revs + remainderDelta;
            duration = (long) (3.0 * this.landDelta / v0);
        } else if (duration > 4500L && revs > 1) {
            revs--;
            this.landDelta = 360.0 * revs + remainderDelta;
            duration = (long) (3.0 * this.landDelta / v0);
        }
        // The planned duration and start velocity are stored for the LAND branch, which recomputes
        // the angle from them each frame.
        this.landDurationMs = duration;
        this.landV0 = v0;
        this.state = ST_LAND;
        this.stateStart = this.now;
        soundLand(result.success());
    }

    private void playDialTick() {
        // One click each time the rounded 30-degree mark changes. Several marks passed in one
        // frame still give a single click.
        long mark = Math.round(this.needleAngle / 30.0);
        if (mark != this.lastTickMark) {
            this.lastTickMark = mark;
            // Pitch rises with speed by up to 0.6. Example: full spin speed 0.72 x 16 = 11.52
            // gives 1.05 + 11.52 / 34, about 1.39.
            float pitch = (float) (1.05 + Math.min(0.6, Math.abs(this.needleSpeed) / 34.0));
            playSafe(SoundEvents.NOTE_BLOCK_IRON_XYLOPHONE, pitch, 0.30f);
        }
    }

    // =====================================================================
    //  formatting helpers
    // =====================================================================

    private int chanceTierColor(double ratio) {
        // Bands of the target/input ratio, from the top down; the first threshold met wins.
        // Example: ratio 5 gives pink and 1.1 gives gray. chanceTierName uses the same thresholds,
        // so the colour and the label always agree.
        if (ratio >= 16.0) {
            return TIER_GOLD;
        }
        if (ratio >= 8.0) {
            return TIER_RED;
        }
        if (ratio >= 4.0) {
            return TIER_PINK;
        }
        if (ratio >= 2.0) {
            return TIER_PURPLE;
        }
        if (ratio >= 1.25) {
            return TIER_BLUE;
        }
        return TIER_GRAY;
    }

    private String chanceTierName(double ratio) {
        // Labels for the same ratio bands as chanceTierColor; the two threshold lists must change
        // together.
        if (ratio >= 16.0) {
            return "ЛЕГЕНДА";
        }
        if (ratio >= 8.0) {
            return "ТАЙНОЕ";
        }
        if (ratio >= 4.0) {
            return "ЗАСЕКРЕЧЕННОЕ";
        }
        if (ratio >= 2.0) {
            return "ЗАПРЕЩЁННОЕ";
        }
        if (ratio >= 1.25) {
            return "МИЛ-СПЕК";
        }
        return "ХЛАМ";
    }

    private static int priceTierColor(long value) {
        // Decades of catalog value, from 100 up to a million. Example: 4200 falls in the purple
        // band.
        if (value >= 1_000_000L) {
            return TIER_GOLD;
        }
        if (value >= 100_000L) {
            return TIER_RED;
        }
        if (value >= 10_000L) {
            return TIER_PINK;
        }
        if (value >= 1_000L) {
            return TIER_PURPLE;
        }
        if (value >= 100L) {
            return TIER_BLUE;
        }
        return TIER_GRAY;
    }

    private static String priceText(long value) {
        // Short price labels. Below 10 000 the number is printed plainly.
        if (value < 10_000L) {
            return String.valueOf(value);                       // "4200"
        }
        if (value < 1_000_000L) {
            // Below 100 thousand one decimal is kept; above that whole thousands are printed,
            // truncated. Example: 99 960 rounds to 100.0, trims to 100 and prints as 100k, while
            // 150 000 prints as 150k.
            long k = value / 1000L;
            return (k < 100L ? trimZero(value / 1000.0) : String.valueOf(k)) + "k";   // "12.5k", "820k"
        }
        // Millions keep one decimal through trimZero; from a billion up the value is printed as
        // whole billions, truncated.
        if (value < 1_000_000_000L) {
            return trimZero(value / 1_000_000.0) + "M";         // "2.5M", "148M"
        }
        return (value / 1_000_000_000L) + "G";                  // "12G"
    }

    private static String trimZero(double value) {
        // Locale.ROOT keeps a dot as the decimal mark whatever the player's language, and a
        // trailing .0 is dropped, so 12.0 becomes 12.
        String s = String.format(java.util.Locale.ROOT, "%.1f", value);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    private static int withAlpha(int rgb, int alpha) {
        // Replaces the top byte with the alpha, clamped to 0..255, and keeps the RGB.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0x00FFFFFF);
    }

    private static int shade(int argb, double factor) {
        // Scales each colour channel, keeps alpha, and caps channels at 255 for factors above 1.
        // Example: 0xFF4B69FF at 0.85 becomes 0xFF3F59D8.
        int a = (argb >>> 24) & 0xFF;
        int r = (int) (((argb >>> 16) & 0xFF) * factor);
        int gr = (int) (((argb >>> 8) & 0xFF) * factor);
        int b = (int) ((argb & 0xFF) * factor);
        return (a << 24) | (Math.min(255, r) << 16) | (Math.min(255, gr) << 8) | Math.min(255, b);
    }

    // =====================================================================
    //  rendering
    // =====================================================================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // now is read once per frame, before tickStates, so state timers, animation and drawing
        // all use the same instant.
        this.now = System.currentTimeMillis();
        tickStates();
        // The filtered catalog is rebuilt before anything that reads filteredIds, including
        // hit-testing done in this frame's tooltip pass.
        if (this.filterDirty) {
            rebuildFiltered();
        }
        if (this.openedAt == 0L) {
            this.openedAt = this.now;
        }

        // Dims the world behind the screen; nothing of the default background is drawn.
        g.fill(0, 0, this.width, this.height, 0xC80A0B10);
        renderVignette(g);
        renderTitle(g);
        renderDevice(g);
        renderPanel(g);
        renderHeader(g, mouseX, mouseY);
        renderInventoryGrid(g, mouseX, mouseY);
        renderCatalogGrid(g, mouseX, mouseY);

        renderRoulette(g, mouseX, mouseY);
        renderCenterSlots(g, mouseX, mouseY);
        renderBottom(g, mouseX, mouseY);

        // Draws the two search boxes on top of the custom panels; drawSearchFrames then draws
        // their frames over the widget edges.
        super.render(g, mouseX, mouseY, partial);

        drawSearchFrames(g);
        renderTooltips(g, mouseX, mouseY);

        // The overlay is drawn last and raised in depth, so it covers the tooltips drawn just
        // before it.
        if (this.state == ST_RESULT && this.shownResult != null) {
            renderResultOverlay(g);
        }
    }

    private void renderPanel(GuiGraphics g) {
        // Panel body, then a 2-pixel border on each side.
        g.fill(this.x0, this.y0, this.x0 + this.panelW, this.y0 + this.panelH, COL_BG);
        // border
        g.fill(this.x0, this.y0, this.x0 + this.panelW, this.y0 + 2, COL_BORDER);
        g.fill(this.x0, this.y0 + this.panelH - 2, this.x0 + this.panelW, this.y0 + this.panelH, COL_BORDER);
        g.fill(this.x0, this.y0, this.x0 + 2, this.y0 + this.panelH, COL_BORDER);
        g.fill(this.x0 + this.panelW - 2, this.y0, this.x0 + this.panelW, this.y0 + this.panelH, COL_BORDER);
        // header band behind the back button and the stats
        if (!this.cramped) {
            g.fill(this.x0 + 2, this.y0 + 2, this.x0 + this.panelW - 2, this.y0 + 27, COL_HEADER);
            g.fill(this.x0 + 2, this.y0 + 27, this.x0 + this.panelW - 2, this.y0 + 28, COL_BORDER);
        }
    }

    private void renderVignette(GuiGraphics g) {
        // Ten translucent black fills per edge, each band about a 26th of the smaller window side
        // and at least 10 pixels, with alpha from 0x1E up to 0x5D. Where the fills overlap they
        // darken the edges more.
        int band = Math.max(10, Math.min(this.width, this.height) / 26);
        for (int i = 0; i < 10; i++) {
            int a = 0x1E + i * 0x07;
            g.fill(0, 0, this.width, i * band, withAlpha(0x000000, a));
            g.fill(0, this.height - (i + 1) * band, this.width, this.height - i * band, withAlpha(0x000000, a));
            g.fill(0, 0, i * band, this.height, withAlpha(0x000000, a));
            g.fill(this.width - (i + 1) * band, 0, this.width - i * band, this.height, withAlpha(0x000000, a));
        }
    }

    private void renderTitle(GuiGraphics g) {
        String text = "БУРМАЛДРОП";
        // Text width is measured unscaled and multiplied by the title scale for centring, because
        // the text is drawn inside a scaled pose.
        float scale = this.titleScale;
        int w = this.font.width(text);
        int centerX = this.width / 2;
        int y = this.height >= 330 ? 14 : 8;
        int left = (int) (centerX - (w * scale) / 2.0f);
        // Bobs by up to 2 pixels, one full cycle about every 4.4 seconds (2 x pi x 700 ms).
        int bob = (int) (2.0 * Math.sin(this.now / 700.0));
        var pose = g.pose();
        pose.pushPose();
        pose.translate(left, y + bob, 0.0f);
        pose.scale(scale, scale, 1.0f);
        // The outline comes from four copies offset by one unit; the gold fill is drawn last and
        // clipped to a box around the scaled title.
        int outline = 0xFFE29B36;
        g.drawString(this.font, text, -1, 0, outline);
        g.drawString(this.font, text, 1, 0, outline);
        g.drawString(this.font, text, 0, -1, outline);
        g.drawString(this.font, text, 0, 1, outline);
        int sx1 = left - 2;
        int sy1 = y + bob - 2;
        int sx2 = left + (int) (w * scale) + 2;
        int sy2 = y + bob + (int) (9.0f * scale) + 2;
        g.enableScissor(sx1, sy1, sx2, sy2);
        g.drawString(this.font, text, 0, 0, COL_GOLD);
        g.disableScissor();
        pose.popPose();

        // decorative rules + diamonds either side of the logo.
        int lineY = y + bob + (int) ((9.0f * scale) / 2.0f);
        // Side lines are drawn only when more than 8 pixels of space remain between the window
        // margin of 20 and the title.
        int gapL = Math.max(0, left - 12 - 20);
        int gapR = Math.max(0, this.width - 20 - (left + (int) (w * scale) + 12));
        if (gapL > 8) {
            drawGradientLine(g, 20, lineY, gapL, false);
            drawDiamond(g, 20 + gapL + 3, lineY, COL_GOLD);
        }
        if (gapR > 8) {
            drawGradientLine(g, left + (int) (w * scale) + 12, lineY, gapR, true);
            drawDiamond(g, left + (int) (w * scale) + 12 - 4, lineY, COL_GOLD);
        }
    }

    private void renderDevice(GuiGraphics g) {
        // The housing is drawn under the panel; its footer plate starts 5 pixels below the screen
        // area that init sized.
        int x = this.devX, y = this.devY, w = this.devW, h = this.devH;
        int footerY = this.scrY + this.scrH + 5;
        // outer rim, drawn as a left and a right half.
        fillChamfer(g, x, y, x + w / 2, y + h, 10, 1, 0xFF2B241B);
        fillChamfer(g, x + w / 2, y, x + w, y + h, 10, 2, 0xFF2B241B);
        frameChamfer(g, x, y, w, h, 10, 0xFF1D1812);
        // top band.
        fillChamfer(g, x + 4, y + 4, x + w - 4, y + 20, 6, 0, 0xFF3A3226);
        // rivets.
        rivet(g, x + 14, y + 12);
        rivet(g, x + w - 14, y + 12);
        rivet(g, x + w / 2, y + 12);
        // brand + status gauge.
        g.drawString(this.font, "FAP-INDUSTRY  MK-II", x + 26, y + 9, 0xFFD9A94E);
        drawGauge(g, x + w - 26, y + 12, 9);
        // antenna poking over the rim.
        g.fill(x + 12, y - 16, x + 14, y + 6, 0xFF7E8490);
        g.fill(x + 10, y - 18, x + 16, y - 15, 0xFFD9A94E);
        g.fill(x + 11, y - 2, x + 15, y + 1, 0xFF8A6D3B);
        // bezel around the screen.
        int sx = this.scrX, sy = this.scrY, sw = this.scrW, sh = this.scrH;
        fillInset(g, sx - 4, sy - 4, sw + 8, sh + 8, 0xFF1D1812, 0xFF4C4232);
        g.fill(sx - 6, sy - 6, sx + sw + 6, sy - 4, 0xFF8A6D3B);
        g.fill(sx - 6, sy + sh + 4, sx + sw + 6, sy + sh + 6, 0xFF8A6D3B);
        g.fill(sx - 6, sy - 4, sx - 4, sy + sh + 4, 0xFF8A6D3B);
        g.fill(sx + sw + 4, sy - 4, sx + sw + 6, sy + sh + 4, 0xFF8A6D3B);
        // footer plate with gears and blinking LEDs.
        fillChamfer(g, x + 4, footerY, x + w - 4, y + h - 4, 6, 0, 0xFF3A3226);
        g.drawCenteredString(this.font, "БУРМАЛЯНДИЯ · ТЕРМИНАЛ", x + w / 2, footerY + 5, 0xFFD9A94E);
        drawGearWell(g, x + 26, footerY + 9, 8, x + 42, footerY + 9, 7);
        drawSmallGear(g, x + 26, footerY + 9, 6, this.gearAngle1, 8, 0xFF7E8490, 0xFF4A4F59);
        drawSmallGear(g, x + 42, footerY + 9, 5, this.gearAngle2, 6, 0xFF7E8490, 0xFF4A4F59);
        int ledY = footerY + 9;
        int[] ledColors = {0xFFD9453B, 0xFFE8C46A, 0xFF6FE07A};
        for (int i = 0; i < 3; i++) {
            int ledX = x + w - 44 + i * 12;
            // Each LED is off in one of every three 620 ms steps, offset by its index so the dark
            // one walks along the row. Example: at step 10, LEDs 0 and 1 are lit and LED 2 is off.
            boolean lit = ((this.now / 620L + i) % 3L) != 0L;
            g.fill(ledX - 2, ledY - 2, ledX + 2, ledY + 2, lit ? withAlpha(ledColors[i], 0xEB) : 0xFF2A2620);
            if (lit) {
                g.fill(ledX - 4, ledY - 4, ledX + 4, ledY + 4, withAlpha(ledColors[i] & 0x00FFFFFF, 0x2D));
            }
        }
        // side handle.
        g.fill(x - 10, y + h - 72, x + 4, y + h - 66, 0xFF9C5B33);
        g.fill(x - 8, y + h - 71, x + 4, y + h - 67, 0xFFB6764A);
        g.fill(x - 10, y + h - 60, x + 4, y + h - 54, 0xFF8A6D3B);
        g.fill(x - 2, y + h - 76, x + 2, y + h - 50, 0xFF5A4526);
        // feet.
        g.fill(x + 18, y + h, x + 34, y + h + 4, 0xFF1D1812);
        g.fill(x + w - 34, y + h, x + w - 18, y + h + 4, 0xFF1D1812);
    }

    /** Chamfered rectangle fill: side 1 = cut only left corners, 2 = only right, 0 = both. */
    private static void fillChamfer(GuiGraphics gg, int x1, int y1, int x2, int y2, int r, int side, int color) {
        // Each row is cut by (r - depth) / 2 pixels, where depth is the distance to the nearest
        // top or bottom row, capped at r. Example: r = 10 cuts 5 pixels on the first row, 3 on the
        // fifth, and none from the eleventh on. renderDevice draws two halves, with side 1 and
        // side 2, so the seam at the middle stays square.
        for (int row = y1; row < y2; row++) {
            // Rows deeper than r from both ends get no cut.
            int depth = Math.min(r, Math.min(row - y1, y2 - 1 - row));
            int left = x1, right = x2;
            if (side == 1 || side == 0) {
                left = Math.max(x1, x1 + (r - depth) / 2);
            }
            if (side == 2 || side == 0) {
                right = Math.min(x2, x2 - (r - depth) / 2);
            }
            if (right > left) {
                gg.fill(left, row, right, row + 1, color);
            }
        }
    }

    private static void frameChamfer(GuiGraphics gg, int x, int y, int w, int h, int r, int color) {
        // The straight edges stop r / 2 short of each corner, and the loop below fills each corner
        // with a diagonal that steps one pixel for every two iterations.
        gg.fill(x + r / 2, y, x + w - r / 2, y + 1, color);
        gg.fill(x + r / 2, y + h - 1, x + w - r / 2, y + h, color);
        gg.fill(x, y + r / 2, x + 1, y + h - r / 2, color);
        gg.fill(x + w - 1, y + r / 2, x + w, y + h - r / 2, color);
        // diagonal corner strokes.
        for (int i = 0; i < r; i++) {
            gg.fill(x + i / 2, y + r / 2 - i / 2 - 1, x + i / 2 + 1, y + r / 2 - i / 2, color);
            gg.fill(x + w - i / 2 - 1, y + r / 2 - i / 2 - 1, x + w - i / 2, y + r / 2 - i / 2, color);
            gg.fill(x + i / 2, y + h - r / 2 + i / 2, x + i / 2 + 1, y + h - r / 2 + i / 2 + 1, color);
            gg.fill(x + w - i / 2 - 1, y + h - r / 2 + i / 2, x + w - i / 2, y + h - r / 2 + i / 2 + 1, color);
        }
    }

    private static void rivet(GuiGraphics gg, int cx, int cy) {
        // The upper-left highlight and lower-right shadow give the rivet a lit, raised look.
        gg.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF5A4E3C);
        gg.fill(cx - 2, cy - 2, cx + 1, cy + 1, 0xFFB49A6A);
        gg.fill(cx, cy, cx + 2, cy + 2, 0xFF332B1E);
    }

    private static void fillInset(GuiGraphics gg, int x, int y, int w, int h, int color, int accent) {
        // Body fill, then the top edge in the same colour at full alpha and a 1-pixel accent down
        // the right edge.
        gg.fill(x, y, x + w, y + h, color);
        gg.fill(x, y, x + w, y + 1, 0xFF000000 | (color & 0x00FFFFFF));
        gg.fill(x + w - 1, y + h - 1, x + w, y + h, accent);
        gg.fill(x + w - 1, y, x + w, y + h, accent);
    }

    /** Tiny pixel gauge: dial + a needle that twitches back and forth. */
    private static void drawGauge(GuiGraphics gg, int cx, int cy, int r) {
        for (int py = -r; py <= r; py++) {
            int half = (int) Math.sqrt(r * r - py * py);
            gg.fill(cx - half, cy + py, cx + half + 1, cy + py + 1, 0xFFE9DCC0);
        }
        // A second, smaller disc two pixels inside leaves a 2-pixel light rim.
        for (int py = -r + 2; py <= r - 2; py++) {
            int half = (int) Math.sqrt((r - 2) * (r - 2) - py * py);
            gg.fill(cx - half, cy + py, cx + half + 1, cy + py + 1, 0xFF2A241A);
        }
        // Eight ticks spread over 270 degrees, from 0.75 pi to 2.25 pi.
        for (int i = 0; i < 8; i++) {                       // scale ticks
            double a = Math.PI * (0.75 + 1.5 * i / 7.0);
            int tx = cx + (int) Math.round(Math.cos(a) * (r - 2)), ty = cy + (int) Math.round(Math.sin(a) * (r - 2));
            gg.fill(tx, ty, cx + (int) Math.round(Math.cos(a) * (r - 4)) + 1, cy + (int) Math.round(Math.sin(a) * (r - 4)) + 1, 0xFF6B5B3E);
        }
        // The needle sways 0.5 rad either side of a point just right of straight up, timed by the
        // system clock rather than the frame's now.
        double a = -Math.PI / 2 + Math.sin(System.currentTimeMillis() / 420.0) * 0.5 + 0.35;
        for (int i = 0; i < r - 3; i++) {
            int px = cx + (int) Math.round(Math.cos(a) * i), py = cy + (int) Math.round(Math.sin(a) * i);
            gg.fill(px, py, px + 1, py + 1, 0xFFD9453B);
        }
        gg.fill(cx - 1, cy - 1, cx + 1, cy + 1, 0xFF3A3226);
    }

    /** Dark recess behind the two footer gears, with a one-pixel rim. */
    private void drawGearWell(GuiGraphics gg, int acx, int acy, int ar, int bcx, int bcy, int br) {
        // Per-pixel test against two discs: pixels in the 1-pixel ring just outside either gear
        // are shaded dark above acy and lighter below, and pixels inside either gear are filled
        // near-black.
        int minX = Math.min(acx - ar - 1, bcx - br - 1), maxX = Math.max(acx + ar + 1, bcx + br + 1);
        int minY = Math.min(acy - ar - 1, bcy - br - 1), maxY = Math.max(acy + ar + 1, bcy + br + 1);
        for (int py = minY; py <= maxY; py++) {
            for (int px = minX; px <= maxX; px++) {
                long da = (px - acx) * (px - acx) + (long) (py - acy) * (py - acy);
                long db = (px - bcx) * (px - bcx) + (long) (py - bcy) * (py - bcy);
                boolean inside = da <= (ar + 1) * (long) (ar + 1) || db <= (br + 1) * (long) (br + 1);
                boolean solid = da <= ar * (long) ar || db <= br * (long) br;
                if (inside && !solid) {
                    gg.fill(px, py, px + 1, py + 1, py < acy ? 0xFF1D1812 : 0xFF4C4232);
                } else if (solid) {
                    gg.fill(px, py, px + 1, py + 1, 0xFF111111);
                }
            }
        }
    }

    /** A small pixel gear: rotating teeth around a round body with a hub hole. */
    private static void drawSmallGear(GuiGraphics gg, int cx, int cy, int r, double angleDeg, int teeth, int edge, int fill) {
        // Teeth are rotated by the gear angle inside the pose; the round body and the hub are
        // drawn after the pose is popped, unrotated, since circles look the same at any angle.
        var pose = gg.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0.0f);
        pose.mulPose(Axis.ZP.rotationDegrees((float) angleDeg));
        // Teeth are at least 3 pixels wide and long, so they stay visible on very small gears.
        float toothW = Math.max(3.0f, r * 0.42f);
        float toothL = Math.max(3.0f, r * 0.30f);
        for (int i = 0; i < teeth; i++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(360.0f * i / teeth));
            gg.fill((int) (-toothW / 2), -r - (int) toothL + 1, (int) (toothW / 2) + 1, -r + 2, edge);
            pose.popPose();
        }
        pose.popPose();
        for (int py = -r; py <= r; py++) {
            int half = (int) Math.sqrt(r * r - py * py);
            gg.fill(cx - half, cy + py, cx + half + 1, cy + py + 1, edge);
        }
        // Hub hole of a third of the radius, at least 2 pixels.
        int hole = Math.max(2, r / 3);
        for (int py = -hole; py <= hole; py++) {
            int half = (int) Math.sqrt(hole * hole - py * py);
            gg.fill(cx - half, cy + py, cx + half + 1, cy + py + 1, fill);
        }
    }

    /** Small crank: static base + a short arm rotating on the hub. */
    private void drawCrankMini(GuiGraphics gg, int cx, int cy) {
        gg.fill(cx - 3, cy - 3, cx + 3, cy + 3, 0xFF8A6D3B);
        gg.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF5A4526);
        double a = Math.toRadians(this.crankAngle);
        for (int i = 0; i < 9; i++) {
            int px = cx + (int) Math.round(Math.cos(a) * i), py = cy + (int) Math.round(Math.sin(a) * i);
            gg.fill(px, py, px + 1, py + 1, 0xFFD9A94E);
        }
    }

    private void drawGradientLine(GuiGraphics gg, int x, int y, int len, boolean fadeToRight) {
        // Four-pixel segments whose alpha runs from 0x28 up to 0xE6 toward the end picked by
        // fadeToRight, with a second row under them at half alpha.
        int step = 4;
        for (int used = 0; used * step < len; used++) {
            int a = (int) (0x28 + 0xBE * (fadeToRight ? (used * step) / (float) Math.max(1, len - step) : 1.0f - (used * step) / (float) Math.max(1, len - step)));
            gg.fill(x + used * step, y, Math.min(x + (used + 1) * step, x + len), y + 1, withAlpha(0xD9A94E, a));
            gg.fill(x + used * step, y + 1, Math.min(x + (used + 1) * step, x + len), y + 2, withAlpha(0x8A6D3B, a / 2));
        }
    }

    private void drawDiamond(GuiGraphics gg, int cx, int cy, int color) {
        // Pairs of vertical columns that shorten by two pixels per step outward, from 7 pixels at
        // the centre to 1 at the tips.
        for (int i = 0; i <= 3; i++) {
            gg.fill(cx - i, cy - (3 - i), cx - i + 1, cy - (3 - i) + (2 * (3 - i)) + 1, color);
            gg.fill(cx + i - 1, cy - (3 - i), cx + i, cy - (3 - i) + (2 * (3 - i)) + 1, color);
        }
    }

    private void renderHeader(GuiGraphics g, int mx, int my) {
        // Hover uses the inner button rectangle, while the click test in mouseClicked also takes
        // the 1-pixel frame around it.
        boolean hover = in(mx, my, this.backX, this.backY, this.backW, this.backH);
        g.fill(this.backX - 1, this.backY - 1, this.backX + this.backW + 1, this.backY + this.backH + 1,
                hover ? COL_GOLD : COL_BORDER);
        g.fill(this.backX, this.backY, this.backX + this.backW, this.backY + this.backH,
                hover ? 0xFF4C4232 : 0xFF3A3226);
        g.drawCenteredString(this.font, "< В МЕНЮ", this.backX + this.backW / 2, this.backY + 3,
                hover ? COL_GOLD : 0xFFE8E8EC);
        // Spin and win counts and the best drop come from the Open payload given at construction,
        // and do not change while this screen is open.
        String stats = "прокруты " + this.cfg.spins() + " · победы " + this.cfg.wins();
        g.drawString(this.font, stats, this.x0 + this.panelW - 10 - this.font.width(stats), this.y0 + 4, COL_DIM);
        if (this.cfg.bestWin() > 0L) {
            String best = "лучший дроп: " + priceText(this.cfg.bestWin());
            g.drawString(this.font, best, this.x0 + this.panelW - 10 - this.font.width(best), this.y0 + 15, COL_GOLD);
        }
    }

    private void renderRoulette(GuiGraphics g, int mx, int my) {
        // The liquid shows the smoothed chanceDisplay in idle and whenever the live chance is
        // unknown; in every other state it shows the exact chance.
        int cx = this.dialCX, cy = this.dialCY;
        double ratio = currentRatio();
        int tierColor = Double.isNaN(ratio) ? TIER_GRAY : chanceTierColor(ratio);
        double chance = currentChance();
        double live = this.state == ST_IDLE || Double.isNaN(chance) ? this.chanceDisplay : chance;

        g.drawCenteredString(this.font, "ШАНС УЛУЧШЕНИЯ", cx, cy - DIAL_BEZEL - 22, COL_GOLD);

        // bezel + disc; the chance is shown as liquid filling the disc from the bottom.
        drawCircle(g, cx, cy, DIAL_BEZEL, 0xFF3A2E12);
        drawRingOutline(g, cx, cy, DIAL_BEZEL, 1, COL_BORDER);
        drawCircle(g, cx, cy, DIAL_R + 2, COL_BG_DEEP);
        // 36 ticks, one every 10 degrees, with a longer tick every 90. During LAND and RESULT all
        // ticks turn gold for a win or dim for a loss; otherwise the long ticks take the rarity
        // colour.
        for (int t = 0; t < 36; t++) {
            double a = Math.PI * 2.0 * t / 36.0;
            boolean major = t % 9 == 0;
            int len = major ? 7 : 3;
            int r1 = DIAL_R + 3;
            int r2 = r1 + len;
            int x1 = cx + (int) Math.round(Math.cos(a) * r1);
            int y1 = cy + (int) Math.round(Math.sin(a) * r1);
            int x2 = cx + (int) Math.round(Math.cos(a) * r2);
            int y2 = cy + (int) Math.round(Math.sin(a) * r2);
            int tick = (this.state == ST_LAND || this.state == ST_RESULT)
                    ? (this.landedWin ? COL_GOLD : COL_DIM)
                    : (major ? shade(tierColor, 0.85) : COL_SLOT_BORDER);
            g.fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1, tick);
        }

        double fill = Double.isNaN(live) ? 0.0 : Math.max(0.0, Math.min(1.0, live));
        if (fill > 0.001) {
            // The liquid fills a share of the diameter from the bottom, not a share of the area.
            // Example: fill 0.25 puts the surface 54 - 27 = 27 pixels below the centre, the same
            // line isAngleInLiquid tests against.
            int liquidTop = cy + DIAL_R - (int) Math.round((DIAL_R * 2) * fill);
            int liquid = withAlpha(0xD9B06E, 0xCD);
            // Rows are filled from the bottom of the disc up to the surface row, which is drawn as
            // a lighter line.
            for (int py = cy + DIAL_R; py >= liquidTop && py >= cy - DIAL_R; py--) {
                int dy = py - cy;
                int half = (int) Math.sqrt(Math.max(0, DIAL_R * DIAL_R - dy * dy));
                if (half <= 0) {
                    continue;
                }
                if (py == liquidTop) {
                    g.fill(cx - half, py, cx + half + 1, py + 1, 0xFFE8D39E);     // surface line
                } else {
                    g.fill(cx - half, py, cx + half + 1, py + 1, liquid);
                }
            }
        }

        // needle + hub.
        drawCircle(g, cx, cy, NEEDLE_IN - 3, COL_BG_DEEP);
        int needleColor = 0xFFFFD747;
        // A faint copy lags behind the needle by a third of its per-frame speed in degrees, as a
        // motion trail during fast spins.
        if (this.state == ST_SPIN && this.needleSpeed > 2.0) {
            drawNeedle(g, cx, cy, this.needleAngle - this.needleSpeed * 0.35, withAlpha(needleColor, 0x2D));
        }
        // Once a result is shown the needle turns gold for a win or red for a loss.
        int hand = (this.state == ST_RESULT && this.shownResult != null)
                ? (this.shownResult.success() ? COL_GOLD : COL_BAD) : needleColor;
        drawNeedle(g, cx, cy, this.needleAngle, hand);
        drawCircle(g, cx, cy, 7, COL_HEADER);
        drawCircle(g, cx, cy, 3, hand);

        // Pulsing ring while the needle tip is in the liquid for the server's chance, so it lights
        // up as the sweep passes through the wet arc and stays lit on a winning stop.
        if ((this.state == ST_LAND || this.state == ST_RESULT) && this.pendingResult != null
                && isAngleInLiquid(this.needleAngle, this.pendingResult.chance())) {
            drawRingOutline(g, cx, cy, DIAL_R + 1, 2,
                    withAlpha(0xFFD25E, (int) (0xA0 * (0.5 + 0.5 * Math.sin(this.now / 120.0)))));
        }

        // big percentage with a four-way outline.
        if (!Double.isNaN(chance)) {
            // The percentage is drawn at 1.9x; its width is scaled by the same factor before
            // centring, and four offset copies form the outline.
            String pct = String.format("%.1f%%", chance * 100.0);
            int pw = (int) (this.font.width(pct) * 1.9f);
            g.pose().pushPose();
            g.pose().translate(cx - pw / 2f, cy - 30, 0f);
            g.pose().scale(1.9f, 1.9f, 1f);
            int fillCol = 0xFFA86622;
            g.drawString(this.font, pct, -1, 0, 0xEEC56588, false);
            g.drawString(this.font, pct, 1, 0, 0xEEC56588, false);
            g.drawString(this.font, pct, 0, -1, 0xEEC56588, false);
            g.drawString(this.font, pct, 0, 1, 0xEEC56588, false);
            g.drawString(this.font, pct, 0, 0, fillCol, false);
            g.pose().popPose();
        }

        if (!this.cramped && this.state != ST_RESULT) {
            if (!Double.isNaN(chance) && !Double.isNaN(ratio)) {
                // Shows 1 / chance with one decimal, e.g. 8.0 for a chance of 0.125, followed by
                // the rarity name for the ratio.
                String odds = (chance > 0.0 ? "1 из " + String.format("%.1f", 1.0 / chance) : "почти невозможно")
                        + " · редкость: " + chanceTierName(ratio);
                g.drawCenteredString(this.font, trimToWidth(odds, 176), cx, cy + DIAL_BEZEL + 26, tierColor);
            } else {
                g.drawCenteredString(this.font, "выбери вход и цель", cx, cy + DIAL_BEZEL + 26, COL_DIM);
            }
        }
    }

    /** True when the needle tip at this dial angle lies in the liquid for this chance. */
    private boolean isAngleInLiquid(double dialAngle, double chance) {
        if (Double.isNaN(chance) || chance <= 0.0) return false;
        if (chance >= 1.0) return true;
        // 48 pixels is a point near the needle tip (the blade reaches about 52), and beginLanding
        // uses the same formula to pick its stops.
        return Math.sin(Math.toRadians(dialAngle)) >= (54.0 - 108.0 * chance) / 48.0;
    }

    private boolean angleInSector(double dialAngle, double halfAngle) {
        double dist = Math.abs(norm360(dialAngle - 90.0));
        if (dist > 180.0) {
            dist = 360.0 - dist;
        }
        return dist <= halfAngle;
    }

    /** Ring sector drawn as a quad fan through the buffer source. */
    private void fillSectorFan(GuiGraphics g, int cx, int cy, double angle0, double angle1, int color) {
        fillSectorFanPose(g, cx, cy, angle0, angle1, SECTOR_IN, DIAL_R, color);
    }

    private void fillSectorFanPose(GuiGraphics g, int cx, int cy, double angle0, double angle1, int r0, int r1, int color) {
        if (angle1 <= angle0 || r1 <= r0) {
            return;
        }
        try {
            var buffer = g.bufferSource().getBuffer(RenderType.gui());
            Matrix4f matrix = g.pose().last().pose();
            int steps = Math.max(2, (int) Math.ceil((angle1 - angle0) / 4.0));
            double a0 = Math.toRadians(angle0);
            float px1 = (float) (cx + Math.cos(a0) * r0), py1 = (float) (cy + Math.sin(a0) * r0);
            float qx1 = (float) (cx + Math.cos(a0) * r1), qy1 = (float) (cy + Math.sin(a0) * r1);
            for (int i = 1; i <= steps; i++) {
                double angle = Math.toRadians(angle0 + (angle1 - angle0) * i / steps);
                float px2 = (float) (cx + Math.cos(angle) * r0), py2 = (float) (cy + Math.sin(angle) * r0);
                float qx2 = (float) (cx + Math.cos(angle) * r1), qy2 = (float) (cy + Math.sin(angle) * r1);
                buffer.addVertex(matrix, px1, py1, 0).setColor(color);
                buffer.addVertex(matrix, qx1, qy1, 0).setColor(color);
                buffer.addVertex(matrix, qx2, qy2, 0).setColor(color);
                buffer.addVertex(matrix, px2, py2, 0).setColor(color);
                px1 = px2; py1 = py2; qx1 = qx2; qy1 = qy2;
            }
            g.bufferSource().endBatch();
        } catch (Throwable t) {
            fillSectorStrips(g, cx, cy, angle0, angle1, r0, r1, color);
        }
    }

    private void fillSectorStrips(GuiGraphics g, int cx, int cy, double angle0, double angle1, int r0, int r1, int color) {
        if (angle1 <= angle0 || r1 <= r0) {
            return;
        }
        int steps = Math.max(3, (int) Math.ceil((angle1 - angle0) / 2.5));
        var pose = g.pose();
        for (int i = 0; i < steps; i++) {
            double a = angle0 + (angle1 - angle0) * (i + 0.5) / steps;
            pose.pushPose();
            pose.translate(cx, cy, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees((float) a));
            g.fill(r0, -2, r1, 3, color);
            pose.popPose();
        }
    }

    /** Needle: short hub piece, long blade and tapered tip, all with a dark outline. */
    private void drawNeedle(GuiGraphics g, int cx, int cy, double angleDeg, int color) {
        // The needle is drawn along +x in a pose rotated by angleDeg about the dial centre, so one
        // set of rectangles serves every angle; the outline is drawn first and the fill sits one
        // pixel inside it.
        var pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0.0f);
        pose.mulPose(Axis.ZP.rotationDegrees((float) angleDeg));
        // The blade runs from 14 to 42 pixels out, and the tip tapers from there to about 52.
        int x0 = NEEDLE_IN;
        // outline.
        int outline = 0xFF4C3010;
        g.fill(x0 - 11, -4, x0 - 3, 4, outline);                    // hub side
        g.fill(x0 - 1, -3, x0 + 29, 3, outline);                    // blade core
        for (int i = 0; i < 11; i++) {                              // tip taper
            // Every copy of the tip is one pixel wider than the fill drawn over it, which leaves
            // the dark outline around it.
            int half = Math.max(1, 2 - i / 5) + 1;
            g.fill(x0 + 28 + i, -half, x0 + 28 + i + 1, half, outline);
        }
        // fill.
        g.fill(x0 - 10, -3, x0 - 4, 3, shade(color, 0.65));         // hub side
        g.fill(x0, -2, x0 + 28, 2, color);                          // blade core
        for (int i = 0; i < 10; i++) {
            int half = Math.max(1, 2 - i / 5);
            g.fill(x0 + 28 + i, -half, x0 + 28 + i + 1, half, color);
        }
        pose.popPose();
    }

    private void drawCircle(GuiGraphics g, int cx, int cy, int r, int color) {
        // Scan-line disc of 2r + 1 rows, each half-width floor(sqrt(r^2 - dy^2)).
        for (int py = -r; py <= r; py++) {
            int half = (int) Math.sqrt(r * r - py * py);
            g.fill(cx - half, cy + py, cx + half + 1, cy + py + 1, color);
        }
    }

    private void drawRingOutline(GuiGraphics g, int cx, int cy, int r, int thickness, int color) {
        // Only the left and right ends of each scan row are painted, so the ring is thickest at
        // its sides and a single pixel at its top and bottom.
        for (int py = -r; py <= r; py++) {
            int half = (int) Math.sqrt(r * r - py * py);
            g.fill(cx - half, cy + py, cx - half + thickness, cy + py + 1, color);
            g.fill(cx + half - thickness, cy + py, cx + half + 1, cy + py + 1, color);
        }
    }

    private void renderCenterSlots(GuiGraphics g, int mx, int my) {
        // The centre slots are hidden while the result card covers them.
        if (this.state == ST_RESULT) {
            return;
        }
        if (!this.cramped) {
            g.drawString(this.font, "вход", this.inputSlotX + 2, this.inputSlotY - 10, COL_DIM);
            g.drawString(this.font, "цель", this.targetSlotX + 2, this.targetSlotY - 10, COL_DIM);
        }

        drawSlot(g, this.inputSlotX, this.inputSlotY, 32, mx, my);
        // The live inventory stack is shown, so its icon follows whatever is in the slot now. The
        // price reads ? until the server has priced it.
        ItemStack input = stack(this.selectedSlot);
        if (!input.isEmpty()) {
            renderSlotItem(g, input, this.inputSlotX, this.inputSlotY);
            g.drawCenteredString(this.font, this.priced ? priceText(this.selectedValue) : "?",
                    this.inputSlotX + 16, this.inputSlotY + 34, this.priced ? COL_GOLD : COL_DIM);
        } else {
            g.drawCenteredString(this.font, "?", this.inputSlotX + 16, this.inputSlotY + 12, COL_DIM);
        }

        // arrow from the input slot to the target slot: shaft + head.
        int midY = this.inputSlotY + 16;
        // The arrow shaft runs from just right of the input slot to just before a six-step head
        // ending at the target slot.
        int x0 = this.inputSlotX + 36, x1 = this.targetSlotX - 4;
        int arrow = 0xFF353326;
        g.fill(x0, midY - 2, x1 - 4, midY + 2, arrow);
        for (int i = 0; i <= 5; i++) {
            g.fill(x1 - 5 + i, midY - 5 + i, x1 - 4 + i, midY + 6 - i, arrow);
        }

        drawSlot(g, this.targetSlotX, this.targetSlotY, 32, mx, my);
        if (this.targetItemId >= 0) {
            // safeStack may come back empty for an id with no item; the price label is drawn
            // either way.
            ItemStack target = safeStack(this.targetItemId);
            if (!target.isEmpty()) {
                renderSlotItem(g, target, this.targetSlotX, this.targetSlotY);
            }
            g.drawCenteredString(this.font, priceText(this.targetValue), this.targetSlotX + 16, this.targetSlotY + 34, COL_GOLD);
        } else {
            g.drawCenteredString(this.font, "?", this.targetSlotX + 16, this.targetSlotY + 12, COL_DIM);
        }

    }

    private void renderInventoryGrid(GuiGraphics g, int mx, int my) {
        // The frame and title are drawn even when the list is empty, and the message tells an
        // empty inventory apart from a search that matched nothing.
        drawListChrome(g, this.invListX, this.invListW, "ИНВЕНТАРЬ");
        if (this.invView.isEmpty()) {
            String hint = this.invRows.isEmpty() ? "пусто" : "ничего не найдено";
            g.drawCenteredString(this.font, hint, this.invListX + this.invListW / 2, this.listTop + 40, COL_DIM);
            return;
        }
        // The scroll is clamped again each frame, because tick can shrink invView between frames.
        this.invScroll = clampRowScroll(this.invScroll, this.invView.size(), this.invGridCols, visibleInvRows());
        int visible = visibleInvRows();
        for (int row = 0; row < visible; row++) {
            for (int col = 0; col < this.invGridCols; col++) {
                int index = (row + this.invScroll) * this.invGridCols + col;
                if (index >= this.invView.size()) {
                    break;
                }
                InvRow entry = this.invView.get(index);
                int x = this.invGridX + col * INV_PITCH_X;
                int y = this.invGridY + row * INV_PITCH_Y;
                boolean selected = entry.slotIndex() == this.selectedSlot;
                boolean hover = in(mx, my, x, y, INV_CARD_W, INV_CARD_H);
                // Inventory cards are priced from the catalog by item id; items absent from the
                // catalog get value 0, which shows as ? with the gray tier stripe.
                long catalogValue = this.valueById.getOrDefault(BuiltInRegistries.ITEM.getId(entry.stack().getItem()), 0L);
                drawMiniCard(g, entry.stack(), catalogValue, entry.totalCount(), x, y, selected, hover, true);
            }
        }
        // Total rows by ceiling division, for the scrollbar thumb size and position.
        int rows = (this.invView.size() + this.invGridCols - 1) / this.invGridCols;
        drawScrollbar(g, this.invListX + this.invListW - 6, this.invGridY, this.listBottom - this.invGridY,
                this.invScroll, rows, visible);
    }

    private void renderCatalogGrid(GuiGraphics g, int mx, int my) {
        drawListChrome(g, this.catListX, this.catListW, catalogTitle());
        // While parts are still arriving, only the loading counter is drawn, so a half-received
        // catalog is never offered as targets.
        if (this.catalogTotalParts > 0 && this.catalogPartsReceived < this.catalogTotalParts) {
            g.drawCenteredString(this.font, "каталог " + this.catalogPartsReceived + "/" + this.catalogTotalParts + "...",
                    this.catListX + this.catListW / 2, this.listTop + 40, COL_DIM);
            return;
        }
        if (this.catalogEntries.isEmpty()) {
            g.drawCenteredString(this.font, "каталог пуст", this.catListX + this.catListW / 2, this.listTop + 40,
                    COL_DIM);
            return;
        }
        // An empty filter result means nothing matched when the input is priced, and otherwise
        // asks for an input first.
        if (this.filteredIds.length == 0) {
            String hint = this.priced ? "ничего не найдено" : "сначала выбери предмет слева";
            g.drawCenteredString(this.font, hint, this.catListX + this.catListW / 2, this.listTop + 40, COL_DIM);
            return;
        }
        this.catalogScroll = clampCatalogScroll(this.catalogScroll);
        int visible = visibleCardRows();
        for (int row = 0; row < visible; row++) {
            for (int col = 0; col < this.catGridCols; col++) {
                // Card index is (scroll + row) x columns + column, the same formula gridCardAt
                // uses for clicks.
                int index = (this.catalogScroll + row) * this.catGridCols + col;
                if (index >= this.filteredIds.length) {
                    break;
                }
                int x = this.catGridX + col * INV_PITCH_X;
                int y = this.catGridY + row * INV_PITCH_Y;
                boolean selected = this.filteredIds[index] == this.targetItemId;
                boolean hover = in(mx, my, x, y, INV_CARD_W, INV_CARD_H);
                long catalogValue = this.filteredValues[index];
                drawMiniCard(g, safeStack(this.filteredIds[index]), catalogValue, 0L, x, y, selected, hover, false);
            }
        }
        int rows = (this.filteredIds.length + this.catGridCols - 1) / this.catGridCols;
        drawScrollbar(g, this.catListX + this.catListW - 6, this.catGridY, this.listBottom - this.catGridY,
                this.catalogScroll, rows, visible);
    }

    private String catalogTitle() {
        // The header shows the lower price bound that rebuildFiltered applies, once the input has
        // a positive price.
        if (this.priced && this.selectedValue > 0L) {
            return "ЦЕНА >= " + priceText(this.selectedValue);
        }
        return "КАТАЛОГ";
    }

    /** Compact card: item, price in its tier colour, a tier stripe at the bottom and optionally the owned count. */
    private void drawMiniCard(GuiGraphics g, ItemStack stack, long value, long invCount, int x, int y,
                              boolean selected, boolean hover, boolean showCount) {
        // Layers from back to front: body, 1-pixel border (gold when selected), hover tint, a
        // 3-pixel tier stripe at the bottom, the item at 1.5x, then the price and, for inventory
        // cards, the owned count.
        g.fill(x, y, x + INV_CARD_W, y + INV_CARD_H, selected ? COL_SELECTED : 0xFF1B130A);
        int border = selected ? COL_GOLD : COL_SLOT_BORDER;
        g.fill(x, y, x + INV_CARD_W, y + 1, border);
        g.fill(x, y + INV_CARD_H - 1, x + INV_CARD_W, y + INV_CARD_H, border);
        g.fill(x, y, x + 1, y + INV_CARD_H, border);
        g.fill(x + INV_CARD_W - 1, y, x + INV_CARD_W, y + INV_CARD_H, border);
        if (hover) {
            g.fill(x + 1, y + 1, x + INV_CARD_W - 1, y + INV_CARD_H - 1, COL_HOVER);
        }

        // Stripe and price share the price tier colour; an unknown price (0) shows ? in the dim
        // colour over the gray stripe.
        int tier = priceTierColor(value);
        g.fill(x + 1, y + INV_CARD_H - 4, x + INV_CARD_W - 1, y + INV_CARD_H - 1, withAlpha(tier, 0xDC));

        if (!stack.isEmpty()) {
            var pose = g.pose();
            pose.pushPose();
            pose.translate(x + 2, y + 1, 0.0f);
            pose.scale(1.5f, 1.5f, 1.0f);
            g.renderItem(stack, 0, 0);
            pose.popPose();
        }
        // Price text sits higher on inventory cards to leave room for the count line below it.
        String priceTxt = value > 0L ? priceText(value) : "?";
        g.drawCenteredString(this.font, priceTxt, x + INV_CARD_W / 2, y + (showCount ? 26 : 32),
                value > 0L ? tier : COL_DIM);
        if (showCount) {
            g.drawCenteredString(this.font, "x" + invCount, x + INV_CARD_W / 2, y + INV_CARD_H - 12,
                    selected ? COL_GOLD : COL_TEXT);
        }
    }

    private void drawListChrome(GuiGraphics g, int x, int w, String title) {
        // Title bar over a translucent dark body, framed by 1-pixel borders reaching down to
        // listBottom.
        g.fill(x - 1, this.listTop, x + w, this.listTop + 14, COL_HEADER);
        g.drawString(this.font, title, x + 5, this.listTop + 3, COL_GOLD);
        // dark body under the title bar.
        g.fill(x - 1, this.listTop + 14, x + w, this.listBottom, withAlpha(COL_BG_DEEP, 0xBE));
        g.fill(x - 1, this.listTop, x, this.listBottom, COL_BORDER);
        g.fill(x + w - 1, this.listTop, x + w, this.listBottom, COL_BORDER);
        g.fill(x - 1, this.listTop, x + w, this.listTop + 1, COL_BORDER);
        g.fill(x - 1, this.listBottom - 1, x + w, this.listBottom, COL_BORDER);
    }

    /** Frames the search fields: gold when focused, the border colour otherwise. */
    private void drawSearchFrames(GuiGraphics g) {
        // Frames are drawn after super.render so they sit on top of the edit boxes' own edges.
        if (this.searchBox != null) {
            frameEditBox(g, this.searchBox, this.searchBox.isFocused() ? COL_GOLD : COL_BORDER);
        }
        if (this.invSearchBox != null) {
            frameEditBox(g, this.invSearchBox, this.invSearchBox.isFocused() ? COL_GOLD : COL_BORDER);
        }
    }

    private void frameEditBox(GuiGraphics g, EditBox box, int color) {
        // A 1-pixel frame just outside the box bounds.
        int x = box.getX(), y = box.getY(), w = box.getWidth(), h = box.getHeight();
        g.fill(x - 1, y - 1, x + w + 1, y, color);
        g.fill(x - 1, y + h, x + w + 1, y + h + 1, color);
        g.fill(x - 1, y, x, y + h, color);
        g.fill(x + w, y, x + w + 1, y + h, color);
    }

    private void drawScrollbar(GuiGraphics g, int x, int y, int h, int scrollRows, int totalRows, int visibleRows) {
        // Returns without drawing when every row already fits.
        if (visibleRows < 1) {
            visibleRows = 1;
        }
        if (totalRows <= visibleRows) {
            return;
        }
        // Thumb height is proportional to visible/total rows, at least 14 pixels. Example: a
        // 259-pixel track with 5 of 10 rows visible gives 129; at scroll 5 of max 5 the thumb
        // starts (259 - 129) = 130 pixels down.
        int thumbH = Math.max(14, h * visibleRows / totalRows);
        int thumbY = y + (scrollRows * (h - thumbH) / Math.max(1, totalRows - visibleRows));
        g.fill(x - 1, y, x + 4, y + h, 0x8811151B);
        g.fill(x, y, x + 3, y + h, 0xAA08EB10);
        g.fill(x - 1, thumbY, x + 4, thumbY + thumbH, 0xFF4A3414);
        g.fill(x, thumbY + 1, x + 3, thumbY + thumbH - 1, 0xFFD4A84D);
        g.fill(x, thumbY + 1, x + 1, thumbY + thumbH - 1, 0xFFFFE58F);
    }

    private void drawSlot(GuiGraphics g, int x, int y, int size, int mx, int my) {
        // Hover tint only; drawSlot does not decide what a click on the slot does.
        boolean hover = in(mx, my, x, y, size, size);
        g.fill(x, y, x + size, y + size, COL_SLOT_BORDER);
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1, COL_SLOT);
        if (hover) {
            g.fill(x + 1, y + 1, x + size - 1, y + size - 1, COL_HOVER);
        }
    }

    private void renderSlotItem(GuiGraphics g, ItemStack stack, int x, int y) {
        var pose = g.pose();
        pose.pushPose();
        // A 16-pixel item at 1.5x is 24 pixels, so the 4-pixel offset centres it in a 32-pixel
        // slot.
        pose.translate(x + 4, y + 4, 0.0f);
        pose.scale(1.5f, 1.5f, 1.0f);
        g.renderItem(stack, 0, 0);
        pose.popPose();
    }

    private void renderBottom(GuiGraphics g, int mx, int my) {
        // Nothing at the bottom is drawn while the result card is up.
        if (this.state == ST_RESULT) {
            return;
        }
        if (!this.cramped) {
            // Footer lines rotate every 6 seconds, measured from the last change; the first change
            // happens on the first frame because footerSwap starts at 0.
            if (this.now - this.footerSwap > 6000L) {
                this.footerSwap = this.now;
                this.footerIdx = (this.footerIdx + 1) % FOOTER_MEMES.length;
            }
            g.drawCenteredString(this.font, FOOTER_MEMES[this.footerIdx], this.x0 + this.panelW / 2, this.y0 + this.panelH - 12, withAlpha(0x8A6A24, 0xFF));
            // Errors take a line above the footer in a roomy layout and the footer line itself in
            // a cramped one, and are drawn only in IDLE within 4 seconds of the error.
            if (this.localError != null && this.state == ST_IDLE && this.now - this.lastErrorAt < 4000L) {
                String err = trimToWidth(this.localError, this.panelW - 16);
                g.drawCenteredString(this.font, err, this.x0 + this.panelW / 2, this.y0 + this.panelH - 44, COL_BAD);
            }
        } else if (this.localError != null && this.state == ST_IDLE && this.now - this.lastErrorAt < 4000L) {
            g.drawCenteredString(this.font, trimToWidth(this.localError, this.panelW - 16),
                    this.x0 + this.panelW / 2, this.y0 + this.panelH - 10, COL_BAD);
        }

        boolean canSpin = canSpin();
        // The label is picked in priority order: spinning, cooldown, ready, no input, no target,
        // unpriced input, and a last case for when input, target and price are all set but canSpin
        // still fails.
        boolean onCooldown = this.state == ST_IDLE && this.now < this.cooldownUntil;
        String label;
        int fill;
        int text;
        if (this.state == ST_SPIN || this.state == ST_LAND) {
            label = "КРУТИТСЯ...";
            fill = 0xFF1D1812;
            text = 0xFFFFF6DC;
        } else if (onCooldown) {
            // Seconds left, rounded up: 1500 ms shows 2 and 1000 ms shows 1.
            label = "ПОДОЖДИ " + ((this.cooldownUntil - this.now + 999L) / 1000L) + " С";
            fill = 0xFF1D1812;
            text = COL_DIM;
        } else if (canSpin) {
            label = "▶ ИСПЫТАТЬ УДАЧУ";
            fill = 0xFF1D1812;
            double pulse = 0.5 + 0.5 * Math.sin(this.now / 200.0);
            // The ready label pulses between warm orange and pale yellow, on a cycle of about 1.26
            // seconds.
            text = 0xFF000000 | ((int) (225 + 30 * pulse) << 16) | ((int) (180 + 55 * pulse) << 8) | ((int) (70 + 70 * pulse));
        } else if (this.selectedSlot < 0) {
            label = "ВЫБЕРИТЕ ВХОД СЛЕВА";
            fill = 0xFF1D1812;
            text = COL_BORDER;
        } else if (this.targetItemId < 0) {
            label = "ВЫБЕРИТЕ ЦЕЛЬ СПРАВА";
            fill = 0xFF1D1812;
            text = COL_BORDER;
        } else if (!this.priced) {
            label = "ПРЕДМЕТ БЕЗ СТОИМОСТИ";
            fill = 0xFF1D1812;
            text = COL_BAD;
        } else {
            label = "КРУТИТЬ";
            fill = 0xFF1D1812;
            text = 0xFF7A6D37;
        }

        // Hover highlighting appears only when the button can be pressed.
        boolean hover = canSpin && in(mx, my, this.buttonX, this.buttonY, this.buttonW, this.buttonH);
        int buttonBorder = canSpin ? (hover ? 0xFFFFD747 : COL_BORDER) : 0xFF4C4232;
        int buttonFill = canSpin ? (hover ? 0xFF35311E : 0xFF252215) : fill;
        g.fill(this.buttonX - 1, this.buttonY - 1, this.buttonX + this.buttonW + 1, this.buttonY + this.buttonH + 1, buttonBorder);
        g.fill(this.buttonX, this.buttonY, this.buttonX + this.buttonW, this.buttonY + this.buttonH, buttonFill);
        g.drawCenteredString(this.font, label, this.buttonX + this.buttonW / 2, this.buttonY + (this.buttonH - 8) / 2, text);
    }

    private void renderResultOverlay(GuiGraphics g) {
        // Drawn in a pose moved 300 units toward the viewer, so the dim fill and card cover item
        // icons drawn earlier, which render with depth; the finally block always pops that pose.
        BurmaldaPayloads.Result res = this.shownResult;
        if (res == null) return;
        var pose = g.pose();
        pose.pushPose();
        // lift the overlay above the rest of the screen.
        pose.translate(0.0f, 0.0f, 300.0f);
        try {
            // Full-window dim behind the card.
            g.fill(0, 0, this.width, this.height, 0xD405000C);       // full-screen dim

            boolean win = res.success();
            boolean cramped = this.cramped;
            // The card is smaller in a cramped layout, centred on the panel, with a pulsing gold
            // glow behind it for a win.
            int cardW = cramped ? 220 : 260;
            int cardH = cramped ? 144 : 172;
            int cardX = this.centerX - cardW / 2;
            int cardY = this.y0 + (this.panelH - cardH) / 2;

            if (win) {
                int glow = withAlpha(0xFFFFD747, (int) (0x19 + 0x23 * (0.5 + 0.5 * Math.sin(this.now / 140.0))));
                g.fill(cardX - 3, cardY - 3, cardX + cardW + 3, cardY + cardH + 3, glow);
            }
            g.fill(cardX + 4, cardY + 4, cardX + cardW + 4, cardY + cardH + 4, 0x88000000);
            g.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xFF141419);
            int bordC = win ? 0xFFFFD747 : 0xFF7D5936;
            g.fill(cardX, cardY, cardX + cardW, cardY + 2, bordC);
            g.fill(cardX, cardY + cardH - 2, cardX + cardW, cardY + cardH, bordC);
            g.fill(cardX, cardY, cardX + 2, cardY + cardH, bordC);
            g.fill(cardX + cardW - 2, cardY, cardX + cardW, cardY + cardH, bordC);
            g.fill(cardX + 2, cardY + 2, cardX + cardW - 2, cardY + 3, 0xFF2B2C33);
            g.fill(cardX + 2, cardY + cardH - 3, cardX + cardW - 2, cardY + cardH - 2, 0xFF2B2C33);
            g.fill(cardX + 2, cardY + 2, cardX + 3, cardY + cardH - 2, 0xFF2B2C33);
            g.fill(cardX + cardW - 3, cardY + 2, cardX + cardW - 2, cardY + cardH - 2, 0xFF2B2C33);

            int contentY = cardY + 12;
            if (win) {
                // The section-sign codes are Minecraft formatting codes that set the text colour
                // in addition to the colour argument.
                g.drawCenteredString(this.font, "§6★  УСПЕШНОЕ УЛУЧШЕНИЕ!  ★", this.centerX, contentY, 0xFFFFE066);
            } else {
                g.drawCenteredString(this.font, "§c✖  НЕУДАЧА  ✖", this.centerX, contentY, 0xFFFF5555);
            }
            contentY += 16;

            ItemStack out = res.output();
            // On a win the output stack from the server is shown at 2x with the target label. On a
            // loss a line about the lost item and the target name are shown instead. A win with an
            // empty output shows neither block.
            if (win && !out.isEmpty()) {
                pose.pushPose();
                pose.translate(this.centerX - 16, contentY, 0.0f);
                pose.scale(2.0f, 2.0f, 1.0f);
                g.renderItem(out, 0, 0);
                pose.popPose();
                contentY += 36;
                // The target label is cut with an ellipsis to fit the card minus 20 pixels.
                String tgt = trimToWidth(res.targetLabel(), cardW - 20);
                g.drawCenteredString(this.font, "§f" + tgt, this.centerX, contentY, 0xFFFFFFFF);
                contentY += 14;
            } else if (!win) {
                contentY += 6;
                g.drawCenteredString(this.font, "§7Предмет рассыпался в пыль", this.centerX, contentY, 0xFFAAAAAA);
                contentY += 16;
                String tgtHint = trimToWidth("Цель: " + res.targetLabel(), cardW - 20);
                g.drawCenteredString(this.font, tgtHint, this.centerX, contentY, 0xFF888888);
                contentY += 18;
            }

            // The chance and both values come from the server Result, not from the chance this
            // client computed.
            String odds = String.format("Шанс: %.1f%%  ·  Курс: %s -> %s", res.chance() * 100.0,
                    priceText(res.inValue()), priceText(res.outValue()));
            g.drawCenteredString(this.font, odds, this.centerX, contentY, 0xFFB0987A);

            // press-to-dismiss prompt at the bottom of the card.
            int promptY = cardY + cardH - 20 - 10;
            // The prompt bar is 20 pixels tall and sits 10 pixels above the card bottom; only a
            // win pulses it.
            int promptW = cardW - 24;
            int promptX = this.centerX - promptW / 2;
            int promptH = 20;
            double pulse = 0.5 + 0.5 * Math.sin(this.now / 180.0);
            String promptText;
            if (win) {
                promptText = "▶ НАЖМИТЕ, ЧТОБЫ ЗАБРАТЬ";
                g.fill(promptX - 1, promptY - 1, promptX + promptW + 1, promptY + promptH + 1,
                        withAlpha(0xFFFFD747, (int) (0xB4 + 0x4B * pulse)));
                g.fill(promptX, promptY, promptX + promptW, promptY + promptH, 0xFF2A2114);
                int promptC = withAlpha(0xFFE066, (int) (0xC8 + 0x37 * pulse));
                g.drawCenteredString(this.font, promptText, this.centerX, promptY + 6, promptC);
            } else {
                promptText = "▶ НАЖМИТЕ, ЧТОБЫ ЗАКРЫТЬ";
                g.fill(promptX - 1, promptY - 1, promptX + promptW + 1, promptY + promptH + 1, 0xFF5A4530);
                g.fill(promptX, promptY, promptX + promptW, promptY + promptH, 0xFF1C1B1E);
                g.drawCenteredString(this.font, promptText, this.centerX, promptY + 6, 0xFFB89F8E);
            }
        } finally {
            pose.popPose();
        }
    }

    private void renderTooltips(GuiGraphics g, int mx, int my) {
        // No tooltips while spinning or showing a result.
        if (this.state == ST_SPIN || this.state == ST_LAND || this.state == ST_RESULT) {
            return;
        }
        // Tooltip priority: the input slot, then the target slot, then an inventory card, then a
        // catalog card; only the first match is drawn.
        ItemStack sel = stack(this.selectedSlot);
        if (!sel.isEmpty() && in(mx, my, this.inputSlotX, this.inputSlotY, 32, 32)) {
            g.renderTooltip(this.font, sel, mx, my);
        } else if (this.targetItemId >= 0 && in(mx, my, this.targetSlotX, this.targetSlotY, 32, 32)) {
            ItemStack target = safeStack(this.targetItemId);
            if (!target.isEmpty()) {
                g.renderTooltip(this.font, target, mx, my);
            }
        } else {
            // Card tooltips show the one-item display stacks kept in the rows, not the live
            // inventory stacks.
            int invCard = invCardAt(mx, my);
            if (invCard >= 0 && invCard < this.invView.size()) {
                g.renderTooltip(this.font, this.invView.get(invCard).stack(), mx, my);
            } else {
                int catCard = catCardAt(mx, my);
                if (catCard >= 0 && catCard < this.filteredIds.length) {
                    ItemStack hovered = safeStack(this.filteredIds[catCard]);
                    if (!hovered.isEmpty()) {
                        g.renderTooltip(this.font, hovered, mx, my);
                    }
                }
            }
        }
    }

    // =====================================================================
    //  catalog filtering + display helpers
    // =====================================================================

    private void rebuildFiltered() {
        // The flag is cleared first, so a change made during the rebuild marks it dirty again for
        // the next frame.
        this.filterDirty = false;
        // An unpriced input, or a price of 0, falls back to a minimum of 1, so entries with value
        // 0 or less never appear. Example: an input priced 500 keeps only entries worth 500 or
        // more.
        long minValue = this.priced && this.selectedValue > 0L ? this.selectedValue : 1L;
        // Matches the query, case-insensitively, against the cached display name or the registry
        // key, as applyInvFilter does.
        String query = this.searchBox == null ? "" : this.searchBox.getValue().trim().toLowerCase();

        ArrayList<int[]> ids = new ArrayList<>();
        ArrayList<Long> values = new ArrayList<>();
        // Catalog order is kept, and duplicate ids each get their own card.
        for (BurmaldaPayloads.CatalogEntry entry : this.catalogEntries) {
            if (entry.value() < minValue) {
                continue;
            }
            if (!query.isEmpty()) {
                String name = displayName(entry.itemId());
                String id = null;
                Item item = BuiltInRegistries.ITEM.byId(entry.itemId());
                if (item != null) {
                    id = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase();
                }
                if (name == null || (!name.toLowerCase().contains(query) && (id == null || !id.contains(query)))) {
                    continue;
                }
            }
            ids.add(new int[] {entry.itemId()});
            values.add(entry.value());
        }
        // The lists are copied into fresh primitive arrays that replace the old ones together,
        // keeping the two arrays the same length.
        this.filteredIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            this.filteredIds[i] = ids.get(i)[0];
        }
        this.filteredValues = new long[values.size()];
        for (int i = 0; i < values.size(); i++) {
            this.filteredValues[i] = values.get(i);
        }
        // Re-clamps the scroll, because the new list may have fewer rows.
        this.catalogScroll = clampCatalogScroll(this.catalogScroll);
    }

    private String displayName(int itemId) {
        // Looks up each id once per screen; an id that gives an empty stack is cached as ?.
        return this.nameCache.computeIfAbsent(itemId, id -> {
            ItemStack stack = safeStack(id);
            return stack.isEmpty() ? "?" : stack.getHoverName().getString();
        });
    }

    private static ItemStack safeStack(int itemId) {
        // Builds a one-item stack for display, or EMPTY when the registry lookup gives null.
        Item item = BuiltInRegistries.ITEM.byId(itemId);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private String trimToWidth(String text, int maxWidth) {
        // Drops one character at a time until the text plus an ellipsis fits, keeping at least one
        // character. Text that already fits is returned unchanged, without an ellipsis.
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        String tail = "...";
        String result = text;
        while (result.length() > 1 && this.font.width(result + tail) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + tail;
    }

    private ItemStack stack(int slot) {
        // Returns the inventory's live stack for the slot, or EMPTY for -1, a slot past the
        // inventory size, or no player.
        if (slot < 0 || this.minecraft == null || this.minecraft.player == null) {
            return ItemStack.EMPTY;
        }
        Inventory inv = this.minecraft.player.getInventory();
        return slot < inv.getContainerSize() ? inv.getItem(slot) : ItemStack.EMPTY;
    }

    private static boolean in(int x, int y, int boxX, int boxY, int w, int h) {
        // Half-open box: the left and top edges are inside, the right and bottom edges are not.
        return x >= boxX && x < boxX + w && y >= boxY && y < boxY + h;
    }

    // =====================================================================
    //  sounds (best-effort; failures are ignored)
    // =====================================================================

    private void sound(float pitch) {
        // UI click at a given pitch, used for every selection change and the back button.
        playSafe(SoundEvents.UI_BUTTON_CLICK, pitch, 0.7f);
    }

    private void soundSpin() {
        // Low xylophone note on spin start; later clicks as the needle passes marks come from
        // playDialTick at a higher pitch.
        playSafe(SoundEvents.NOTE_BLOCK_IRON_XYLOPHONE, 0.55f, 0.9f);
    }

    private void soundLand(boolean win) {
        // Drum hit when the landing begins, pitched a little higher when the server result is a
        // win.
        playSafe(SoundEvents.NOTE_BLOCK_BASEDRUM, win ? 0.7f : 0.5f, 0.8f);
    }

    private void soundWin() {
        // Two sounds layered for a win.
        playSafe(SoundEvents.PLAYER_LEVELUP, 1.0f, 0.9f);
        playSafe(SoundEvents.NOTE_BLOCK_CHIME, 1.4f, 0.8f);
    }

    private void soundLose() {
        // Item-break sound when a loss is revealed.
        playSafe(SoundEvents.ITEM_BREAK, 0.9f, 0.8f);
    }

    private void playSafe(SoundEvent event, float pitch, float volume) {
        // Without a Minecraft instance there is no sound manager, so the call is skipped; any
        // exception from playing is swallowed.
        if (this.minecraft == null) {
            return;
        }
        try {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Overload for sound constants typed as Holder; it unwraps the holder and otherwise behaves
     * like the SoundEvent version.
     */
    private void playSafe(Holder<SoundEvent> event, float pitch, float volume) {
        if (this.minecraft == null) {
            return;
        }
        try {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(event.value(), pitch, volume));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Empties the shared buffer whenever this screen is removed, so parts buffered during its
        // lifetime are not replayed into the next screen.
        PENDING_CATALOG.clear();
        super.removed();
    }

    /**
     * One card per occupied inventory slot: the slot index, a one-item display stack of its Item,
     * and that Item's total count across the first 36 slots.
     */
    private record InvRow(int slotIndex, ItemStack stack, int totalCount) {
    }
}
