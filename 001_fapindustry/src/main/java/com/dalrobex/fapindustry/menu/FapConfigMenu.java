/*
 * Server-side operator menu for editing the scenario draft: border stages, craft stages, each
 * craft stage's unlock list, and the global permanent craft bans. The server instance
 * (authoritative) redraws 54 locked control slots after each state change and mirrors page, stage
 * and editor values into 11 synced data values, which the client instance only reads. Clicks are
 * sent to per-page handlers. Each edit copies the draft, replaces one stage or list through a
 * function, and saves it with saveDraft, which then redraws. Numeric and name editing switch to
 * the NUMBER or NAME page and finish through applyNumber or applyStageName.
 */
package com.dalrobex.fapindustry.menu;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.beta.menu.BetaPricesMenu;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.config.RomanNumerals;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.registry.ModMenus;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Slots 0..53 are the control grid (6 rows of 9), and slots 54..89 are the player's inventory.
 * Slot numbers below count from the top-left cell, so slot = row * 9 + column.
 */
public final class FapConfigMenu extends AbstractContainerMenu {
    /**
     * Requirement items sit in row 1 (slots 10..16) and their counts directly below in row 2
     * (slots 19..25), so a requirement index is the slot minus REQUIREMENT_FIRST or COUNT_FIRST.
     */
    public static final int GUI_SLOTS = 54;
    public static final int REQUIREMENT_FIRST = 10;
    public static final int REQUIREMENT_LAST = 16;
    public static final int COUNT_FIRST = 19;
    public static final int COUNT_LAST = 25;
    public static final int PREVIOUS_SLOT = 45;
    public static final int BACK_SLOT = 49;
    public static final int NEXT_SLOT = 53;
    public static final int BORDER_ADD_SLOT = 29;
    public static final int BORDER_SECONDS_SLOT = 33;
    public static final int CRAFT_UNLOCK_SLOT = 31;
    public static final int PERMANENT_BANS_SLOT = 40;
    /**
     * Some constants share a value (29 with BORDER_ADD_SLOT, 40 with PERMANENT_BANS_SLOT). This
     * works because each is only checked on its own page.
     */
    public static final int CRAFT_RENAME_SLOT = 29;
    public static final int RENAME_SLOT = 40;
    public static final int MAIN_BORDER_SLOT = 19;
    public static final int MAIN_CRAFT_SLOT = 25;
    public static final int CRAFT_FLAGS_SLOT = 30;
    public static final int BAN_FLAGS_SLOT = 47;

    /**
     * Indices into the 11 synced data values. This is how the client learns the page, stage and
     * editor state. Data values reach the client as 16-bit shorts, so the number and the two
     * colours, which can pass 32767, also send their high 16 bits (the *_HIGH indices).
     */
    private static final int DATA_PAGE = 0;
    private static final int DATA_STAGE = 1;
    private static final int DATA_NUMBER_TARGET = 2;
    private static final int DATA_NUMBER_SLOT = 3;
    private static final int DATA_NUMBER_VALUE = 4;
    private static final int DATA_NAME_COLOR = 5;
    private static final int DATA_NUMERAL_COLOR = 6;
    private static final int DATA_UNLOCK_PAGE = 7;
    private static final int DATA_NUMBER_VALUE_HIGH = 8;
    private static final int DATA_NAME_COLOR_HIGH = 9;
    private static final int DATA_NUMERAL_COLOR_HIGH = 10;

    /**
     * Пресеты флагов, которые переключаются по кругу одним кликом.
     */
    private static final String[] FLAG_PRESETS = {"C", "C U P", "D U I P B A C"};

    /**
     * The numeric id is what travels through DATA_PAGE, so ids must stay unique and stable between
     * client and server.
     */
    public enum Page {
        MAIN(0), BORDER(1), CRAFT(2), UNLOCKS(3), NUMBER(4), NAME(5), PERMANENT_BANS(6);
        final int id;
        Page(int id) { this.id = id; }
        /**
         * An unknown id falls back to MAIN rather than failing, so a stale or zero data value
         * shows the main page.
         */
        static Page byId(int id) { for (var v : values()) if (v.id == id) return v; return MAIN; }
    }
    /**
     * Says which value the NUMBER page edits. BORDER_* targets return to the BORDER page and the
     * other target returns to CRAFT (see enterNumber).
     */
    public enum NumberTarget {
        NONE(0), BORDER_REQUIREMENT(1), BORDER_ADD(2), BORDER_SECONDS(3), CRAFT_REQUIREMENT(4);
        final int id;
        NumberTarget(int id) { this.id = id; }
        static NumberTarget byId(int id) { for (var v : values()) if (v.id == id) return v; return NONE; }
    }

    /**
     * Backing container for the 54 display-only control items. It is rebuilt from scratch on every
     * rebuild() call.
     */
    private final SimpleContainer controls = new SimpleContainer(GUI_SLOTS);
    /**
     * Synced to the client via addDataSlots. Only the authoritative side writes to it.
     */
    private final SimpleContainerData data = new SimpleContainerData(11);
    /**
     * True only for the server-created instance. The client instance skips rebuild, click handling
     * and clear-timeout logic and just reads data.
     */
    private final boolean authoritative;
    private Page page = Page.MAIN;
    /**
     * Remembers which stage page opened the number or name editor, so applyNumber and
     * applyStageName know where to return and which stage type to change.
     */
    private Page numberReturnPage = Page.MAIN;
    private Page nameReturnPage = Page.MAIN;
    private NumberTarget numberTarget = NumberTarget.NONE;
    /**
     * Index of the stage being edited (0..63). On the PERMANENT_BANS page it is reused as the
     * ban-list page number.
     */
    private int stageIndex;
    private int unlockPage;
    /**
     * Index of the requirement being edited in number mode, or -1 for whole-stage values such as
     * border add and seconds.
     */
    private int numberSlot = -1;
    /** Двухкликовое очищение текущего этапа. */
    public static final int CLEAR_STAGE_SLOT = 42;
    /** Авто-сброс подтверждения очистки (~5 с в игровых тиках). */
    private static final int CLEAR_ARM_TIMEOUT_TICKS = 100;
    /**
     * Armed state of the two-click clear control, with the remaining calls to broadcastChanges
     * before it disarms.
     */
    private boolean clearArmed;
    private int clearArmTicks;
    /**
     * The player this menu was opened for, or null when the inventory does not belong to a server
     * player. Only used to read world progress for the clear-stage control.
     */
    private final ServerPlayer owner;

    /**
     * Client-side constructor: builds a non-authoritative mirror with the same slot layout.
     */
    public FapConfigMenu(int id, Inventory inventory) { this(id, inventory, false); }

    /**
     * Slot creation order (54 controls, then 27 main inventory slots, then 9 hotbar slots) must
     * match on both sides so clicked slot indices agree.
     */
    public FapConfigMenu(int id, Inventory inventory, boolean authoritative) {
        super(ModMenus.CONFIG.get(), id);
        this.authoritative = authoritative;
        this.owner = inventory.player instanceof ServerPlayer player ? player : null;
        // Each control sits on an 18-pixel grid starting at (8, 18). Slot index y * 9 + x links
        // the grid cell to the container index.
        for (int y = 0; y < 6; y++) for (int x = 0; x < 9; x++)
            addSlot(new LockedSlot(controls, y * 9 + x, 8 + x * 18, 18 + y * 18));
        addPlayerInventory(inventory);
        addDataSlots(data);
        // Draws the main page and fills the data values right away, so the first sync already
        // carries the initial state.
        if (authoritative) rebuild();
    }

