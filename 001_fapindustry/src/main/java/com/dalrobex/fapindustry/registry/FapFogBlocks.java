package com.dalrobex.fapindustry.registry;

import com.dalrobex.fapindustry.FapDiag;
import com.dalrobex.fapindustry.block.FapFogBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The fog blocks — registered block entries with no block-entity. Each one is
 * a {@link FapFogBlock} without collision or occlusion, unbreakable and without
 * loot.
 */
public final class FapFogBlocks {
    /**
     * This register is separate from ModBlocks.BLOCKS, so these entries exist only if it is also
     * attached to the mod event bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fapindustry");

    /**
     * All five ids share one factory and identical properties. They differ only by registry id.
     */
    public static final DeferredBlock<FapFogBlock> FOG =
            BLOCKS.register("fog", FapFogBlocks::safeFog);
    public static final DeferredBlock<FapFogBlock> FOG_EDGE_INNER =
            BLOCKS.register("fog_edge_inner", FapFogBlocks::safeFog);
    public static final DeferredBlock<FapFogBlock> FOG_EDGE_OUTER =
            BLOCKS.register("fog_edge_outer", FapFogBlocks::safeFog);
    public static final DeferredBlock<FapFogBlock> FOG_CORNER =
            BLOCKS.register("fog_corner", FapFogBlocks::safeFog);
    public static final DeferredBlock<FapFogBlock> FOG_HAZE =
            BLOCKS.register("fog_haze", FapFogBlocks::safeFog);

    /**
     * Factory wrapped so that a property that is rejected does not break the
     * registration: on failure the error is logged and the block is created
     * with the fallback properties.
     */
    private static FapFogBlock safeFog() {
        try {
            return new FapFogBlock(fogProperties());
        } catch (Throwable t) {
            FapDiag.error("fog", "fog block creation failed, using fallback properties", t);
            return new FapFogBlock(fallbackProperties());
        }
    }

    private static BlockBehaviour.Properties fogProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.SNOW)
                .noCollission()    // no physics of any kind in the geometry
                .noOcclusion()     // geometry does not occlude geometry behind it
                .strength(-1.0F, 3600000.0F) // indestructible
                .noLootTable()     // nothing drops — ever
                .pushReaction(PushReaction.BLOCK);
    }

    // Same as fogProperties() but without a map colour.
    private static BlockBehaviour.Properties fallbackProperties() {
        // If this chain throws too, the exception leaves safeFog and registration fails.
        return BlockBehaviour.Properties.of()
                .noCollission()
                .noOcclusion()
                .strength(-1.0F, 3600000.0F)
                .noLootTable()
                .pushReaction(PushReaction.BLOCK);
    }

    private FapFogBlocks() {}
}
