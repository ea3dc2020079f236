// Stand-in for Minecraft's ClickType: the kinds of menu clicks.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, THROW
}
