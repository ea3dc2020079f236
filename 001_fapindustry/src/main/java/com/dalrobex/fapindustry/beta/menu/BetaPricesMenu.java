/*
 * Keeps an operator chest menu for editing the three stage-price lists (solo, party, clan) held in
 * the Beta config. The menu has 27 locked control slots that show icons, followed by the player's
 * inventory and hotbar. The kind field chooses between a selection screen (-1) and an editing
 * screen for one list (0–2). On the authoritative side, clicks and shift-clicks on control slots
 * are caught and turned into setPrice calls, which change the live config list, save it and tell
 * the owner in chat. rebuild then redraws every icon and sends the changes to the client.
 */
package com.dalrobex.fapindustry.beta.menu;

import com.dalrobex.fapindustry.beta.Beta;
import com.dalrobex.fapindustry.beta.BetaConfig;
import com.dalrobex.fapindustry.registry.ModMenus;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * GUI цен стадий баз, отдельное для соло, пати и кланов.
 *
 * <p>Слоты 9..17 задают цены стадий 1..9, слот 18 — десятой стадии, слот 22 — назад/закрыть.
 * Доступно только игрокам с уровнем прав 2.</p>
 */
public final class BetaPricesMenu extends AbstractContainerMenu {

    /**
     * Control slots take menu indices 0..26, the main inventory 27..53 and the hotbar 54..62.
     */
    private static final int SLOTS = 27;
    private final SimpleContainer controls = new SimpleContainer(SLOTS);
    /**
     * Prices change only when this is true; otherwise control-slot clicks go to the vanilla
     * handling and shift-clicks do nothing.
     */
    private final boolean authoritative;
    /**
     * Null when the viewer isn't a ServerPlayer; setPrice then sends no chat confirmation.
     */
    private final ServerPlayer owner;
    /**
     * prices() falls back to the solo list while this is -1.
     */
    private int kind = -1; // 0 соло, 1 пати, 2 клан

