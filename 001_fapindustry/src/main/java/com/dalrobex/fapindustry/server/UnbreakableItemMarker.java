/*
 * Reads and writes an unbreakable flag inside a "FapIndustry" compound within an item's custom
 * data component. Both methods work on a copy of the tag, and setMarked writes the changed copy
 * back through CustomData.set. Clearing the flag removes the compound when nothing else is left in
 * it, so an unmarked item carries no empty leftover.
 */
package com.dalrobex.fapindustry.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class UnbreakableItemMarker {
    private static final String ROOT = "FapIndustry";
    private static final String UNBREAKABLE = "Unbreakable";

    private UnbreakableItemMarker() {
    }

    public static boolean isMarked(ItemStack stack) {
        // An empty stack is never marked.
        if (stack.isEmpty()) {
            return false;
        }
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing flag reads as false from getBoolean.
        return root.contains(ROOT) && root.getCompound(ROOT).getBoolean(UNBREAKABLE);
    }

    public static void setMarked(ItemStack stack, boolean unbreakable) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag root = customData.copyTag();
        // Other keys already in the compound are kept.
        CompoundTag fapTag = root.contains(ROOT) ? root.getCompound(ROOT) : new CompoundTag();
        if (unbreakable) {
            fapTag.putBoolean(UNBREAKABLE, true);
            root.put(ROOT, fapTag);
        } else {
            fapTag.remove(UNBREAKABLE);
            // The compound is dropped only when the flag was its last entry.
            if (fapTag.isEmpty()) {
                root.remove(ROOT);
            } else {
                root.put(ROOT, fapTag);
            }
        }
        // Without this write-back the edits would stay on the copied tag only.
        CustomData.set(DataComponents.CUSTOM_DATA, stack, root);
    }
}