    /**
     * The menu stays open only while the player has permission level 2 or higher.
     */
    @Override public boolean stillValid(Player player) { return player.hasPermissions(2); }
    /**
     * Returns EMPTY so a shift-click never moves stacks; shift-clicks that matter are intercepted
     * in clicked().
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public void clicked(int slot, int button, ClickType type, Player player) {
        // While the number or name editor is open, every slot click is ignored; input arrives only
        // through applyNumber or applyStageName.
        if (page == Page.NUMBER || page == Page.NAME) return;
        // A shift-click on a player inventory slot (54..89) on an editing page adds that item's
        // id, without moving the stack.
        if (type == ClickType.QUICK_MOVE && slot >= GUI_SLOTS && slot <= GUI_SLOTS + 35
                && authoritative && player instanceof ServerPlayer sp
                && (page == Page.CRAFT || page == Page.BORDER || page == Page.UNLOCKS
                || page == Page.PERMANENT_BANS)) { handleQuickLoad(slot, sp); return; }
        // Control clicks are swallowed on both sides. Only a server-side plain pickup click
        // triggers an edit, so controls cannot be taken out.
        if (slot >= 0 && slot < GUI_SLOTS) {
            if (authoritative && type == ClickType.PICKUP && player instanceof ServerPlayer sp)
                handleControlClick(slot, button, sp);
            return;
        }
        // Clicks on the player's own inventory go through normally. This lets the player pick up a
        // stack, and getCarried() then supplies the item for left-click edits.
        super.clicked(slot, button, type, player);
    }

    /**
     * Reads the synced page, so on the client it reflects the server's current page rather than
     * the local field.
     */
    public Page page() { return Page.byId(data.get(DATA_PAGE)); }

    /**
     * Сбрасывает подтверждение очистки по тайм-ауту — без этого «вооружённое»
     * состояние залипло бы навсегда.
     */
    @Override public void broadcastChanges() {
        super.broadcastChanges();
        if (!authoritative) return;
        // The flag is cleared before rebuild() because rebuild calls broadcastChanges again; with
        // the flag already false, that nested call does not redraw again. Each call counts down
        // one, including calls made from rebuild.
        if (clearArmed && --clearArmTicks <= 0) { clearArmed = false; rebuild(); }
    }

    /**
     * The displayed* getters read synced data values, for the client-side screen.
     */
    public int displayedStageIndex() { return data.get(DATA_STAGE); }
    public NumberTarget displayedNumberTarget() { return NumberTarget.byId(data.get(DATA_NUMBER_TARGET)); }
    public int displayedNumberSlot() { return data.get(DATA_NUMBER_SLOT); }
    public int displayedNumberValue() { return wide(DATA_NUMBER_VALUE, DATA_NUMBER_VALUE_HIGH); }
    /** Цвета экрана переименования как RGB-число. */
    public int displayedNameColor() { return wide(DATA_NAME_COLOR, DATA_NAME_COLOR_HIGH); }
    public int displayedNumeralColor() { return wide(DATA_NUMERAL_COLOR, DATA_NUMERAL_COLOR_HIGH); }
    public int displayedUnlockPage() { return data.get(DATA_UNLOCK_PAGE); }

    /** Joins the two 16-bit halves that setWide stored. */
    private int wide(int low, int high) { return (data.get(low) & 0xFFFF) | data.get(high) << 16; }
    /**
     * Splits value into low and high 16-bit halves. Example: 70000 stores low 4464 (70000 &
     * 0xFFFF) and high 1, and wide() rebuilds 4464 | 1 << 16 = 70000.
     */
    private void setWide(int low, int high, int value) { data.set(low, value & 0xFFFF); data.set(high, value >>> 16); }

    /**
     * Applies the value typed in the number editor to the target chosen by enterNumber.
     */
    public void applyNumber(ServerPlayer player, int value) {
        // Values outside 0..1,000,000 and calls made when the NUMBER page is not open are ignored,
        // and the editor stays open.
        if (!authoritative || page != Page.NUMBER || value < 0 || value > 1_000_000) return;
        boolean changed = switch (numberTarget) {
            case BORDER_REQUIREMENT -> updateBorderRequirementCount(numberSlot, value, player);
            case BORDER_ADD -> updateBorderValue(stage -> new FapScenario.BorderStage(stage.name(), stage.requirements(), value, stage.seconds(), stage.nameColor(), stage.numeralColor()), player);
            case BORDER_SECONDS -> updateBorderValue(stage -> new FapScenario.BorderStage(stage.name(), stage.requirements(), stage.addBlocks(), value, stage.nameColor(), stage.numeralColor()), player);
            case CRAFT_REQUIREMENT -> updateCraftRequirementCount(numberSlot, value, player);
            default -> false;
        };
        // The editor returns to its stage page only if the save succeeded. On failure the NUMBER
        // page stays open and saveDraft has already reported the error.
        if (changed) setPage(numberReturnPage, stageIndex);
    }

    /**
     * Сохраняет название и цвета этапа. Цвет: пусто — без изменений,
     * {@code -} — убрать цвет (null), иначе значение проходит через
     * {@link FapScenario#normalizeColor}.
     */
    public void applyStageName(ServerPlayer player, String name, String nameColour, String numeralColour) {
        if (!authoritative || page != Page.NAME) return;
        // A null name is treated as empty, and whitespace is trimmed. An empty name is allowed.
        String value = name == null ? "" : name.trim();
        // A name longer than 80 characters is rejected without a message, and the NAME page stays
        // open.
        if (value.length() > 80) return;
        // Colours are resolved against the current stage of the return page's type. An empty field
        // keeps that stage's existing colour.
        String nameCol = resolveColor(nameColour, nameReturnPage == Page.BORDER
                ? currentBorderStage().nameColor() : currentCraftStage().nameColor());
        String numeralCol = resolveColor(numeralColour, nameReturnPage == Page.BORDER
                ? currentBorderStage().numeralColor() : currentCraftStage().numeralColor());
        // Save failures are reported to the player instead of propagating.
        try {
            boolean applied = switch (nameReturnPage) {
                case BORDER -> updateBorderValue(stage -> new FapScenario.BorderStage(value, stage.requirements(), stage.addBlocks(), stage.seconds(), nameCol, numeralCol), player);
                case CRAFT -> updateCraftValue(stage -> new FapScenario.CraftStage(stage.key(), value, stage.requirements(), stage.unlockItems(), nameCol, numeralCol, stage.flags()), player);
                default -> false;
            };
            if (!applied) player.sendSystemMessage(Component.literal("[FAP Industry] Не удалось сохранить название этапа."));
        } catch (RuntimeException e) {
            FapIndustry.LOGGER.error("Could not save FAP Industry stage name", e);
            player.sendSystemMessage(Component.literal("[FAP Industry] Ошибка сохранения названия: " + e.getMessage()));
        } finally {
            // Leaves the NAME page in every outcome, whether the save succeeded, returned false or
            // threw.
            setPage(nameReturnPage, stageIndex);
        }
    }

