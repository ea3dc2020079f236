// Stand-in for Minecraft's Item: an item kind with its Properties; its name is made readable from its id.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final int maxStackSize;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** The registered BlockItem placing block (the last registered one), else air. */
    public static Item byBlock(Block block) {
        Item found = Items.AIR;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == block) found = item;
        }
        return found;
    }

    @Override
    public Item asItem() { return this; }

    public Holder.Reference<Item> builtInRegistryHolder() { return builtInRegistryHolder; }

    /** Using the item on a block does nothing for a plain item (BlockItem places its block). */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Stand-in: no language files, so the name is the description id's last part in words ("Diamond"). */
    public Component getName(ItemStack stack) {
        return Component.literal(readableName(getDescriptionId()));
    }

    /** "item.minecraft.gray_stained_glass_pane" -> "Gray Stained Glass Pane". */
    public static String readableName(String descriptionId) {
        StringBuilder b = new StringBuilder();
        for (String word : descriptionId.substring(descriptionId.lastIndexOf('.') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return b.toString();
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;

        public Item.Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
