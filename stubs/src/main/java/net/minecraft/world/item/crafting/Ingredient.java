// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft, the stub has no Ingredient.of or other factory.
 */
public final class Ingredient implements java.util.function.Predicate<ItemStack> {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public ItemStack[] getItems() { return items; }

    public boolean isEmpty() { return items.length == 0; }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack option : items) {
            if (option.is(stack.getItem())) return true;
        }
        return false;
    }
}
