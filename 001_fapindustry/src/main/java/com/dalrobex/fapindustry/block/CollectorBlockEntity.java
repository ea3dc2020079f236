/*
 * Runs a collector block's server-side behaviour and holds its 54-slot inventory, the panel rows
 * sent to clients, and the UUIDs of display entities read from saved data. Each server tick in the
 * overworld, serverTick checks the multiblock structure and refreshes the panel every tenth tick,
 * pushing it to nearby players. Base collectors then pull in items thrown by their group every
 * tenth tick. Border and craft collectors, when the scenario is active and their switch is on,
 * take the current stage's required items from the inventory and from item entities resting on
 * top, and credit them to FapProgressData. Once a stage's requirements are met, they grow the
 * world border or sync recipe locks, then advance the stage; a stage marked cleared is completed
 * without items. Removing the block discards the tracked displays and the anvil above it.
 */
package com.dalrobex.fapindustry.block;

import com.dalrobex.fapindustry.FapIndustry;
import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.BetaService;
import com.dalrobex.fapindustry.beta.BetaStages;
import com.dalrobex.fapindustry.beta.BetaState;
import com.dalrobex.fapindustry.config.FapScenario;
import com.dalrobex.fapindustry.config.RomanNumerals;
import com.dalrobex.fapindustry.data.FapProgressData;
import com.dalrobex.fapindustry.data.FapRuntimeSettings;
import com.dalrobex.fapindustry.menu.FapCollectorMenu;
import com.dalrobex.fapindustry.panel.PanelRow;
import com.dalrobex.fapindustry.registry.ModBlockEntities;
import com.dalrobex.fapindustry.server.RecipeLockAdapter;
import com.dalrobex.fapindustry.service.CollectorDisplayService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

/**
 * The two tick counters and the purge flag live only in memory, so they restart from zero whenever
 * the block entity is created or loaded.
 */