    private void handleControlClick(int slot, int button, ServerPlayer player) {
        // Button 1 is the right mouse button. Right-click removes an entry, and left-click places
        // the carried item.
        boolean right = button == 1;
        switch (page) {
            case MAIN -> {
                if (slot == MAIN_BORDER_SLOT) setPage(Page.BORDER, currentProgressStage(player, CollectorFunction.BORDER));
                if (slot == MAIN_CRAFT_SLOT) setPage(Page.CRAFT, currentProgressStage(player, CollectorFunction.CRAFTS));
                // Slot 39 on the main page opens a separate menu; renderMain draws its icon.
                if (slot == 39) BetaPricesMenu.open(player);
            }
            case BORDER -> handleBorderClick(slot, right, player);
            case CRAFT -> handleCraftClick(slot, right, player);
            case UNLOCKS -> handleUnlockClick(slot, right, player);
            case PERMANENT_BANS -> handlePermanentBanClick(slot, right, player);
            default -> {}
        }
    }

    private void handleBorderClick(int slot, boolean right, ServerPlayer player) {
        // Requirement cells edit the item, and the count cells below them open the number editor
        // pre-filled with that count. An empty cell starts at 0.
        if (slot >= REQUIREMENT_FIRST && slot <= REQUIREMENT_LAST) updateBorderRequirement(slot - REQUIREMENT_FIRST, right, player);
        else if (slot >= COUNT_FIRST && slot <= COUNT_LAST)
            enterNumber(NumberTarget.BORDER_REQUIREMENT, slot - COUNT_FIRST,
                    currentBorderRequirementCount(slot - COUNT_FIRST));
        else if (slot == BORDER_ADD_SLOT)
            enterNumber(NumberTarget.BORDER_ADD, -1, (int) Math.round(currentBorderStage().addBlocks()));
        else if (slot == BORDER_SECONDS_SLOT)
            enterNumber(NumberTarget.BORDER_SECONDS, -1, currentBorderStage().seconds());
        else if (slot == RENAME_SLOT) enterStageName(Page.BORDER);
        else if (slot == CLEAR_STAGE_SLOT) handleClearStageClick(Page.BORDER, player);
        else if (slot == BACK_SLOT) setPage(Page.MAIN, 0);
        else if (slot == PREVIOUS_SLOT && stageIndex > 0) setPage(Page.BORDER, stageIndex - 1);
        else if (slot == NEXT_SLOT && stageIndex + 1 < 64)
            setPage(Page.BORDER, stageIndex + 1);
    }

    /**
     * Unlike the border handler, entering the unlock list first creates the stage in the draft and
     * resets the unlock page to 0.
     */
    private void handleCraftClick(int slot, boolean right, ServerPlayer player) {
        if (slot >= REQUIREMENT_FIRST && slot <= REQUIREMENT_LAST) updateCraftRequirement(slot - REQUIREMENT_FIRST, right, player);
        else if (slot >= COUNT_FIRST && slot <= COUNT_LAST)
            enterNumber(NumberTarget.CRAFT_REQUIREMENT, slot - COUNT_FIRST,
                    currentCraftRequirementCount(slot - COUNT_FIRST));
        else if (slot == CRAFT_UNLOCK_SLOT) { ensureCraftStage(stageIndex, player); unlockPage = 0; setPage(Page.UNLOCKS, stageIndex); }
        else if (slot == PERMANENT_BANS_SLOT) setPage(Page.PERMANENT_BANS, 0);
        else if (slot == CRAFT_RENAME_SLOT) enterStageName(Page.CRAFT);
        else if (slot == CRAFT_FLAGS_SLOT) cycleStageFlags(player);
        else if (slot == CLEAR_STAGE_SLOT) handleClearStageClick(Page.CRAFT, player);
        else if (slot == BACK_SLOT) setPage(Page.MAIN, 0);
        else if (slot == PREVIOUS_SLOT && stageIndex > 0) setPage(Page.CRAFT, stageIndex - 1);
        else if (slot == NEXT_SLOT && stageIndex + 1 < 64)
            setPage(Page.CRAFT, stageIndex + 1);
    }

    /**
     * Двухкликовое очищение этапа: первый клик «вооружает» слот (предупреждение),
     * второй — реально очищает. Подтверждение действует
     * {@link #CLEAR_ARM_TIMEOUT_TICKS} тиков.
     */
    private void handleClearStageClick(Page page, ServerPlayer player) {
        // With no active scenario there is no progress to clear, so nothing is armed.
        if (!FapIndustry.isScenarioActive()) {
            player.sendSystemMessage(Component.literal("§c[FAP Industry] Сценарий не активен — очищать нечего."));
            return;
        }
        // The stage that gets cleared is the world's current progress stage for that function, not
        // the stage being edited on this page.
        CollectorFunction function = page == Page.BORDER ? CollectorFunction.BORDER : CollectorFunction.CRAFTS;
        // Second click: disarm first, then clear. On success the page jumps to the progress stage.
        if (clearArmed) {
            clearArmed = false;
            clearArmTicks = 0;
            if (clearStage(player, function)) setPage(page, currentProgressStage(player, function));
        } else {
            // First click: arm and redraw so the control shows the confirmation prompt.
            clearArmed = true;
            clearArmTicks = CLEAR_ARM_TIMEOUT_TICKS;
            rebuild();
        }
    }

    /**
     * Marks the current progress stage as cleared in world data and announces it to all players.
     * Returns false when there is nothing to clear.
     */
    private boolean clearStage(ServerPlayer player, CollectorFunction function) {
        ServerLevel level = (ServerLevel) player.level();
        FapScenario scenario = FapIndustry.SCENARIOS.scenario();
        FapProgressData progress = FapProgressData.get(level);
        // Progress is compared against the applied scenario from SCENARIOS.scenario(), not the
        // draft being edited.
        int current = progress.stageIndex(function);
        int total = function == CollectorFunction.BORDER ? scenario.borderStages().size()
                : scenario.craftStages().size();
        // An index at or beyond the stage count means every stage has been passed.
        if (current >= total) {
            player.sendSystemMessage(Component.literal("§7[FAP Industry] Все этапы пройдены — очищать нечего."));
            return false;
        }
        // Clearing the same stage twice is refused with a message.
        if (progress.isStageCleared(function, current)) {
            player.sendSystemMessage(Component.literal("§7[FAP Industry] Этап уже очищен."));
            return false;
        }
        progress.clearStage(function, current);
        String label = function == CollectorFunction.BORDER ? "границ" : "крафтов";
        // The stage is shown 1-based in Roman numerals; for example, progress index 2 is announced
        // as stage III.
        player.server.getPlayerList().broadcastSystemMessage(Component.literal("§8[FAP Industry] §7Этап §8"
                + RomanNumerals.format(current + 1) + " §7(" + label + ") §fочищен§7 и будет пропущен при достижении."),
                false);
        FapIndustry.LOGGER.info("FAP stage cleared via config menu: function={} stage={}", function, current + 1);
        return true;
    }

