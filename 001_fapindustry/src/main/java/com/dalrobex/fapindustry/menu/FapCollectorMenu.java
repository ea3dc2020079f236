/*
 * Builds the collector's container screen, with 54 collector slots in a 9x6 grid followed by 36
 * player slots, and moves stacks between the two groups on shift-click. On the server the slots
 * wrap the block entity's inventory. On the client, which is built from the network buffer, they
 * wrap a new 54-slot SimpleContainer that menu sync fills. Slot indices follow the order of the
 * addSlot calls, so the layout constants must match the constructor loops.
 */
package com.dalrobex.fapindustry.menu;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;
import com.dalrobex.fapindustry.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Контейнер коллектора: 6 рядов инвентаря сборщика + стандартные слоты игрока. */
public final class FapCollectorMenu extends AbstractContainerMenu {
    /** Раскладка слотов. */
    public static final int COLLECTOR_FIRST = 0;   // 9x6 слотов инвентаря сборщика
    /**
     * Collector slots are 0..53, which is 6 rows of 9.
     */
    public static final int COLLECTOR_LAST  = 53;
    public static final int PLAYER_FIRST    = 54;  // 27 слотов верхней части
    /**
     * Player slots are 54..89: 27 main-grid slots added first, then 9 hotbar slots.
     */
    public static final int PLAYER_LAST     = 89;  // + 9 хотбар

    /**
     * Null on the client, where stillValid then always returns true.
     */
    private final CollectorBlockEntity collector;
    /** true, если блок-сущность находится в серверном мире. */
    private final boolean authoritative;

    /** Клиентский конструктор. */
    public FapCollectorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        // The buffer is not read. The client menu has no block entity, so its slots use a local
        // container.
        this(containerId, playerInventory, (CollectorBlockEntity) null);
    }

    /** Конструктор с блок-сущностью сборщика (может быть null). */
    public FapCollectorMenu(int containerId, Inventory playerInventory, CollectorBlockEntity blockEntity) {
        super(ModMenus.COLLECTOR_MENU.get(), containerId);
        this.collector = blockEntity;
        this.authoritative = blockEntity != null && blockEntity.getLevel() instanceof ServerLevel;

        SimpleContainer container = blockEntity != null
                ? blockEntity.inventory
                : new SimpleContainer(54);

        // инвентарь сборщика: 6 рядов x 9
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Row-major index: row 2, col 3 gives 3 + 18 = 21, drawn at x = 8 + 54 = 62 and y
                // = 18 + 36 = 54.
                int index = col + row * 9;
                addSlot(new Slot(container, index, 8 + col * 18, 18 + row * 18));
            }
        }
        // инвентарь игрока
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9..35 are the main grid, and the +9 skips hotbar
                // indices 0..8. Row 0, col 0 maps to inventory index 9.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0..8 occupy menu slots 81..89, drawn below the main grid at
            // y 198.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 198));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // With reverse true, collector stacks try player slots from 89 downward, so the hotbar is
        // filled before the main grid. The end bound is exclusive, hence the +1.
        if (index >= COLLECTOR_FIRST && index <= COLLECTOR_LAST) {
            if (!this.moveItemStackTo(stack, PLAYER_FIRST, PLAYER_LAST + 1, true)) {
                // Nothing could be moved, and EMPTY tells the caller to stop repeating the
                // shift-click.
                return ItemStack.EMPTY;
            }
        } else if (index >= PLAYER_FIRST && index <= PLAYER_LAST) {
            // Player stacks go into the collector, trying slot 0 upward.
            if (!this.moveItemStackTo(stack, COLLECTOR_FIRST, COLLECTOR_LAST + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks the stack in place, so an empty stack means all of it moved.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // A non-empty copy signals that something moved. The vanilla caller keeps calling while
        // the slot still holds the same item.
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a block entity the menu stays open. Otherwise the collector inventory's own
        // stillValid check decides.
        return this.collector == null || this.collector.inventory.stillValid(player);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        super.clicked(slotId, button, clickType, player);
    }
}
