package com.dalrobex.fapindustry.registry;

import com.dalrobex.fapindustry.block.CollectorBlock;
import com.dalrobex.fapindustry.block.CollectorBlockItem;
import com.dalrobex.fapindustry.block.CollectorFunction;
import com.dalrobex.fapindustry.block.CollectorPartBlock;
import com.dalrobex.fapindustry.block.StageClearAnvilBlock;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block and block-item registry of the mod.
 */
public final class ModBlocks {
    /**
     * The collector block gets no item of its own here. It is placed only through the three
     * variant items below.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fapindustry");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fapindustry");

    /** Collector block. Metal, hardness 5 / resistance 1200, requires the
        correct tool for drops. */
    public static final DeferredBlock<CollectorBlock> COLLECTOR = BLOCKS.register("collector",
            () -> new CollectorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0f, 1200.0f)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));

    /** Secondary part of the collector structure (see {@link CollectorBlock}).
        Same properties as the collector itself; it has no item of its own. */
    public static final DeferredBlock<CollectorPartBlock> COLLECTOR_PART = BLOCKS.register("collector_part",
            () -> new CollectorPartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0f, 1200.0f)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));

    // -----------------------------------------------------------------------
    // STAGE ANVIL — the anvil block used on stage clear.
    // -----------------------------------------------------------------------
    public static final DeferredBlock<StageClearAnvilBlock> STAGE_ANVIL = BLOCKS.register("stage_anvil",
            () -> new StageClearAnvilBlock(StageClearAnvilBlock.anvilProperties()));

    // -----------------------------------------------------------------------
    // COLLECTOR VARIANTS — 3 placement items over the SAME CollectorBlock; what
    // differs per variant is the collector FUNCTION (BORDER / CRAFTS / BASE).
    // -----------------------------------------------------------------------

    /** Collector placement items (BlockItems over the shared {@link #COLLECTOR}). */
    public static final DeferredItem<CollectorBlockItem> BORDER_COLLECTOR_ITEM = ITEMS.register(
            "border_collector", () -> new CollectorBlockItem(
                    COLLECTOR.get(), new Item.Properties(),
                    CollectorFunction.BORDER));
    public static final DeferredItem<CollectorBlockItem> CRAFT_COLLECTOR_ITEM = ITEMS.register(
            "craft_collector", () -> new CollectorBlockItem(
                    COLLECTOR.get(), new Item.Properties(),
                    CollectorFunction.CRAFTS));
    public static final DeferredItem<CollectorBlockItem> BASE_COLLECTOR_ITEM = ITEMS.register(
            "base_collector", () -> new CollectorBlockItem(
                    COLLECTOR.get(), new Item.Properties(),
                    CollectorFunction.BASE));

    private ModBlocks() {}
}
