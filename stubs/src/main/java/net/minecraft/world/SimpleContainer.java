// Stand-in for Minecraft's SimpleContainer: a fixed list of item stacks.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        setChanged();
        return taken;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        // Stores the stack as given with no count limit, where Minecraft's SimpleContainer trims
        // it to the container's max stack size.
        items[slot] = stack;
        setChanged();
    }

    /**
     * Notifies no one, where Minecraft's SimpleContainer calls its listeners here.
     */
    @Override public void setChanged() { }

    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        setChanged();
    }

    /** Non-empty stacks as {Slot, id, count} (item components are not kept here). */
    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", i);
            entry.putString("id", BuiltInRegistries.ITEM.getKey(items[i].getItem()).toString());
            entry.putInt("count", items[i].getCount());
            list.add(entry);
        }
        return list;
    }

    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        Arrays.fill(items, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getInt("Slot");
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            if (slot >= 0 && slot < items.length && item != null && item != Items.AIR) {
                items[slot] = new ItemStack(item, entry.getInt("count"));
            }
        }
    }
}
