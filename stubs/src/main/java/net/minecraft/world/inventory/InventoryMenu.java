// Stand-in for Minecraft's InventoryMenu: the player's own menu (0 result, 1-4 crafting, 5-8 armour, 9-35 main, 36-44 hotbar, 45 offhand).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, Player owner) {
        super(null, 0);
        SimpleContainer crafting = new SimpleContainer(5); // no crafting here
        for (int i = 0; i < 5; i++) addSlot(new Slot(crafting, i, 0, 0));
        // Plain slots here; vanilla armour slots accept only matching armour.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    /** Between the main slots and the hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Slots below 9 never move here, unlike vanilla.
        if (!slot.hasItem() || index < 9) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 36 ? moveItemStackTo(stack, 36, 45, false) : moveItemStackTo(stack, 9, 36, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) { return true; }
}