    public BetaPricesMenu(int syncId, Inventory inv, boolean authoritative) {
        super(ModMenus.BETA_PRICES.get(), syncId);
        this.authoritative = authoritative;
        this.owner = inv.player instanceof ServerPlayer sp ? sp : null;

        // Служебные слоты (3x9), недоступные для предметов
        for (int i = 0; i < SLOTS; i++) {
            // Grid position x = 8 + column·18, y = 18 + row·18; for example, slot 22 is column 4,
            // row 2, at (80, 54).
            addSlot(new Slot(this.controls, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override public boolean mayPlace(ItemStack s) { return false; }
                @Override public boolean mayPickup(Player p) { return false; }
            });
        }
        // Инвентарь
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
            addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, 142));

        // kind starts at -1, so the first draw is the selection screen.
        rebuild();
    }

    /** Открыть GUI цен баз. */
    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new BetaPricesMenu(id, inv, true), Component.literal("Бурмалда — цены баз")));
    }

    /** Тип меню цен. */
    public static MenuType<BetaPricesMenu> type() {
        return ModMenus.BETA_PRICES.get();
    }

    /** 0 соло, 1 пати, 2 клан, -1 выбор вида. */
    public int kind() {
        return this.kind;
    }

    /**
     * The menu closes as soon as the viewer no longer has permission level 2.
     */
    @Override
    public boolean stillValid(Player player) { return player.hasPermissions(2); }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = this.slots.get(slotIndex);
        // Any slot can be shift-clicked, player inventory included; the stack is only read and
        // always stays where it was.
        if (slot == null || !slot.hasItem() || !this.authoritative || this.kind < 0) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        List<BetaConfig.StageCost> list = prices();
        // The stack goes to the first entry with a null, empty or air item; if entries 0..2 are
        // set and entry 3 is air, stage 4 gets it.
        for (int i = 0; i < list.size(); i++) {
            BetaConfig.StageCost sc = list.get(i);
            if (sc.item == null || sc.item.isEmpty() || "minecraft:air".equals(sc.item)) {
                setPrice(i, stack); // Слот N ↔ цена ступени N + 1.
                rebuild();
                return ItemStack.EMPTY;
            }
        }
        // When no entry is free, stage 1 is overwritten; with an empty list, setPrice grows the
        // list to a single entry.
        setPrice(0, stack);
        rebuild();
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Slots outside the controls, a non-authoritative menu, or a viewer that isn't a
        // ServerPlayer fall through to the vanilla click logic.
        if (slotId < 0 || slotId >= SLOTS || !this.authoritative || !(player instanceof ServerPlayer sp)) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        // Any other click type on a control slot (quick move, swap, drag) is swallowed without
        // reaching super.
        if (clickType != ClickType.PICKUP) return;
        if (this.kind < 0) {
            if (slotId == 11) { this.kind = 0; rebuild(); }
            else if (slotId == 13) { this.kind = 1; rebuild(); }
            else if (slotId == 15){ this.kind = 2; rebuild(); }
            else if (slotId == 22) sp.closeContainer();
            return;
        }
        // On the editing screen, slot 22 returns to the selection screen instead of closing the
        // menu.
        if (slotId == 22) { this.kind = -1; rebuild(); return; }
        int stageIndex;
        // Slots 9..17 map to indices 0..8 and slot 18 to index 9; for example, slot 12 sets stage
        // 4. All other control slots are ignored.
        if (slotId >= 9 && slotId <= 17) stageIndex = slotId - 9;
        else if (slotId == 18) stageIndex = 9;
        else return;
        // The cursor stack is never taken: its item and count become the price, and an empty
        // cursor resets the stage.
        ItemStack carried = sp.containerMenu.getCarried();
        if (carried.isEmpty()) setPrice(stageIndex, ItemStack.EMPTY);
        else setPrice(stageIndex, carried);
        rebuild();
    }

    /* ---------- цены ---------- */

    private List<BetaConfig.StageCost> prices() {
        BetaConfig cfg = Beta.config();
        // The live config list is returned, so setPrice changes it in place before it is saved.
        return switch (this.kind) {
            case 0 -> cfg.soloPrices;
            case 1 -> cfg.partyPrices;
            case 2 -> cfg.clanPrices;
            default -> cfg.soloPrices;
        };
    }

    /** Записать цену ступени: пустой предмет сбрасывает её, иначе любой предмет становится ценой. */
    private void setPrice(int index, ItemStack stack) {
        List<BetaConfig.StageCost> list = prices();
        while (list.size() <= index) list.add(new BetaConfig.StageCost("minecraft:air", 0));
        BetaConfig.StageCost sc = list.get(index);
        if (stack.isEmpty()) { sc.item = "minecraft:air"; sc.count = 0; }
        else { sc.item = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(); sc.count = stack.getCount(); }
        Beta.config().save();
        if (this.owner != null)
            this.owner.sendSystemMessage(Component.literal("§6[Бурмалда] §aЦена стадии " + (index + 1) + " (" + kindName() + "): §f"
                + (sc.count > 0 ? sc.count + " x " + sc.item : "сброшена")));
    }

    private String kindName() {
        return switch (this.kind) { case 0 -> "соло"; case 1 -> "пати"; case 2 -> "клан"; default -> "?"; };
    }

    /* ---------- отрисовка ---------- */

    private void rebuild() {
        // Every slot is reset to a grey pane first, so icons from the previous screen don't stay
        // behind.
        for (int i = 0; i < SLOTS; i++) setControl(i, Items.GRAY_STAINED_GLASS_PANE, " ");
        if (this.kind < 0) {
            setControl(4, Items.ANDESITE, "§6Базы: §fцены стадий");
            setControl(11, Items.IRON_INGOT, "§fЦены §eсоло-баз");
            setControl(13, Items.GOLD_INGOT, "§fЦены §eпати-баз");
            setControl(15, Items.DIAMOND, "§fЦены §eклановой базы");
            setControl(22, Items.BARRIER, "§cЗакрыть");
            setControl(26, Items.BOOK, "§7Цена = предмет на курсоре х его количество");
        } else {
            setControl(4, kindIcon(), "§6Цены: §f" + kindName());
            List<BetaConfig.StageCost> list = prices();
            // Exactly ten stages are drawn; list entries past index 9 are not shown.
            for (int i = 0; i < 10; i++) {
                BetaConfig.StageCost sc = i < list.size() ? list.get(i) : null;
                int slot = i < 9 ? 9 + i : 18;
                if (sc == null || sc.count <= 0 || "minecraft:air".equals(sc.item)) {
                    setControl(slot, Items.LIGHT_GRAY_STAINED_GLASS_PANE, "§8Стадия " + (i + 1) + ": не задана");
                    continue;
                }
                // tryParse gives null for a malformed id, and an id that isn't registered resolves
                // to air; both are shown as bedrock.
                ResourceLocation id = ResourceLocation.tryParse(sc.item);
                Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
                if (item == null || item == Items.AIR) {
                    setControl(slot, Items.BEDROCK, "§8Стадия " + (i + 1) + ": сломано");
                    continue;
                }
                ItemStack icon = new ItemStack(item);
                icon.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§eСтадия " + (i + 1) + ": §f" + sc.count + " x " + new ItemStack(item).getHoverName().getString()));
                this.controls.setItem(slot, icon);
            }
            setControl(22, Items.ARROW, "§fНазад");
            setControl(26, Items.BOOK, "§7Возьми N предметов на курсор и кликни по слоту стадии");
        }
        // Sends the new control contents to the viewing client.
        broadcastChanges();
    }

    private net.minecraft.world.item.Item kindIcon() {
        // Only called while kind ≥ 0, so the default branch stands for the clan list.
        return switch (this.kind) { case 0 -> Items.IRON_INGOT; case 1 -> Items.GOLD_INGOT; default -> Items.DIAMOND; };
    }

    private void setControl(int slot, net.minecraft.world.item.Item icon, String name) {
        ItemStack st = new ItemStack(icon);
        st.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        this.controls.setItem(slot, st);
    }
}