    /**
     * Unlock list clicks. The 28 inner grid cells show one page of up to 28 item ids.
     */
    private void handleUnlockClick(int slot, boolean right, ServerPlayer player) {
        // Returns to the same craft stage, since stageIndex is left untouched on this page.
        if (slot == BACK_SLOT) setPage(Page.CRAFT, stageIndex);
        else if (slot == PREVIOUS_SLOT && unlockPage > 0) { unlockPage--; rebuild(); }
        else if (slot == NEXT_SLOT && (unlockPage + 1) * 28 < Math.min(512, currentCraftStage().unlockItems().size())) { unlockPage++; rebuild(); }
        else if (isUnlockSlot(slot)) updateUnlockItem(unlockPage * 28 + unlockIndex(slot), right, player);
    }

    /**
     * Permanent bans page, where stageIndex holds the page number. Pages 0..18 are reachable,
     * because the next arrow works while (page + 1) * 28 < 512.
     */
    private void handlePermanentBanClick(int slot, boolean right, ServerPlayer player) {
        // Back goes to the progress craft stage, because stageIndex was overwritten with the ban
        // page number when this page opened.
        if (slot == BACK_SLOT) setPage(Page.CRAFT, currentProgressStage(player, CollectorFunction.CRAFTS));
        else if (slot == PREVIOUS_SLOT && stageIndex > 0) setPage(Page.PERMANENT_BANS, stageIndex - 1);
        else if (slot == NEXT_SLOT && (stageIndex + 1) * 28 < 512)
            setPage(Page.PERMANENT_BANS, stageIndex + 1);
        else if (slot == BAN_FLAGS_SLOT) cycleBanFlags(player);
        else if (isUnlockSlot(slot)) {
            // Turns a grid cell into a list index; for example, page 2, slot 10 gives 2 * 28 + 0 =
            // 56.
            int index = stageIndex * 28 + unlockIndex(slot);
            var draft = FapIndustry.SCENARIOS.draft();
            java.util.ArrayList<String> result = new java.util.ArrayList<>(draft.permanentCraftBans());
            // Right-click removes the entry, and later entries shift back one place. Left-click
            // with a carried item replaces the entry at that index, or appends it when the index
            // is past the end.
            if (right) {
                if (index < result.size()) result.remove(index);
            } else if (!getCarried().isEmpty() && index < 512) {
                String id = BuiltInRegistries.ITEM.getKey(getCarried().getItem()).toString();
                if (index < result.size()) result.set(index, id); else if (result.size() < 512) result.add(id);
            }
            // The result is always deduplicated, keeping the first occurrence. For example,
            // putting "a" at index 2 of [a, b, c] gives [a, b, a], which is saved as [a, b].
            savePermanentBans(deduplicate(result), player);
        }
    }

    /** Переключить флаги текущей стадии по кругу пресетов (без текстового ввода). */
    private void cycleStageFlags(ServerPlayer player) {
        // Creates the stage first so the preset is read from a real saved stage.
        ensureCraftStage(stageIndex, player);
        String next = nextPreset(currentCraftStage().flagsOrDefault());
        updateCraftValue(stage -> new FapScenario.CraftStage(stage.key(), stage.name(),
                stage.requirements(), stage.unlockItems(), stage.nameColor(), stage.numeralColor(), next), player);
        player.displayClientMessage(Component.literal("§6[FAP Industry] §7Флаги блокировки этапа: §f" + next
                + "§7 (D атака, U использование, I GUI, P постановка, B ломание, A броня, C крафт)"), false);
    }

    /** То же для глобальных флагов запрета «вечных» крафтов. */
    private void cycleBanFlags(ServerPlayer player) {
        // Same cycling as cycleStageFlags, but for the scenario-wide ban flags, and it saves the
        // whole scenario.
        var draft = FapIndustry.SCENARIOS.draft();
        String next = nextPreset(draft.banFlagsOrDefault());
        saveDraft(new FapScenario(draft.scenarioId(), draft.borderStages(), draft.craftStages(),
                draft.permanentCraftBans(), next), player);
        player.displayClientMessage(Component.literal("§6[FAP Industry] §7Флаги запретов: §f" + next
                + "§7 (D атака, U использование, I GUI, P постановка, B ломание, A броня, C крафт)"), false);
    }

    /**
     * Advances through FLAG_PRESETS and wraps to the first after the last. Any value that is not a
     * preset, such as a hand-edited flag string, restarts at FLAG_PRESETS[0].
     */
    private static String nextPreset(String current) {
        for (int i = 0; i < FLAG_PRESETS.length; i++)
            if (FLAG_PRESETS[i].equals(current)) return FLAG_PRESETS[(i + 1) % FLAG_PRESETS.length];
        return FLAG_PRESETS[0];
    }

    /**
     * The carried stack is read once, outside the updater lambda that builds the new stage from
     * the current one.
     */
    private void updateBorderRequirement(int index, boolean right, ServerPlayer player) {
        ItemStack carried = getCarried();
        updateBorderValue(stage -> new FapScenario.BorderStage(stage.name(),
                changeRequirement(stage.requirements(), index, carried, right), stage.addBlocks(), stage.seconds(),
                stage.nameColor(), stage.numeralColor()), player);
    }

    private void updateCraftRequirement(int index, boolean right, ServerPlayer player) {
        ItemStack carried = getCarried();
        updateCraftValue(stage -> new FapScenario.CraftStage(stage.key(), stage.name(),
                changeRequirement(stage.requirements(), index, carried, right), stage.unlockItems(),
                stage.nameColor(), stage.numeralColor(), stage.flags()), player);
    }

