// Stand-in for Minecraft's Items: the vanilla items the mods name (as constants or by id), under their real ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers a small subset of Minecraft's items under their vanilla ids. Their properties carry
 * only a max stack size, so none of Minecraft's default components, such as food, are present.
 */
public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item ANDESITE = registerBlock("andesite", Blocks.ANDESITE, new Item.Properties());
    public static final Item ANVIL = registerBlock("anvil", Blocks.ANVIL, new Item.Properties());
    /**
     * A plain Item here, unlike Minecraft's ArrowItem. The book, name tag, egg, ender pearl and
     * snowball are plain Items too, so their special uses are absent.
     */
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item BARRIER = registerBlock("barrier", Blocks.BARRIER, new Item.Properties());
    public static final Item BEDROCK = registerBlock("bedrock", Blocks.BEDROCK, new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item CRAFTING_TABLE = registerBlock("crafting_table", Blocks.CRAFTING_TABLE, new Item.Properties());
    public static final Item CYAN_CONCRETE = registerBlock("cyan_concrete", Blocks.CYAN_CONCRETE, new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item GRAY_CONCRETE = registerBlock("gray_concrete", Blocks.GRAY_CONCRETE, new Item.Properties());
    public static final Item GRAY_DYE = register("gray_dye", new Item.Properties());
    public static final Item GRAY_STAINED_GLASS_PANE = registerBlock("gray_stained_glass_pane", Blocks.GRAY_STAINED_GLASS_PANE, new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item LIGHT_BLUE_TERRACOTTA = registerBlock("light_blue_terracotta", Blocks.LIGHT_BLUE_TERRACOTTA, new Item.Properties());
    public static final Item LIGHT_GRAY_STAINED_GLASS_PANE = registerBlock("light_gray_stained_glass_pane", Blocks.LIGHT_GRAY_STAINED_GLASS_PANE, new Item.Properties());
    public static final Item LIME_CONCRETE = registerBlock("lime_concrete", Blocks.LIME_CONCRETE, new Item.Properties());
    public static final Item NAME_TAG = register("name_tag", new Item.Properties());
    public static final Item ORANGE_CONCRETE = registerBlock("orange_concrete", Blocks.ORANGE_CONCRETE, new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item PURPLE_TERRACOTTA = registerBlock("purple_terracotta", Blocks.PURPLE_TERRACOTTA, new Item.Properties());
    /**
     * A plain BlockItem for the standing banner only, where Minecraft uses a BannerItem that can
     * also place the wall banner.
     */
    public static final Item RED_BANNER = registerBlock("red_banner", Blocks.RED_BANNER, new Item.Properties().stacksTo(16));
    public static final Item RED_CONCRETE = registerBlock("red_concrete", Blocks.RED_CONCRETE, new Item.Properties());
    public static final Item RED_TERRACOTTA = registerBlock("red_terracotta", Blocks.RED_TERRACOTTA, new Item.Properties());
    // Named by the mods only as id strings (default prices and values).
    public static final Item STONE = registerBlock("stone", Blocks.STONE, new Item.Properties());
    public static final Item GRASS_BLOCK = registerBlock("grass_block", Blocks.GRASS_BLOCK, new Item.Properties());
    public static final Item DIRT = registerBlock("dirt", Blocks.DIRT, new Item.Properties());
    public static final Item CHEST = registerBlock("chest", Blocks.CHEST, new Item.Properties());
    public static final Item HOPPER = registerBlock("hopper", Blocks.HOPPER, new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item APPLE = register("apple", new Item.Properties());
    public static final Item BEEF = register("beef", new Item.Properties());
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item CHICKEN = register("chicken", new Item.Properties());
    public static final Item CLAY_BALL = register("clay_ball", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item COD = register("cod", new Item.Properties());
    public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item FLINT = register("flint", new Item.Properties());
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item LEATHER = register("leather", new Item.Properties());
    public static final Item MELON_SLICE = register("melon_slice", new Item.Properties());
    public static final Item PORKCHOP = register("porkchop", new Item.Properties());
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item RAW_COPPER = register("raw_copper", new Item.Properties());
    public static final Item RAW_GOLD = register("raw_gold", new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item SALMON = register("salmon", new Item.Properties());
    public static final Item SLIME_BALL = register("slime_ball", new Item.Properties());
    public static final Item SNOWBALL = register("snowball", new Item.Properties().stacksTo(16));
    public static final Item WHEAT = register("wheat", new Item.Properties());

    private Items() {}

    private static Item register(String id, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(properties));
    }

    private static Item registerBlock(String id, Block block, Item.Properties properties) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new BlockItem(block, properties));
    }
}
