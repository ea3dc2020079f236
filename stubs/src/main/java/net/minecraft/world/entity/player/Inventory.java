// Stand-in for Minecraft's Inventory: a player's 36 slots plus armour and offhand, and the selected slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    /** 0..8 hotbar, 9..35 main, 36..39 armour (feet to head), 40 offhand. */
    private final ItemStack[] stacks = new ItemStack[41];
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? stacks[selected] : ItemStack.EMPTY; }

    @Override public int getContainerSize() { return stacks.length; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) { stacks[slot] = stack; }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || count <= 0 ? ItemStack.EMPTY : stack.split(count);
    }

    @Override public void setChanged() { }

    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() { Arrays.fill(stacks, ItemStack.EMPTY); }

    /**
     * Moves the stack in: first onto stacks of the same item (selected slot, offhand, then the
     * main slots), then into the first free main slot. The stack shrinks by what went in; true
     * when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot >= 0) {
                ItemStack own = stacks[slot];
                int moved = Math.min(stack.getCount(), getMaxStackSize(own) - own.getCount());
                own.grow(moved);
                stack.shrink(moved);
                continue;
            }
            slot = getFreeSlot();
            if (slot < 0) break;
            stacks[slot] = stack.split(Math.min(stack.getCount(), getMaxStackSize(stack)));
        }
        return stack.isEmpty();
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (stacks[i].isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(stacks[SLOT_OFFHAND], stack)) return SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) if (hasRemainingSpaceForItem(stacks[i], stack)) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack own, ItemStack stack) {
        return !own.isEmpty() && ItemStack.isSameItemSameComponents(own, stack) && own.getCount() < getMaxStackSize(own);
    }

    /**
     * As vanilla: counts the matching items in this inventory, the crafting slots and the carried
     * stack when maxCount is 0; otherwise removes up to maxCount of them (all if negative).
     * Returns how many were counted or removed.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int maxCount, Container craftSlots) {
        boolean simulate = maxCount == 0;
        int done = clearOrCount(this, predicate, maxCount, simulate);
        done += clearOrCount(craftSlots, predicate, maxCount - done, simulate);
        ItemStack carried = player.containerMenu.getCarried();
        done += clearOrCount(carried, predicate, maxCount - done, simulate);
        if (carried.isEmpty()) player.containerMenu.setCarried(ItemStack.EMPTY);
        return done;
    }

    private static int clearOrCount(Container container, Predicate<ItemStack> predicate, int maxCount, boolean simulate) {
        int done = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            int n = clearOrCount(stack, predicate, maxCount - done, simulate);
            if (n > 0 && !simulate && stack.isEmpty()) container.setItem(i, ItemStack.EMPTY);
            done += n;
        }
        return done;
    }

    private static int clearOrCount(ItemStack stack, Predicate<ItemStack> predicate, int maxCount, boolean simulate) {
        if (stack.isEmpty() || !predicate.test(stack)) return 0;
        if (simulate) return stack.getCount();
        int n = maxCount < 0 ? stack.getCount() : Math.min(maxCount, stack.getCount());
        stack.shrink(n);
        return n;
    }
}
