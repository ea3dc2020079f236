/*
 * Registers one block-entity type under the "fapindustry" namespace with a deferred register. The
 * collector type is built lazily, only when its holder is resolved. At that point it calls
 * ModBlocks.COLLECTOR.get(), so the collector block must already be registered before this
 * supplier runs.
 */
package com.dalrobex.fapindustry.registry;

import com.dalrobex.fapindustry.block.CollectorBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registro do BlockEntity {@link CollectorBlockEntity}.
 */
public final class ModBlockEntities {
    /**
     * Holds nothing until it is attached to the mod event bus. Only then is COLLECTOR registered,
     * and the built type is valid on the collector block alone.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "fapindustry");

    /**
     * BlockEntity do Collector, ligado ao bloco {@link ModBlocks#COLLECTOR}.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CollectorBlockEntity>> COLLECTOR =
            BLOCK_ENTITIES.register("collector",
                    () -> BlockEntityType.Builder.of(
                            CollectorBlockEntity::new,
                            ModBlocks.COLLECTOR.get()
                    ).build(null));

    private ModBlockEntities() {}
}
