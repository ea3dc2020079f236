// Stand-in for Minecraft's Slot: one slot of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** The slot's index in its menu, set by addSlot. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() { return slot; }

    public ItemStack getItem() { return container.getItem(slot); }

    public boolean hasItem() { return !getItem().isEmpty(); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) { set(stack); }

    public void setChanged() { container.setChanged(); }

    public boolean mayPlace(ItemStack stack) { return true; }

    public boolean mayPickup(Player player) { return true; }

    public int getMaxStackSize() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    public ItemStack remove(int count) { return container.removeItem(slot, count); }

    public void onTake(Player player, ItemStack stack) { setChanged(); }

    /** Takes up to count (what the slot lets the player pick up); EMPTY when nothing is taken. */
    public ItemStack safeTake(int count, int maxAmount, Player player) {
        if (!mayPickup(player)) return ItemStack.EMPTY;
        ItemStack taken = remove(Math.min(count, maxAmount));
        if (!taken.isEmpty()) onTake(player, taken);
        return taken;
    }

    /** Moves up to count from the stack into this slot; returns what is left of the stack. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack own = getItem();
        int n = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - own.getCount());
        if (n <= 0) return stack;
        if (own.isEmpty()) {
            setByPlayer(stack.split(n));
        } else if (ItemStack.isSameItemSameComponents(own, stack)) {
            stack.shrink(n);
            own.grow(n);
            setByPlayer(own);
        }
        return stack;
    }
}
