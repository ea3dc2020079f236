// Stand-in for Minecraft's Blocks: the vanilla blocks the mods name, registered under their real ids.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    private static final Map<String, Block> ALL = new LinkedHashMap<>();

    public static final Block AIR = block("air", Properties.of().replaceable().noCollission().noLootTable().air());
    public static final Block STONE = block("stone", Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = block("grass_block", Properties.of().mapColor(MapColor.GRASS).strength(0.6F));
    public static final Block DIRT = block("dirt", Properties.of().mapColor(MapColor.DIRT).strength(0.5F));
    public static final Block ANDESITE = block("andesite", Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block BEDROCK = block("bedrock", Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block ANVIL = block("anvil", Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 1200.0F).pushReaction(PushReaction.BLOCK));
    public static final Block BARRIER = block("barrier", Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion().pushReaction(PushReaction.BLOCK));
    public static final Block CRAFTING_TABLE = block("crafting_table", Properties.of().mapColor(MapColor.WOOD).strength(2.5F));
    public static final Block CYAN_CONCRETE = concrete("cyan_concrete", MapColor.COLOR_CYAN);
    public static final Block GRAY_CONCRETE = concrete("gray_concrete", MapColor.COLOR_GRAY);
    public static final Block LIME_CONCRETE = concrete("lime_concrete", MapColor.COLOR_LIGHT_GREEN);
    public static final Block ORANGE_CONCRETE = concrete("orange_concrete", MapColor.COLOR_ORANGE);
    public static final Block RED_CONCRETE = concrete("red_concrete", MapColor.COLOR_RED);
    public static final Block LIGHT_BLUE_TERRACOTTA = terracotta("light_blue_terracotta", MapColor.TERRACOTTA_LIGHT_BLUE);
    public static final Block PURPLE_TERRACOTTA = terracotta("purple_terracotta", MapColor.TERRACOTTA_PURPLE);
    public static final Block RED_TERRACOTTA = terracotta("red_terracotta", MapColor.TERRACOTTA_RED);
    public static final Block GRAY_STAINED_GLASS_PANE = block("gray_stained_glass_pane", Properties.of().strength(0.3F).noOcclusion());
    public static final Block LIGHT_GRAY_STAINED_GLASS_PANE = block("light_gray_stained_glass_pane", Properties.of().strength(0.3F).noOcclusion());
    public static final Block RED_BANNER = block("red_banner", Properties.of().mapColor(MapColor.WOOD).noCollission().strength(1.0F));
    // Matched by the mods only by id (storage and hopper rules of bases).
    public static final Block CHEST = block("chest", Properties.of().mapColor(MapColor.WOOD).strength(2.5F));
    public static final Block HOPPER = block("hopper", Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 4.8F).noOcclusion());

    // Registered only after every constant is set, so a registry lookup started from here sees them all.
    static {
        ALL.forEach((id, b) -> BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), b));
    }

    private Blocks() { }

    private static Block block(String id, Properties properties) {
        // Every constant here is a plain Block with a single state, since
        // createBlockStateDefinition adds no properties. In Minecraft, blocks such as the anvil,
        // chest, hopper, banner, pane and grass are their own subclasses with state properties
        // like facing, so reading such a property here throws.
        Block b = new Block(properties);
        ALL.put(id, b);
        return b;
    }

    private static Block concrete(String id, MapColor color) {
        return block(id, Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(1.8F));
    }

    private static Block terracotta(String id, MapColor color) {
        return block(id, Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(1.25F, 4.2F));
    }
}
