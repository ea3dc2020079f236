package com.dalrobex.fapindustry.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Невидимая слейв-секция многоблока 3×3. Ставится {@link CollectorStructure}; своего
 * {@code BlockEntity} у секции нет, взаимодействие и снос идут через центр.
 * {@code PART} задаёт положение секции относительно центра, {@code FUNCTION} повторяет функцию центра.
 */
public final class CollectorPartBlock extends Block {

    /** Где эта секция стоит в решётке 3×3 относительно центра. */
    public static final EnumProperty<CollectorPart> PART = EnumProperty.create("part", CollectorPart.class);
    /** Функция сборщика, совпадает со свойством центра. */
    public static final EnumProperty<CollectorFunction> FUNCTION =
            EnumProperty.create("function", CollectorFunction.class);

    public static final MapCodec<CollectorPartBlock> CODEC = simpleCodec(CollectorPartBlock::new);

    public CollectorPartBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // This default is a placeholder; placeParts and repairMissingParts always set PART and
        // FUNCTION explicitly.
        registerDefaultState(this.stateDefinition.any()
                .setValue(PART, CollectorPart.NORTH)
                .setValue(FUNCTION, CollectorFunction.BORDER));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties live in the state, so each part knows its offset and function without a
        // block entity.
        builder.add(PART, FUNCTION);
    }

    /** Общее имя секций сборщика. */
    @Override
    public MutableComponent getName() {
        return Component.literal("FAP Industry — Сборщик");
    }

    /** Секция невидима. */
    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Правый клик по запчасти → тот же GUI, что по центру, если структура цела. */
    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The controller is found by undoing this part's offset.
            final CollectorBlockEntity ctl = CollectorStructure.findController(level, pos, state);
            // The menu opens only when the whole structure with this part's function is intact.
            // Otherwise nothing opens, yet SUCCESS is still returned on both sides, so the click
            // is always consumed.
            if (ctl != null && CollectorStructure.isValid(level, ctl.getBlockPos(), state.getValue(FUNCTION))) {
                sp.openMenu(ctl);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Слом секции разбирает весь сборщик через {@link CollectorStructure#destroy}. */
    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        if (!level.isClientSide) {
            final CollectorBlockEntity ctl = CollectorStructure.findController(level, pos, state);
            if (ctl != null) {
                // destroy removes all parts, this one included, and the center, and drops the base
                // item when due. With no controller found, only this part is broken.
                CollectorStructure.destroy(level, ctl.getBlockPos(), player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