    /**
     * Returns a new list and leaves the source as it was. A stage holds at most 7 requirements.
     */
    private List<FapScenario.ItemRequirement> changeRequirement(List<FapScenario.ItemRequirement> source,
                                                                int index, ItemStack carried, boolean remove) {
        java.util.ArrayList<FapScenario.ItemRequirement> result = new java.util.ArrayList<>(source);
        // Removal shifts later requirements left by one, so their cells move.
        if (remove) { if (index < result.size()) result.remove(index); }
        else if (!carried.isEmpty() && index < 7) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(carried.getItem());
            // Replacing keeps the existing required count, and a new entry starts at 1.
            int amount = index < result.size() ? result.get(index).requiredCount() : 1;
            FapScenario.ItemRequirement requirement = new FapScenario.ItemRequirement(id.toString(), amount);
            // A click on an empty cell past the end appends instead of inserting at that cell. For
            // example, with 3 requirements, clicking cell 6 adds the item as the fourth.
            if (index < result.size()) result.set(index, requirement);
            else if (result.size() < 7) result.add(requirement);
        }
        return result;
    }

    private boolean updateBorderRequirementCount(int index, int count, ServerPlayer player) {
        return updateBorderValue(stage -> new FapScenario.BorderStage(stage.name(),
                changeRequirementCount(stage.requirements(), index, count), stage.addBlocks(), stage.seconds(),
                stage.nameColor(), stage.numeralColor()), player);
    }

    private boolean updateCraftRequirementCount(int index, int count, ServerPlayer player) {
        return updateCraftValue(stage -> new FapScenario.CraftStage(stage.key(), stage.name(),
                changeRequirementCount(stage.requirements(), index, count), stage.unlockItems(),
                stage.nameColor(), stage.numeralColor(), stage.flags()), player);
    }

    /**
     * Sets a requirement's count, and a count of 0 deletes the requirement. An index outside the
     * list leaves the list unchanged.
     */
    private static List<FapScenario.ItemRequirement> changeRequirementCount(
            List<FapScenario.ItemRequirement> source, int index, int count) {
        java.util.ArrayList<FapScenario.ItemRequirement> result = new java.util.ArrayList<>(source);
        if (index < 0 || index >= result.size()) return result;
        if (count == 0) result.remove(index);
        else result.set(index, new FapScenario.ItemRequirement(result.get(index).itemId(), count));
        return result;
    }

    /**
     * Edits one unlock entry with the same replace, append or remove rules as the permanent bans,
     * capped at 512 entries and deduplicated.
     */
    private void updateUnlockItem(int index, boolean right, ServerPlayer player) {
        ItemStack carried = getCarried();
        updateCraftValue(stage -> {
            java.util.ArrayList<String> values = new java.util.ArrayList<>(stage.unlockItems());
            if (right) { if (index < values.size()) values.remove(index); }
            else if (!carried.isEmpty() && index < 512) {
                String id = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                if (index < values.size()) values.set(index, id); else if (values.size() < 512) values.add(id);
            }
            return new FapScenario.CraftStage(stage.key(), stage.name(), stage.requirements(), deduplicate(values),
                    stage.nameColor(), stage.numeralColor(), stage.flags());
        }, player);
    }

    /**
     * Handles shift-clicks on the player inventory. The slot's item id is added to whatever list
     * the current page edits.
     */
    private void handleQuickLoad(int clickedSlot, ServerPlayer player) {
        // Repeats the range check from clicked(), so only player inventory slots are read.
        if (clickedSlot < GUI_SLOTS || clickedSlot > GUI_SLOTS + 35) return;
        Slot source = slots.get(clickedSlot);
        if (source == null || !source.hasItem()) return;
        String id = BuiltInRegistries.ITEM.getKey(source.getItem().getItem()).toString();
        switch (page) {
            case BORDER -> quickAddRequirement(id, true, player);
            case CRAFT -> quickAddRequirement(id, false, player);
            case UNLOCKS -> quickAddUnlock(id, player);
            case PERMANENT_BANS -> quickAddBan(id, player);
            default -> {}
        }
    }

    /**
     * Adds the item as a new requirement with count 1, unless it is already listed or 7
     * requirements exist.
     */
    private void quickAddRequirement(String id, boolean border, ServerPlayer player) {
        List<FapScenario.ItemRequirement> current = border
                ? currentBorderStage().requirements() : currentCraftStage().requirements();
        // Duplicates are compared by item id only, and the player is told through the action bar.
        for (var r : current) if (r.itemId().equals(id)) {
            player.displayClientMessage(Component.literal("§e[FAP Industry] §7" + id + " уже в требованиях."), true);
            return;
        }
        if (current.size() >= 7) {
            player.displayClientMessage(Component.literal("§e[FAP Industry] §7Максимум 7 требований на этап."), true);
            return;
        }
        FapScenario.ItemRequirement req = new FapScenario.ItemRequirement(id, 1);
        if (border)
            updateBorderValue(stage -> new FapScenario.BorderStage(stage.name(), appendOne(stage.requirements(), req),
                    stage.addBlocks(), stage.seconds(), stage.nameColor(), stage.numeralColor()), player);
        else
            updateCraftValue(stage -> new FapScenario.CraftStage(stage.key(), stage.name(), appendOne(stage.requirements(), req),
                    stage.unlockItems(), stage.nameColor(), stage.numeralColor(), stage.flags()), player);
    }

    /**
     * Adds the item to the end of the current craft stage's unlock list and shows the page it
     * lands on.
     */
    private void quickAddUnlock(String id, ServerPlayer player) {
        List<String> current = currentCraftStage().unlockItems();
        int idx = current.indexOf(id);
        if (idx >= 0) {
            // An existing entry sends the view to its page instead; for example, index 30 is on
            // page 1, displayed as page 2.
            int listPage = idx / 28;
            unlockPage = listPage;
            rebuild();
            player.displayClientMessage(Component.literal("§e[FAP Industry] §7" + id
                    + " уже в списке (стр. " + (listPage + 1) + ")."), true);
            return;
        }
        if (current.size() >= 512) {
            player.displayClientMessage(Component.literal("§e[FAP Industry] §7Максимум 512 предметов на этап."), true);
            return;
        }
        // Set before saving because the save's rebuild draws this page. For example, with 28 items
        // the new 29th lands on page 1.
        unlockPage = current.size() / 28;
        updateCraftValue(stage -> new FapScenario.CraftStage(stage.key(), stage.name(), stage.requirements(),
                appendOne(stage.unlockItems(), id), stage.nameColor(), stage.numeralColor(), stage.flags()), player);
    }

    /**
     * Same as quickAddUnlock, but for the global ban list, with stageIndex as the page number.
     */
    private void quickAddBan(String id, ServerPlayer player) {
        List<String> current = FapIndustry.SCENARIOS.draft().permanentCraftBans();
        int idx = current.indexOf(id);
        if (idx >= 0) {
            int listPage = idx / 28;
            stageIndex = listPage;
            rebuild();
            player.displayClientMessage(Component.literal("§e[FAP Industry] §7" + id
                    + " уже в запретах (стр. " + (listPage + 1) + ")."), true);
            return;
        }
        if (current.size() >= 512) {
            player.displayClientMessage(Component.literal("§e[FAP Industry] §7Максимум 512 вечных запретов."), true);
            return;
        }
        stageIndex = current.size() / 28;
        savePermanentBans(appendOne(current, id), player);
    }

    /**
     * Copies the list before appending, so lists taken from the draft are not modified.
     */
    private static <T> List<T> appendOne(List<T> source, T item) {
        java.util.ArrayList<T> result = new java.util.ArrayList<>(source);
        result.add(item);
        return result;
    }

    /**
     * Removes later repeats and keeps first occurrences in their original order.
     */
    private static List<String> deduplicate(List<String> source) {
        java.util.ArrayList<String> result = new java.util.ArrayList<>();
        java.util.HashSet<String> seen = new java.util.HashSet<>();
        for (String value : source) if (seen.add(value)) result.add(value);
        return result;
    }

    /**
     * Reads the world's saved progress index for the given collector function.
     */
    private static int currentProgressStage(ServerPlayer player, CollectorFunction function) {
        return FapProgressData.get(player.serverLevel()).stageIndex(function);
    }

    /**
     * Opens the number editor for a target. The return page comes from the target's name prefix
     * (BORDER_* → BORDER, otherwise CRAFT).
     */
    private void enterNumber(NumberTarget target, int slot, int current) {
        numberTarget = target; numberSlot = slot; numberReturnPage =
                target.name().startsWith("BORDER") ? Page.BORDER : Page.CRAFT;
        // The starting value is clamped to 0 or more and written before setPage, so the rebuild
        // inside setPage already syncs it.
        setWide(DATA_NUMBER_VALUE, DATA_NUMBER_VALUE_HIGH, Math.max(0, current)); setPage(Page.NUMBER, stageIndex);
    }

    /**
     * Opens the name editor for a border or craft stage and sends the stage's current colours as
     * RGB numbers.
     */
    private void enterStageName(Page target) {
        nameReturnPage = target;
        numberTarget = NumberTarget.NONE;
        setPage(Page.NAME, stageIndex);
        // These colour values are written after setPage, so they reach the client with the next
        // broadcastChanges.
        setWide(DATA_NAME_COLOR, DATA_NAME_COLOR_HIGH, colorArg(target == Page.BORDER
                ? currentBorderStage().nameColor() : currentCraftStage().nameColor()));
        setWide(DATA_NUMERAL_COLOR, DATA_NUMERAL_COLOR_HIGH, colorArg(target == Page.BORDER
                ? currentBorderStage().numeralColor() : currentCraftStage().numeralColor()));
    }

    /**
     * Разбор поля цвета переименования. Пустое значение оставляет текущий цвет,
     * {@code -} убирает его (null), иначе значение нормализуется через
     * {@link FapScenario#normalizeColor}.
     */
    private static String resolveColor(String text, String current) {
        if (text == null || text.isEmpty()) return current;
        if (text.equals("-")) return null;
        return FapScenario.normalizeColor(text);
    }

    /**
     * Turns a stored hex colour into an int, with or without a leading '#'. For example, "#FF8800"
     * gives 16746496. A null or unparsable value gives 0.
     */
    private static int colorArg(String stored) {
        if (stored == null) return 0;
        try { return Integer.parseInt(stored.startsWith("#") ? stored.substring(1) : stored, 16); }
        catch (NumberFormatException ignored) { return 0; }
    }

    /**
     * Count shown when opening the editor for a requirement cell, or 0 for an empty cell.
     */
    private int currentBorderRequirementCount(int slot) {
        FapScenario.BorderStage stage = currentBorderStage();
        return slot < stage.requirements().size() ? stage.requirements().get(slot).requiredCount() : 0;
    }

    private int currentCraftRequirementCount(int slot) {
        FapScenario.CraftStage stage = currentCraftStage();
        return slot < stage.requirements().size() ? stage.requirements().get(slot).requiredCount() : 0;
    }

    /**
     * When the index is past the draft's list, a default stage is returned (no requirements, 32.0
     * added blocks, 0 seconds). It is not saved until an edit goes through updateBorderValue.
     */
    private FapScenario.BorderStage currentBorderStage() {
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        return stageIndex < draft.borderStages().size() ? draft.borderStages().get(stageIndex)
                : new FapScenario.BorderStage(List.of(), 32.0, 0);
    }

    /**
     * When the index is past the draft, a placeholder stage is returned with a key built from
     * stageIndex + 1, for display only.
     */
    private FapScenario.CraftStage currentCraftStage() {
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        return stageIndex < draft.craftStages().size() ? draft.craftStages().get(stageIndex)
                : new FapScenario.CraftStage("craft_stage_" + (stageIndex + 1), List.of(), List.of());
    }

    /**
     * Replaces only the ban list and keeps every other part of the draft.
     */
    private boolean savePermanentBans(List<String> values, ServerPlayer player) {
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        return saveDraft(new FapScenario(draft.scenarioId(), draft.borderStages(), draft.craftStages(), values,
                draft.banFlags()), player);
    }

    /**
     * Copies the border stages, pads them with default stages up to stageIndex, applies the
     * updater to that one stage, and saves. For example, with 2 stages and stageIndex 4, defaults
     * are added at indices 2, 3 and 4 before index 4 is updated.
     */
    private boolean updateBorderValue(java.util.function.Function<FapScenario.BorderStage, FapScenario.BorderStage> updater,
                                      ServerPlayer player) {
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        java.util.ArrayList<FapScenario.BorderStage> stages = new java.util.ArrayList<>(draft.borderStages());
        // Padding stops at 64 stages, so an index of 64 or more returns false without saving.
        while (stages.size() <= stageIndex && stages.size() < 64)
            stages.add(new FapScenario.BorderStage(List.of(), 32.0, 0));
        if (stageIndex >= stages.size()) return false;
        stages.set(stageIndex, updater.apply(stages.get(stageIndex)));
        return saveDraft(new FapScenario(draft.scenarioId(), stages, draft.craftStages(),
                draft.permanentCraftBans(), draft.banFlags()), player);
    }

    /**
     * Craft counterpart of updateBorderValue. Padded stages get unique keys from nextCraftKey.
     */
    private boolean updateCraftValue(java.util.function.Function<FapScenario.CraftStage, FapScenario.CraftStage> updater,
                                     ServerPlayer player) {
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        java.util.ArrayList<FapScenario.CraftStage> stages = new java.util.ArrayList<>(draft.craftStages());
        while (stages.size() <= stageIndex && stages.size() < 64)
            stages.add(new FapScenario.CraftStage(nextCraftKey(stages), List.of(), List.of()));
        if (stageIndex >= stages.size()) return false;
        stages.set(stageIndex, updater.apply(stages.get(stageIndex)));
        return saveDraft(new FapScenario(draft.scenarioId(), draft.borderStages(), stages,
                draft.permanentCraftBans(), draft.banFlags()), player);
    }

    /**
     * Saves padding border stages up to requestedIndex. Does nothing when that stage already
     * exists.
     */
    private void ensureBorderStage(int requestedIndex, ServerPlayer player) {
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        if (requestedIndex < draft.borderStages().size()) return;
        java.util.ArrayList<FapScenario.BorderStage> stages = new java.util.ArrayList<>(draft.borderStages());
        while (stages.size() <= requestedIndex && stages.size() < 64)
            stages.add(new FapScenario.BorderStage(List.of(), 32.0, 0));
        saveDraft(new FapScenario(draft.scenarioId(), stages, draft.craftStages(), draft.permanentCraftBans(),
                draft.banFlags()), player);
    }

    /**
     * Saves padding craft stages up to requestedIndex, so later reads of currentCraftStage see a
     * real stage.
     */
    private void ensureCraftStage(int requestedIndex, ServerPlayer player) {
        FapScenario draft = FapIndustry.SCENARIOS.draft();
        if (requestedIndex < draft.craftStages().size()) return;
        java.util.ArrayList<FapScenario.CraftStage> stages = new java.util.ArrayList<>(draft.craftStages());
        while (stages.size() <= requestedIndex && stages.size() < 64)
            stages.add(new FapScenario.CraftStage(nextCraftKey(stages), List.of(), List.of()));
        saveDraft(new FapScenario(draft.scenarioId(), draft.borderStages(), stages, draft.permanentCraftBans(),
                draft.banFlags()), player);
    }

    /**
     * Returns the lowest unused "craft_stage_N" key. For example, with keys craft_stage_1 and
     * craft_stage_3 it returns craft_stage_2.
     */
    private static String nextCraftKey(List<FapScenario.CraftStage> stages) {
        java.util.HashSet<String> keys = new java.util.HashSet<>();
        for (FapScenario.CraftStage stage : stages) keys.add(stage.key());
        int number = 1;
        while (keys.contains("craft_stage_" + number)) number++;
        return "craft_stage_" + number;
    }

    /**
     * Saves the draft (not the live scenario) and tells the player how to apply it.
     */
    private boolean saveDraft(FapScenario scenario, ServerPlayer player) {
        try {
            FapIndustry.SCENARIOS.save(scenario);
            player.sendSystemMessage(Component.literal("[FAP Industry] Черновик сценария сохранён. Применить: /fapindustry reload"));
            // Redraws only after a successful save, so the display matches what was written.
            rebuild();
            return true;
        } catch (java.io.IOException | IllegalArgumentException e) {
            player.sendSystemMessage(Component.literal("[FAP Industry] Не удалось сохранить черновик: " + e.getMessage()));
            return false;
        }
    }

    /**
     * Every page switch goes through here. Negative stage requests are clamped to 0, and the page
     * is redrawn and synced.
     */
    private void setPage(Page target, int requestedStage) {
        page = target;
        stageIndex = Math.max(0, requestedStage);
        rebuild();
    }

    /**
     * Redraws all controls and pushes page state to the client. The client instance never runs
     * this.
     */
    private void rebuild() {
        if (!authoritative) return;
        // Every cell starts as a blank pane, so each render method only draws what differs.
        for (int slot = 0; slot < GUI_SLOTS; slot++) setControl(slot, Items.GRAY_STAINED_GLASS_PANE, " ");
        switch (page) {
            case MAIN -> renderMain();
            case BORDER -> renderBorder();
            case CRAFT -> renderCraft();
            case UNLOCKS -> renderUnlocks();
            case NUMBER -> renderNumber();
            case NAME -> renderName();
            case PERMANENT_BANS -> renderPermanentBans();
        }
        // Page, stage, number target, number slot and unlock page are synced on every redraw. The
        // wide values are written separately by setWide.
        data.set(DATA_PAGE, page.id); data.set(DATA_STAGE, stageIndex);
        data.set(DATA_NUMBER_TARGET, numberTarget.id); data.set(DATA_NUMBER_SLOT, numberSlot);
        data.set(DATA_UNLOCK_PAGE, unlockPage); broadcastChanges();
    }

    private void renderMain() {
        setControl(MAIN_BORDER_SLOT, Items.CYAN_CONCRETE, "Открытие новых земель");
        setControl(MAIN_CRAFT_SLOT, Items.CRAFTING_TABLE, "Исследовать новые технологии");
        setControl(39, Items.ANDESITE, "Базы: цены стадий (бурмалда-бета)");
    }

    /**
     * Border stage editor: requirements, blocks added, opening time, rename, clear control and
     * stage navigation.
     */
    private void renderBorder() {
        frame(); FapScenario.BorderStage stage = currentBorderStage();
        renderRequirements(stage.requirements());
        // trim() drops ".0" from whole numbers, so 32.0 shows as 32 and 12.5 stays 12.5.
        setControl(BORDER_ADD_SLOT, Items.LIGHT_BLUE_TERRACOTTA, "Мир расширится: +" + trim(stage.addBlocks()) + " блоков");
        setControl(BORDER_SECONDS_SLOT, Items.RED_TERRACOTTA, "Время открытия: " + stage.seconds() + " сек.");
        setControl(RENAME_SLOT, Items.NAME_TAG, "Переименовать этап: " + stage.plainTitle(stageIndex));
        renderClearStageControl(CollectorFunction.BORDER);
        navigation(Page.BORDER, stageIndex);
    }

    /**
     * Craft stage editor: requirements, unlock count, rename, flag preset, ban list entry, clear
     * control and navigation.
     */
    private void renderCraft() {
        frame(); FapScenario.CraftStage stage = currentCraftStage();
        renderRequirements(stage.requirements());
        setControl(CRAFT_UNLOCK_SLOT, Items.PURPLE_TERRACOTTA, "Будет исследовано предметов: " + stage.unlockItems().size());
        setControl(CRAFT_RENAME_SLOT, Items.NAME_TAG, "Переименовать этап: " + stage.plainTitle(stageIndex));
        setControl(CRAFT_FLAGS_SLOT, Items.RED_BANNER, "§6Флаги блокировки этапа: §f" + stage.flagsOrDefault() + " §7(клик — сменить)");
        setControl(PERMANENT_BANS_SLOT, Items.BARRIER, "Вечные запреты крафта (" + FapIndustry.SCENARIOS.draft().permanentCraftBans().size() + ")");
        renderClearStageControl(CollectorFunction.CRAFTS);
        navigation(Page.CRAFT, stageIndex);
    }

    /**
     * Слот очистки этапа для текущей вкладки конфига. Если сценарий не активен
     * — слот гасится (серый пигмент). Иначе показывает номер текущего этапа
     * и его состояние, включая ожидание повторного клика.
     */
    private void renderClearStageControl(CollectorFunction function) {
        Item icon;
        String label;
        // The control's state is checked in this order: scenario inactive, no owner, all stages
        // passed, already cleared, armed, ready.
        if (!FapIndustry.isScenarioActive()) {
            icon = Items.GRAY_DYE;
            label = "Очистка этапов отключена (сценарий не активен)";
        } else if (owner == null) {
            icon = Items.ANVIL;
            label = "Очистить этап";
        } else {
            // Stage totals come from the applied scenario and progress from world data, matching
            // the checks in clearStage.
            FapScenario scenario = FapIndustry.SCENARIOS.scenario();
            FapProgressData progress = FapProgressData.get((ServerLevel) owner.level());
            int current = progress.stageIndex(function);
            int total = function == CollectorFunction.BORDER
                    ? scenario.borderStages().size() : scenario.craftStages().size();
            if (current >= total) {
                icon = Items.ANVIL;
                label = "Все этапы пройдены";
            } else if (progress.isStageCleared(function, current)) {
                icon = Items.ANVIL;
                label = "Этап " + RomanNumerals.format(current + 1) + " (очищен)";
            } else if (clearArmed) {
                icon = Items.ANVIL;
                label = "\u00a7c\u00a7lПОДТВЕРДИТЕ: очистить этап "
                        + RomanNumerals.format(current + 1) + " (ещё раз)";
            } else {
                icon = Items.ANVIL;
                label = "Очистить этап " + RomanNumerals.format(current + 1)
                        + " (этап будет пропущен)";
            }
        }
        setControl(CLEAR_STAGE_SLOT, icon, label);
    }

    /**
     * Draws one page of the current craft stage's unlock list, showing at most its first 512
     * entries.
     */
    private void renderUnlocks() {
        frame(); FapScenario.CraftStage stage = currentCraftStage();
        List<String> allItems = stage.unlockItems();
        String flags = stage.flagsOrDefault();
        List<String> items = allItems.size() > 512
                ? allItems.subList(0, 512) : allItems;
        // If removals left the page past the end of the list, the view moves to the last page that
        // still has items. For example, with 28 items on page 1, (28 - 1) / 28 = 0.
        if (unlockPage > 0 && unlockPage * 28 >= items.size()) unlockPage = Math.max(0, (items.size() - 1) / 28);
        int itemIndex = 0;
        for (int slot = 0; slot < GUI_SLOTS; slot++) {
            if (!isUnlockSlot(slot)) continue;
            int index = unlockPage * 28 + itemIndex++;
            if (index < items.size()) setControl(slot, BuiltInRegistries.ITEM.get(ResourceLocation.parse(items.get(index))),
                    "Будет разблокирован: " + items.get(index) + " §8[флаги: " + flags + "]");
            else controls.setItem(slot, ItemStack.EMPTY);
        }
        // Rounds up; for example, 29 items gives (29 + 27) / 28 = 2 pages.
        int totalPages = (items.size() + 27) / 28;
        if (unlockPage > 0) setControl(PREVIOUS_SLOT, Items.RED_CONCRETE, "Предыдущая страница (" + unlockPage + "/" + totalPages + ")");
        if ((unlockPage + 1) * 28 < items.size()) setControl(NEXT_SLOT, Items.LIME_CONCRETE, "Следующая страница (" + (unlockPage + 2) + "/" + totalPages + ")");
        // The info label shows at least "page 1 of 1", even for an empty list.
        setControl(47, Items.PAPER, "Страница " + (unlockPage + 1) + " из " + Math.max(1, totalPages)
                + " · предметов: " + items.size() + " · флаги этапа: " + flags);
        setControl(BACK_SLOT, Items.RED_CONCRETE, "Назад к этапу исследования");
    }

    /**
     * Draws one page of global bans from the draft, with stageIndex as the page number.
     */
    private void renderPermanentBans() {
        frame();
        List<String> items = FapIndustry.SCENARIOS.draft().permanentCraftBans();
        String flags = FapIndustry.SCENARIOS.draft().banFlagsOrDefault();
        // base is the list index of the page's first cell; for example, page 3 starts at 84.
        int base = stageIndex * 28; int itemIndex = 0;
        for (int slot = 0; slot < GUI_SLOTS; slot++) {
            if (!isUnlockSlot(slot)) continue;
            int index = base + itemIndex++;
            if (index < items.size()) setControl(slot, BuiltInRegistries.ITEM.get(ResourceLocation.parse(items.get(index))),
                    "Вечно запрещён: " + items.get(index) + " [флаги: " + flags + "] — ПКМ убрать");
            else controls.setItem(slot, ItemStack.EMPTY);
        }
        if (stageIndex > 0) setControl(PREVIOUS_SLOT, Items.RED_CONCRETE, "Предыдущая страница");
        // Unlike the unlock list, the next arrow depends on the 512 cap rather than the list size,
        // so empty pages can be opened to add entries.
        if ((stageIndex + 1) * 28 < 512) setControl(NEXT_SLOT, Items.LIME_CONCRETE, "Следующая страница");
        setControl(BAN_FLAGS_SLOT, Items.RED_BANNER, "§6Флаги запретов: §f" + flags + " §7(клик — сменить)");
        setControl(BACK_SLOT, Items.RED_CONCRETE, "Назад к этапам крафтов");
    }

    private void renderNumber() {
    }

    private void renderName() {
    }

    /**
     * Paints the outer ring (top row, bottom row, first and last columns) so only the inner 7x4
     * cells and row 1..4 controls stand out.
     */
    private void frame() {
        for (int x = 0; x < 9; x++) { setControl(x, Items.GRAY_STAINED_GLASS_PANE, " "); setControl(45 + x, Items.GRAY_STAINED_GLASS_PANE, " "); }
        for (int y = 1; y < 5; y++) { setControl(y * 9, Items.GRAY_STAINED_GLASS_PANE, " "); setControl(y * 9 + 8, Items.GRAY_STAINED_GLASS_PANE, " "); }
    }

    /**
     * Draws the 7 requirement cells and their count cells. Unused requirement cells are left empty
     * as drop targets.
     */
    private void renderRequirements(List<FapScenario.ItemRequirement> requirements) {
        for (int index = 0; index < 7; index++) {
            if (index < requirements.size()) {
                FapScenario.ItemRequirement req = requirements.get(index);
                setControl(REQUIREMENT_FIRST + index, BuiltInRegistries.ITEM.get(ResourceLocation.parse(req.itemId())), "Требуется: " + req.itemId());
                setControl(COUNT_FIRST + index, Items.GRAY_CONCRETE, "Количество: " + req.requiredCount());
            } else {
                controls.setItem(REQUIREMENT_FIRST + index, ItemStack.EMPTY);
                setControl(COUNT_FIRST + index, Items.GRAY_STAINED_GLASS_PANE, " ");
            }
        }
    }

    /**
     * The next arrow is drawn on every stage page, and the handlers stop at index 63. It also
     * leads to stages that do not exist yet, which are created on the first edit.
     */
    private void navigation(Page current, int stage) {
        if (stage > 0) setControl(PREVIOUS_SLOT, Items.RED_CONCRETE, "Предыдущий этап");
        setControl(BACK_SLOT, current == Page.BORDER ? Items.ORANGE_CONCRETE : Items.RED_CONCRETE, "Назад в главное меню");
        setControl(NEXT_SLOT, Items.LIME_CONCRETE, "Следующий этап / создать этап");
    }

    /**
     * Control items are plain stacks identified only by their custom name.
     */
    private void setControl(int slot, Item item, String name) {
        ItemStack stack = new ItemStack(item); stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        controls.setItem(slot, stack);
    }

    /**
     * Adds the main inventory (container indices 9..35) as menu slots 54..80, then the hotbar
     * (0..8) as slots 81..89.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x + y * 9 + 9, 8 + x * 18, 140 + y * 18));
        for (int x = 0; x < 9; x++) addSlot(new Slot(inventory, x, 8 + x * 18, 198));
    }

    /**
     * True for the 28 inner cells (columns 1..7, rows 1..4) used by the unlock and ban grids.
     */
    private static boolean isUnlockSlot(int slot) { int x = slot % 9, y = slot / 9; return x >= 1 && x <= 7 && y >= 1 && y <= 4; }
    /**
     * Maps an inner cell to 0..27, row by row; for example, slot 10 gives 0, slot 17 gives 6 and
     * slot 43 gives 27.
     */
    private static int unlockIndex(int slot) { return (slot / 9 - 1) * 7 + (slot % 9 - 1); }
    /**
     * Whole numbers print without a decimal part; other values use Double.toString.
     */
    private static String trim(double value) { return Math.rint(value) == value ? Integer.toString((int) value) : Double.toString(value); }

    /**
     * A display-only slot: items can neither be placed into it nor taken from it, so control icons
     * stay in the menu.
     */
    private static final class LockedSlot extends Slot {
        private LockedSlot(SimpleContainer container, int index, int x, int y) { super(container, index, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
    }
}