public final class CollectorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Entity tag that discardDisplay accepts, besides text and item display types, when deciding
     * whether an entity may be discarded.
     */
    private static final String DISPLAY_TAG = "fapindustry_collector_display";
    /**
     * NBT key for the list of display UUIDs; each entry is a compound holding one UUID under
     * TEXT_ENTRY.
     */
    private static final String TEXT_DISPLAYS = "FapInfoTexts";
    private static final String TEXT_ENTRY = "Id";
    /**
     * NBT key for the saved panel rows, which also travel to clients through getUpdateTag.
     */
    private static final String PANEL_ROWS = "FapPanelRows";
    /**
     * The panel is rebuilt and re-sent on every tenth call to updatePanel, which is about twice a
     * second at the standard 20 ticks per second.
     */
    private static final int PANEL_REFRESH_TICKS = 10;
    private static final int ANVIL_CHECK_TICKS = 40;

    private static final String LAND_ICON = "minecraft:grass_block";
    /**
     * Forwarding setChanged marks the block entity dirty whenever a slot changes, so inventory
     * edits made through the container get saved.
     */
    public final SimpleContainer inventory = new SimpleContainer(54) {
        @Override
        public void setChanged() {
            super.setChanged();
            CollectorBlockEntity.this.setChanged();
        }
    };
    /**
     * Filled only from loaded NBT; purgeLegacyDisplays and cleanupDisplays discard those entities
     * and empty the list.
     */
    private final List<UUID> infoTextUuids = new ArrayList<>();
    /**
     * Always an immutable list that is replaced as a whole, so updatePanel can detect changes with
     * equals and callers of panelRows() cannot alter it.
     */
    private List<PanelRow> panelRows = List.of();
    /**
     * Starts false on every construction, so the first panel refresh after each load purges the
     * saved display entities once.
     */
    private boolean legacyDisplaysPurged;
    private int infoRefreshTicker;
    private int vacuumTicker;

    public CollectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COLLECTOR.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        // Falls back to BORDER when the block state has no FUNCTION property, for example when the
        // block at this position is not a collector block.
        CollectorFunction function = getBlockState().hasProperty(
                com.dalrobex.fapindustry.block.CollectorBlock.FUNCTION)
                ? getBlockState().getValue(com.dalrobex.fapindustry.block.CollectorBlock.FUNCTION)
                : CollectorFunction.BORDER;
        if (function == CollectorFunction.BASE) {
            // A null base name leaves the title without the ": name" suffix.
            String baseName = BetaService.baseDisplayName(getLevel(), this.worldPosition);
            return Component.literal("Бурмалда — База" + (baseName == null ? "" : ": " + baseName));
        }
        return Component.literal("FAP Industry — Приёмник: " + (function == CollectorFunction.BORDER
                ? "Открытие новых земель"
                : "Исследование новых технологий"));
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new FapCollectorMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The same data serves both disk saves and client syncs, because getUpdateTag returns
        // saveWithoutMetadata.
        super.saveAdditional(tag, registries);
        tag.put("FapTestInventory", inventory.createTag(registries));
        ListTag displays = new ListTag();
        for (UUID uuid : infoTextUuids) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID(TEXT_ENTRY, uuid);
            displays.add(entry);
        }
        tag.put(TEXT_DISPLAYS, displays);

        ListTag rows = new ListTag();
        for (PanelRow row : panelRows) {
            rows.add(row.save());
        }
        tag.put(PANEL_ROWS, rows);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // If the inventory list is absent, the existing contents are kept rather than cleared.
        if (tag.contains("FapTestInventory", Tag.TAG_LIST)) {
            inventory.fromTag(tag.getList("FapTestInventory", Tag.TAG_COMPOUND), registries);
        }
        infoTextUuids.clear();
        ListTag displays = tag.getList(TEXT_DISPLAYS, Tag.TAG_COMPOUND);
        for (int i = 0; i < displays.size(); i++) {
            CompoundTag entry = displays.getCompound(i);
            if (entry.hasUUID(TEXT_ENTRY)) {
                infoTextUuids.add(entry.getUUID(TEXT_ENTRY));
            }
        }
        // If the list form is empty, a single UUID stored under the older key is read instead.
        if (infoTextUuids.isEmpty() && tag.hasUUID("FapInfoText")) {
            infoTextUuids.add(tag.getUUID("FapInfoText"));
        }

        List<PanelRow> loadedRows = new ArrayList<>();
        if (tag.contains(PANEL_ROWS, Tag.TAG_LIST)) {
            ListTag rows = tag.getList(PANEL_ROWS, Tag.TAG_COMPOUND);
            for (int i = 0; i < rows.size(); i++) {
                // Rows that PanelRow.load cannot read come back as null and are skipped, so one
                // bad entry does not drop the rest.
                PanelRow row = PanelRow.load(rows.get(i));
                if (row != null) {
                    loadedRows.add(row);
                }
            }
        }
        panelRows = List.copyOf(loadedRows);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved data, including inventory and panel rows, so the client has the
        // rows it needs to draw the panel.
        return saveWithoutMetadata(registries);
    }

    public List<PanelRow> panelRows() {
        return panelRows;
    }

    /**
     * Ticker entry point; the order is structure check, panel refresh, then either the base vacuum
     * or stage processing.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CollectorBlockEntity collector) {
        // Collectors in other dimensions, and on the client, do nothing at all.
        if (!(level instanceof ServerLevel serverLevel) || serverLevel != serverLevel.getServer().overworld()) {
            return;
        }

        CollectorDisplayService.track(serverLevel, pos);
        CollectorFunction function = state.getValue(CollectorBlock.FUNCTION);

        // The structure is repaired when possible; only when it is invalid and cannot be repaired
        // is it destroyed, and the tick ends there.
        if (!CollectorStructure.isValid(serverLevel, pos, function)
                && !CollectorStructure.repairMissingParts(serverLevel, pos, function)) {
            CollectorStructure.destroy(serverLevel, pos, null);
            return;
        }

        FapRuntimeSettings settings = FapRuntimeSettings.get(serverLevel);
        FapScenario scenario = FapIndustry.SCENARIOS.scenario();
        FapProgressData progress = FapProgressData.get(serverLevel);

        // The panel is refreshed before the enabled and scenario checks, so a disabled or
        // unconfigured collector still shows why it is idle.
        collector.updatePanel(serverLevel, function, scenario, progress, settings);

        if (function == CollectorFunction.BASE) {
            // Base collectors vacuum on every tenth tick and return before the scenario and switch
            // checks, so they run whether or not a scenario is active.
            if (++collector.vacuumTicker >= 10) {
                collector.vacuumTicker = 0;
                vacuumThrown(serverLevel, pos, collector);
            }
            return;
        }
        if (!FapIndustry.isScenarioActive()) {
            return;
        }
        // Because && binds tighter than ||, each function is tested only against its own switch.
        if (function == CollectorFunction.BORDER && !settings.allowsBorder()
                || function == CollectorFunction.CRAFTS && !settings.allowsCraft()) {
            return;
        }
        if (function == CollectorFunction.BORDER) {
            processBorder(serverLevel, pos, scenario, progress, collector);
        } else {
            processCraft(serverLevel, pos, scenario, progress, collector);
        }
    }

    private void updatePanel(
            ServerLevel level,
            CollectorFunction function,
            FapScenario scenario,
            FapProgressData progress,
            FapRuntimeSettings settings
    ) {
        // The counter is incremented before the test, so it reaches 10 on the tenth call, rebuilds
        // the panel, and resets to 0.
        if (++infoRefreshTicker < PANEL_REFRESH_TICKS) {
            return;
        }
        infoRefreshTicker = 0;

        // Legacy display entities are removed once per load.
        if (!legacyDisplaysPurged) {
            purgeLegacyDisplays(level);
            legacyDisplaysPurged = true;
        }

        // Rows are always rebuilt, but stored and marked dirty only when they differ from the
        // current list, which relies on PanelRow equality.
        List<PanelRow> next = buildPanel(function, scenario, progress, settings, level, worldPosition);
        boolean changed = !panelRows.equals(next);
        if (changed) {
            panelRows = List.copyOf(next);
            setChanged();
        }

        // Always broadcast the block entity to clients in range.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        // Besides the block update, the data packet goes straight to every player in this level
        // whose squared distance to the block centre is under 16384, which means within 128
        // blocks.
        Packet<ClientGamePacketListener> packet = getUpdatePacket();
        int sent = 0;
        if (packet != null) {
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                if (player.level() == level && player.distanceToSqr(worldPosition.getCenter()) < 128.0D * 128.0D) {
                    player.connection.send(packet);
                    sent++;
                }
            }
        }
        // Debug log of row count, whether rows changed, how many players got the packet, and the
        // current switches.
        if (FapIndustry.SCENARIOS != null) {
            FapIndustry.LOGGER.debug(
                    "FAP Industry BE@{} panel: rows={} changed={} recipients={} scenarioActive={} allowsBorder={} allowsCraft={}",
                    worldPosition, panelRows.size(), changed, sent, FapIndustry.isScenarioActive(),
                    settings.allowsBorder(), settings.allowsCraft());
        }
    }

    private static List<PanelRow> buildPanel(
            CollectorFunction function,
            FapScenario scenario,
            FapProgressData progress,
            FapRuntimeSettings settings,
            ServerLevel level,
            BlockPos pos
    ) {
        // Base collectors show rows built entirely by BetaService.
        if (function == CollectorFunction.BASE) {
            return BetaService.basePanelRows(level, pos);
        }
        boolean enabled = function == CollectorFunction.BORDER ? settings.allowsBorder() : settings.allowsCraft();
        if (!enabled) {
            return List.of(
                    PanelRow.text("§c§lСБОРЩИК ВЫКЛЮЧЕН"),
                    PanelRow.text("§7Включи его через §f/fapindustry on"));
        }
        if (!FapIndustry.isScenarioActive()) {
            return List.of(
                    PanelRow.text("§c§lСЦЕНАРИЙ НЕ НАСТРОЕН"),
                    PanelRow.text("§7Настрой этапы в §f/fapindustry"),
                    PanelRow.text("§7Затем выполни §f/fapindustry reload"));
        }

        boolean borders = function == CollectorFunction.BORDER;
        int index = progress.stageIndex(function);
        int total = borders ? scenario.borderStages().size() : scenario.craftStages().size();
        // An index at or past the stage count, including a scenario with no stages of this kind,
        // shows the all-stages-done message.
        if (index >= total) {
            return List.of(
                    PanelRow.text(borders
                            ? "§b§lОТКРЫТИЕ НОВЫХ ЗЕМЕЛЬ"
                            : "§e§lИССЛЕДОВАНИЕ НОВЫХ ТЕХНОЛОГИЙ"),
                    PanelRow.text("§aВсе этапы пройдены"));
        }

        List<PanelRow> rows = new ArrayList<>();
        rows.add(PanelRow.text(borders
                ? "§b§lОТКРЫТИЕ НОВЫХ ЗЕМЕЛЬ"
                : "§e§lИССЛЕДОВАНИЕ НОВЫХ ТЕХНОЛОГИЙ"));
        if (borders) {
            FapScenario.BorderStage stage = scenario.borderStages().get(index);
            // Numerals are one-based, so index 0 shows as the first Roman numeral.
            appendStageHeader(rows, RomanNumerals.format(index + 1), stage.title(index),
                    stage.nameColor(), stage.numeralColor());
            // A cleared stage shows only its header and a skip note, with no requirements.
            if (progress.isStageCleared(function, index)) {
                rows.add(PanelRow.text("§8Этап очищен — будет пропущен"));
                return rows;
            }
            rows.add(PanelRow.text("§7Требуется для открытия:"));
            for (FapScenario.ItemRequirement req : stage.requirements()) {
                int deposited = progress.deposited(function, req.itemId());
                appendRequirement(rows, req, deposited);
            }
            rows.add(PanelRow.text("§bДалее:"));
            // trim shows a whole number without a decimal, so addBlocks 16.0 prints as "16"
            // followed by the matching noun form.
            rows.add(PanelRow.text("§fМир расширится §7на §f" + trim(stage.addBlocks())
                    + " §7" + blocksWord(stage.addBlocks())));
        } else {
            FapScenario.CraftStage stage = scenario.craftStages().get(index);
            appendStageHeader(rows, RomanNumerals.format(index + 1), stage.title(index),
                    stage.nameColor(), stage.numeralColor());
            if (progress.isStageCleared(function, index)) {
                rows.add(PanelRow.text("§8Этап очищен — будет пропущен"));
                return rows;
            }
            rows.add(PanelRow.text("§7Требуется для исследования:"));
            for (FapScenario.ItemRequirement req : stage.requirements()) {
                int deposited = progress.deposited(function, req.itemId());
                appendRequirement(rows, req, deposited);
            }
            rows.add(PanelRow.text("§dБудет исследовано:"));
            List<String> unlocks = stage.unlockItems();
            int shown = 0;
            for (String itemId : unlocks) {
                // At most seven unlock rows are listed; with ten unlocks, seven are shown followed
                // by a row saying three more.
                if (shown >= 7) {
                    rows.add(PanelRow.text("§8…и ещё §7" + (unlocks.size() - shown)));
                    break;
                }
                rows.add(PanelRow.iconAndText(itemId, "§f" + itemTitle(itemId)));
                shown++;
            }
            // An empty unlock list gets a single dash row so the section is not blank.
            if (unlocks.isEmpty()) {
                rows.add(PanelRow.text("§8—"));
            }
        }
        return rows;
    }

    private static void appendStageHeader(
            List<PanelRow> rows,
            String numeral,
            String title,
            @Nullable String nameColor,
            @Nullable String numeralColor
    ) {
        // The numeral is bold and uses its own colour or grey; §r resets formatting before the
        // title's colour.
        String numeralPrefix = colorCode(numeralColor, "§7") + "§l" + numeral + " §r";
        String titlePrefix = colorCode(nameColor, "§f");
        rows.add(PanelRow.text(numeralPrefix + titlePrefix + title));
    }

    /** Translate a #RRGGBB hex into a chat colour code, or the fallback. */
    private static String colorCode(@Nullable String hex, String fallback) {
        if (hex == null) {
            return fallback;
        }
        String value = hex.startsWith("#") ? hex.substring(1) : hex;
        try {
            int rgb = Integer.parseInt(value, 16);
            return String.format("§x§%x§%x§%x§%x§%x§%x",
                    rgb >> 20 & 0xf, rgb >> 16 & 0xf, rgb >> 12 & 0xf,
                    rgb >> 8 & 0xf, rgb >> 4 & 0xf, rgb & 0xf);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static void appendRequirement(List<PanelRow> rows, FapScenario.ItemRequirement req, int deposited) {
        // The shown count is capped at the requirement, so 70 deposited against 64 reads 64/64.
        String countText = "§e" + Math.min(deposited, req.requiredCount()) + "/" + req.requiredCount();
        rows.add(PanelRow.iconAndText(req.itemId(), "§f" + itemTitle(req.itemId()) + " §7— " + countText));
    }

    private static String itemTitle(String itemId) {
        ItemStack stack = stackOf(itemId);
        // Ids that give no stack show a fixed unknown-item text; otherwise the hover name is used
        // with its first character upper-cased.
        String raw = stack.isEmpty() ? "Неизвестный предмет" : stack.getHoverName().getString();
        // Item titles start upper-case.
        return raw.isEmpty() ? raw : Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }

    private static ItemStack stackOf(String itemId) {
        // Null, blank or unparseable ids give an empty stack, which itemTitle turns into the
        // unknown-item text.
        if (itemId == null || itemId.isBlank()) {
            return ItemStack.EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static String trim(double value) {
        // Whole values print as integers ("50.0" becomes "50"); fractional ones keep Double
        // formatting, such as "2.5".
        return Math.rint(value) == value ? Integer.toString((int) value) : Double.toString(value);
    }

    /** Russian noun declension for "блок" by count: 1 блок, 2-4 блока, 5-20 блоков. */
    private static String blocksWord(double value) {
        if (Math.rint(value) != value) {
            return "блока";
        }
        long n = (long) Math.abs(Math.rint(value));
        long d = n % 10;
        long d100 = n % 100;
        if (d == 1 && d100 != 11) {
            return "блок";
        }
        if (d >= 2 && d <= 4 && (d100 < 12 || d100 > 14)) {
            return "блока";
        }
        return "блоков";
    }

    /**
     * Skip the current stage: mark it cleared so it is skipped when reached.
     * Never allowed for base blocks.
     */
    public boolean clearCurrentStage(ServerLevel level, Player player) {
        CollectorFunction function;
        if (getBlockState().hasProperty(CollectorBlock.FUNCTION)
                && getBlockState().getValue(CollectorBlock.FUNCTION) == CollectorFunction.BASE) {
            return false;
        }
        // A block that is not a CollectorBlock is treated as a border collector.
        if (!(getBlockState().getBlock() instanceof CollectorBlock)) {
            function = CollectorFunction.BORDER;
        } else {
            function = getBlockState().getValue(CollectorBlock.FUNCTION);
        }
        FapScenario scenario = FapIndustry.SCENARIOS.scenario();
        FapProgressData progress = FapProgressData.get(level);
        int index = progress.stageIndex(function);
        int total = function == CollectorFunction.BORDER
                ? scenario.borderStages().size()
                : scenario.craftStages().size();
        if (!FapIndustry.isScenarioActive() || index >= total) {
            return false;
        }
        // An already-cleared stage is left alone.
        if (progress.isStageCleared(function, index)) {
            return false;
        }
        progress.clearStage(function, index);
        String kind = function == CollectorFunction.BORDER ? "границ" : "крафтов";
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                "§8[FAP Industry] §7Этап §8" + RomanNumerals.format(index + 1)
                        + " §7(" + kind + ") §fочищен§7 и будет пропущен при достижении."), false);
        // Setting the counter one short of the threshold makes the next tick rebuild the panel, so
        // the skip note appears at once.
        infoRefreshTicker = PANEL_REFRESH_TICKS - 1;
        return true;
    }

    private static void processBorder(
            ServerLevel level,
            BlockPos pos,
            FapScenario scenario,
            FapProgressData progress,
            CollectorBlockEntity collector
    ) {
        // Nothing is collected while the border is still resizing, so border growths never
        // overlap.
        if (level.getWorldBorder().getLerpRemainingTime() > 0L) {
            return;
        }
        int index = progress.stageIndex(CollectorFunction.BORDER);
        if (index >= scenario.borderStages().size()) {
            return;
        }
        FapScenario.BorderStage stage = scenario.borderStages().get(index);
        // A cleared stage is completed with no items taken and no border growth.
        if (progress.isStageCleared(CollectorFunction.BORDER, index)) {
            progress.completeStage(CollectorFunction.BORDER);
            return;
        }
        // Older contributions are migrated before collecting, so the remaining counts collect
        // computes already include them.
        progress.migrateLegacyContribution(CollectorFunction.BORDER, stage.requirements());
        collect(level, pos, CollectorFunction.BORDER, stage.requirements(), progress, collector);
        if (!progress.requirementsComplete(CollectorFunction.BORDER, stage.requirements())) {
            return;
        }

        double oldSize = level.getWorldBorder().getSize();
        // Growth is capped at WorldBorder.MAX_SIZE, so actualChange can be smaller than addBlocks,
        // or 0 at the cap. The broadcast reports actualChange.
        double newSize = Math.min(WorldBorder.MAX_SIZE, oldSize + stage.addBlocks());
        double actualChange = Math.max(0.0D, newSize - oldSize);
        // The border moves over the stage's seconds converted to milliseconds; for example, size
        // 100 with addBlocks 50 and 30 seconds moves from 100 to 150 over 30000 ms.
        level.getWorldBorder().lerpSizeBetween(oldSize, newSize, stage.seconds() * 1_000L);
        // The stage advances in the same tick the growth starts, and the lerp check at the top
        // holds the next stage until growth ends.
        progress.completeStage(CollectorFunction.BORDER);
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                "§bОТКРЫТИЕ НОВЫХ ЗЕМЕЛЬ")
                .append(Component.literal("\n§fМир расширится §7на §f" + trim(actualChange)
                        + " §7" + blocksWord(actualChange))), false);
    }

    private static void processCraft(
            ServerLevel level,
            BlockPos pos,
            FapScenario scenario,
            FapProgressData progress,
            CollectorBlockEntity collector
    ) {
        int index = progress.stageIndex(CollectorFunction.CRAFTS);
        if (index >= scenario.craftStages().size()) {
            return;
        }
        FapScenario.CraftStage stage = scenario.craftStages().get(index);
        if (progress.isStageCleared(CollectorFunction.CRAFTS, index)) {
            // Recipe locks must sync before a cleared craft stage is unlocked; on failure the
            // stage is left as is and retried on the next tick.
            RecipeLockAdapter.SyncResult result = FapIndustry.RECIPE_LOCKS.sync(level.getServer(), scenario, progress, stage.key());
            if (!result.success()) {
                FapIndustry.LOGGER.error("FAP Industry cleared craft stage {} could not be skipped: {}",
                        stage.key(), result.message());
                return;
            }
            progress.unlockCraft(stage.key());
            progress.completeStage(CollectorFunction.CRAFTS);
            return;
        }
        progress.migrateLegacyContribution(CollectorFunction.CRAFTS, stage.requirements());
        collect(level, pos, CollectorFunction.CRAFTS, stage.requirements(), progress, collector);
        if (!progress.requirementsComplete(CollectorFunction.CRAFTS, stage.requirements())) {
            return;
        }

        // Items are already credited at this point, so a failed sync logs an error and the tick
        // retries the sync later without collecting again.
        RecipeLockAdapter.SyncResult result = FapIndustry.RECIPE_LOCKS.sync(level.getServer(), scenario, progress, stage.key());
        if (!result.success()) {
            FapIndustry.LOGGER.error("FAP Industry craft stage {} was not completed: {}",
                    stage.key(), result.message());
            return;
        }
        progress.unlockCraft(stage.key());
        progress.completeStage(CollectorFunction.CRAFTS);
        // The announcement lists every unlocked item, unlike the panel, which stops at seven.
        MutableComponent unlocks = Component.literal("§eИССЛЕДОВАНИЕ ЗАВЕРШЕНО");
        for (String item : stage.unlockItems()) {
            unlocks = unlocks.append(Component.literal("\n§f• " + itemTitle(item)));
        }
        level.getServer().getPlayerList().broadcastSystemMessage(unlocks, false);
    }

    private static void collect(
            ServerLevel level,
            BlockPos pos,
            CollectorFunction function,
            List<FapScenario.ItemRequirement> requirements,
            FapProgressData progress,
            CollectorBlockEntity collector
    ) {
        // Maps each item id to how many are still needed; an empty map means nothing is missing
        // and nothing is taken.
        Map<String, Integer> remaining = missingRequirements(function, requirements, progress);
        if (remaining.isEmpty()) {
            return;
        }
        // Slots are scanned in order and the loop stops as soon as every requirement is met; each
        // slot is marked changed because takeMatchingStack shrinks it in place.
        for (int i = 0; i < collector.inventory.getContainerSize() && !remaining.isEmpty(); i++) {
            ItemStack stack = collector.inventory.getItem(i);
            takeMatchingStack(stack, function, remaining, progress);
            collector.inventory.setChanged();
        }
        if (remaining.isEmpty()) {
            return;
        }
        // The box spans one block above the collector and one block past it on each side
        // horizontally, so it catches items dropped on top.
        for (ItemEntity itemEntity : level.getEntitiesOfClass(
                ItemEntity.class,
                new AABB(pos.getX() - 1.0D, pos.getY() + 1.0D, pos.getZ() - 1.0D,
                        pos.getX() + 2.0D, pos.getY() + 2.0D, pos.getZ() + 2.0D))) {
            if (remaining.isEmpty()) {
                break;
            }
            ItemStack stack = itemEntity.getItem();
            takeMatchingStack(stack, function, remaining, progress);
            // Entities whose stack was fully taken are discarded; the rest get their shrunk stack
            // written back.
            if (stack.isEmpty()) {
                itemEntity.discard();
            } else {
                itemEntity.setItem(stack);
            }
        }
    }

    /**
     * Pick up items thrown by members of the base's group: stage items are
     * credited to the group, the rest goes into the collector's inventory.
     * Best-effort and null-safe by design.
     */
    private static void vacuumThrown(ServerLevel level, BlockPos pos, CollectorBlockEntity collector) {
        BetaState state;
        BetaState.Base base;
        // Group state lookup failures end the vacuum quietly.
        try {
            state = BetaState.get(level.getServer());
            base = state.basesByCollector.get(pos.asLong());
        } catch (Throwable error) {
            return;
        }
        if (base == null) {
            return;
        }
        // Items already in the collector's inventory fill the group's stage first.
        scanStageDeposit(level, pos, collector, base);
        for (ItemEntity itemEntity : level.getEntitiesOfClass(
                ItemEntity.class,
                new AABB(pos.getX() - 2.5D, pos.getY(), pos.getZ() - 2.5D,
                        pos.getX() + 3.5D, pos.getY() + 3.5D, pos.getZ() + 3.5D))) {
            // Items with no player owner, or whose owner is outside the base's group, are left
            // alone.
            if (!thrownByMember(state, base, itemEntity)) {
                continue;
            }
            ItemStack stack = itemEntity.getItem();
            // An entity holding an empty stack is discarded.
            if (stack.isEmpty()) {
                itemEntity.discard();
                continue;
            }
            // The group's stage takes what it accepts first; only the rest is offered to the
            // inventory.
            int accepted = BetaStages.deposit(level.getServer(), base, stack.getItem(), stack.getCount());
            if (accepted > 0) {
                stack.shrink(accepted);
                if (stack.isEmpty()) {
                    itemEntity.discard();
                    continue;
                }
                itemEntity.setItem(stack);
            }
            // A copy is inserted so the counts can be compared: with 64 on the ground and room for
            // 40, the remainder is 24, which is written back to the entity.
            ItemStack remainder = insert(collector.inventory, stack.copy());
            if (remainder.getCount() != stack.getCount()) {
                collector.inventory.setChanged();
                if (remainder.isEmpty()) {
                    itemEntity.discard();
                } else {
                    itemEntity.setItem(remainder);
                }
            }
        }
    }

    /**
     * Eat stage-item stacks resting inside the collector to advance the
     * group's station stage. Best-effort and null-safe by design.
     */
    private static void scanStageDeposit(ServerLevel level, BlockPos pos, CollectorBlockEntity collector, BetaState.Base base) {
        try {
            // quota is the remaining stage quota and falls with each accepted deposit. With 20 left
            // and a slot of 64, only 20 are offered.
            int quota = BetaStages.remaining(base, Beta.config());
            // No remaining quota means nothing is taken from the inventory.
            if (quota <= 0) {
                return;
            }
            // Only stage items are offered, and the loop ends once the quota reaches zero.
            for (int i = 0; i < collector.inventory.getContainerSize() && quota > 0; i++) {
                ItemStack stack = collector.inventory.getItem(i);
                if (stack.isEmpty() || !BetaStages.isStageItem(level.getServer(), pos, stack.getItem())) {
                    continue;
                }
                int take = Math.min(quota, stack.getCount());
                int took = BetaStages.deposit(level.getServer(), base, stack.getItem(), take);
                if (took > 0) {
                    stack.shrink(took);
                    quota -= took;
                }
            }
            // Marked changed once after the scan so any shrunk slots are saved.
            collector.inventory.setChanged();
        } catch (Throwable ignored) {
            // never break standard collection
        }
    }

    /** True if the item was thrown by a member of the base's group. */
    private static boolean thrownByMember(BetaState state, BetaState.Base base, ItemEntity itemEntity) {
        try {
            Entity owner = itemEntity.getOwner();
            if (!(owner instanceof Player player)) {
                return false;
            }
            // The thrower's group is found by player UUID, and only a group whose id equals the
            // base's group id counts.
            BetaState.Group group = state.groupOf(player.getUUID());
            return group != null && group.id.equals(base.groupId);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Insert as much of {@code stack} as fits into the trunk, return the remainder. */
    private static ItemStack insert(SimpleContainer trunk, ItemStack stack) {
        // The first pass tops up matching stacks, and the second fills empty slots, so items merge
        // before new slots are used.
        for (int i = 0; i < trunk.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = trunk.getItem(i);
            if (slot.isEmpty() || !net.minecraft.world.item.ItemStack.isSameItemSameComponents(slot, stack)) {
                continue;
            }
            int room = slot.getMaxStackSize() - slot.getCount();
            if (room > 0) {
                int move = Math.min(room, stack.getCount());
                slot.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < trunk.getContainerSize() && !stack.isEmpty(); i++) {
            if (trunk.getItem(i).isEmpty()) {
                // Each empty slot gets at most one full stack split off the input.
                trunk.setItem(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack;
    }

    private static Map<String, Integer> missingRequirements(
            CollectorFunction function,
            List<FapScenario.ItemRequirement> requirements,
            FapProgressData progress
    ) {
        Map<String, Integer> missing = new HashMap<>();
        for (FapScenario.ItemRequirement requirement : requirements) {
            // Requirements already met, where remaining is zero or less, are left out of the map.
            int remaining = progress.remaining(requirement, function);
            if (remaining <= 0) {
                continue;
            }
            missing.put(requirement.itemId(), remaining);
        }
        return missing;
    }

    private static void takeMatchingStack(
            ItemStack stack,
            CollectorFunction function,
            Map<String, Integer> remaining,
            FapProgressData progress
    ) {
        if (stack.isEmpty()) {
            return;
        }
        // The item's registry id string is the key compared with requirement ids.
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        int needed = remaining.getOrDefault(itemId, 0);
        if (needed <= 0) {
            return;
        }
        // With 10 needed and a stack of 64, 10 are taken, 54 stay, and the entry is removed; with
        // 100 needed, all 64 are taken and 36 stay in the map.
        int taken = Math.min(needed, stack.getCount());
        stack.shrink(taken);
        // Each taken count is credited to progress right away, so the items count even if the
        // stage does not finish this tick.
        progress.addDeposited(function, itemId, taken);
        int left = needed - taken;
        if (left <= 0) {
            remaining.remove(itemId);
        } else {
            remaining.put(itemId, left);
        }
    }

    /**
     * Discards the saved displays, empties the rows, and sends that empty state to players within
     * 128 blocks; the counter setting makes the next tick rebuild the rows.
     */
    public void requestDisplayReload(ServerLevel level) {
        purgeLegacyDisplays(level);
        panelRows = List.of();
        infoRefreshTicker = PANEL_REFRESH_TICKS - 1;
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        Packet<ClientGamePacketListener> packet = getUpdatePacket();
        if (packet != null) {
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                if (player.level() == level && player.distanceToSqr(worldPosition.getCenter()) < 128.0D * 128.0D) {
                    player.connection.send(packet);
                }
            }
        }
    }

    private void purgeLegacyDisplays(ServerLevel level) {
        // Every UUID is discarded, then the list is cleared, so a later save writes an empty
        // display list.
        for (UUID uuid : infoTextUuids) {
            discardDisplay(level, uuid);
        }
        infoTextUuids.clear();
    }

    public void dropInventory(Level level) {
        // Contents are dropped at the block and then cleared, so the container no longer holds
        // what was dropped.
        Containers.dropContents(level, worldPosition, inventory);
        inventory.clearContent();
    }

    /**
     * On a server level, discards tracked displays, stops display tracking and removes a Stage
     * Clear Anvil directly above; rows and UUIDs are cleared on either side.
     */
    public void cleanupDisplays() {
        if (level instanceof ServerLevel serverLevel) {
            for (UUID uuid : infoTextUuids) {
                discardDisplay(serverLevel, uuid);
            }
            CollectorDisplayService.untrack(serverLevel, worldPosition);
            // Also remove the Stage Clear Anvil that sits on top of the collector.
            BlockPos anvilPos = worldPosition.above();
            if (serverLevel.getBlockState(anvilPos).getBlock() instanceof StageClearAnvilBlock) {
                serverLevel.removeBlock(anvilPos, false);
            }
        }
        panelRows = List.of();
        infoTextUuids.clear();
    }

    @Override
    public void setRemoved() {
        // Cleanup runs before the superclass marks the entity removed, while level and position
        // are still set.
        cleanupDisplays();
        super.setRemoved();
    }

    private static void discardDisplay(ServerLevel level, UUID uuid) {
        if (uuid == null) {
            return;
        }
        // An entity is discarded only if it still exists, is not already removed, and either
        // carries DISPLAY_TAG or is a text or item display.
        Entity entity = level.getEntity(uuid);
        if (entity != null && !entity.isRemoved()
                && (entity.getTags().contains(DISPLAY_TAG) || entity instanceof Display.TextDisplay || entity instanceof Display.ItemDisplay)) {
            entity.discard();
        }
    }

}
