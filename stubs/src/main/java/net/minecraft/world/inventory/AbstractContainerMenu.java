// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots and clicks of an open menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndexes = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndexes.add(i);
        }
    }

    public void setData(int id, int value) { dataSources.get(id).set(dataIndexes.get(id), value); }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { this.carried = stack; }

    /** The menu closes: the carried stack goes back to the inventory or is dropped. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried)) player.drop(carried, false);
        carried = ItemStack.EMPTY;
    }

    /**
     * Pushes every value on each call, with no change tracking; vanilla compares against remote
     * copies and sends only what changed.
     */
    public void broadcastChanges() { sendAllDataToRemote(); }

    /**
     * Copies data slots, slot stacks (of containers the client does not share) and the carried
     * stack to the client's twin menu, when the client mirrors the player whose menu this is and
     * the container ids match.
     */
    public void sendAllDataToRemote() {
        // Writes straight into the client player's menu in the same process instead of sending
        // packets through the menu's synchronizer as vanilla does.
        LocalPlayer client = Minecraft.getInstance().player;
        ServerPlayer owner = client == null ? null : client.serverPlayer();
        if (owner == null || (owner.containerMenu != this && owner.inventoryMenu != this)) return;
        AbstractContainerMenu twin = owner.containerMenu == this ? client.containerMenu : client.inventoryMenu;
        if (twin == null || twin == this || twin.containerId != containerId) return;
        // Data values travel as 16-bit shorts, as the game's container data packet sends them.
        for (int i = 0; i < dataSources.size() && i < twin.dataSources.size(); i++) {
            twin.setData(i, (short) dataSources.get(i).get(dataIndexes.get(i)));
        }
        for (int i = 0; i < slots.size() && i < twin.slots.size(); i++) {
            Slot own = slots.get(i), other = twin.slots.get(i);
            if (other.container == own.container && other.getContainerSlot() == own.getContainerSlot()) continue;
            other.set(own.getItem().copy());
        }
        twin.setCarried(carried.copy());
    }

    /** Vanilla-like PICKUP, QUICK_MOVE, SWAP and THROW; other click types do nothing. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        switch (clickType) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItemSameComponents(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                if (slotId < 0) return;
                swap(slots.get(slotId), button, player);
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                int count = button == 0 ? 1 : slot.getItem().getCount();
                player.drop(slot.safeTake(count, Integer.MAX_VALUE, player), true);
            }
            default -> { }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (carried.isEmpty()) return;
            if (button == 0) {
                player.drop(carried, true);
                carried = ItemStack.EMPTY;
            } else {
                player.drop(carried.split(1), true);
            }
            return;
        }
        // Unlike vanilla, items get no stacked-on hooks (bundles use them) before this slot logic
        // runs.
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.safeTake(count, Integer.MAX_VALUE, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.setByPlayer(carried);
                    setCarried(old);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack taken = slot.safeTake(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(taken.getCount());
            }
        }
        slot.setChanged();
    }

    /** Swaps the slot with hotbar slot `button` (0..8) or the offhand (40). */
    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.getInventory();
        ItemStack hotbar = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (hotbar.isEmpty() && inSlot.isEmpty()) return;
        if (hotbar.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            inventory.setItem(button, inSlot);
            slot.set(ItemStack.EMPTY);
            slot.onTake(player, inSlot);
        } else if (inSlot.isEmpty()) {
            if (!slot.mayPlace(hotbar)) return;
            int max = slot.getMaxStackSize(hotbar);
            if (hotbar.getCount() > max) {
                slot.setByPlayer(hotbar.split(max));
            } else {
                inventory.setItem(button, ItemStack.EMPTY);
                slot.setByPlayer(hotbar);
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(hotbar)) {
            int max = slot.getMaxStackSize(hotbar);
            if (hotbar.getCount() > max) {
                slot.setByPlayer(hotbar.split(max));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) player.drop(inSlot, true);
            } else {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(hotbar);
                slot.onTake(player, inSlot);
            }
        }
    }

    /**
     * Moves the stack into slots start..end-1 (backwards if reverse): first onto stacks of the
     * same item, then into the first empty slot that takes it. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int n = 0; n < end - start && !stack.isEmpty() && stack.getMaxStackSize() > 1; n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            ItemStack target = slot.getItem();
            if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
            int room = slot.getMaxStackSize(target) - target.getCount();
            if (room <= 0) continue;
            int count = Math.min(room, stack.getCount());
            target.grow(count);
            stack.shrink(count);
            slot.setChanged();
            moved = true;
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
            moved = true;
            break;
        }
        return moved;
    }
}
