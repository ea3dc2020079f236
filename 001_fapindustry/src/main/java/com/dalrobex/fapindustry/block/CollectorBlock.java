package com.dalrobex.fapindustry.block;

import com.dalrobex.fapindustry.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Центр многоблока сборщика 3×3 с {@link CollectorBlockEntity}. Вокруг него стоят 8 секций
 * {@link CollectorPartBlock}; {@code FUNCTION} задаёт, что делает сборщик (граница, крафты, база).
 */
public final class CollectorBlock extends Block implements EntityBlock {

    /** Функция сборщика; секции повторяют её в своём {@code FUNCTION}. */
    public static final EnumProperty<CollectorFunction> FUNCTION =
            EnumProperty.create("function", CollectorFunction.class);

    public static final MapCodec<CollectorBlock> CODEC = simpleCodec(CollectorBlock::new);

    public CollectorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // CollectorBlockItem sets the real function on placement; this default is a placeholder.
        registerDefaultState(this.stateDefinition.any().setValue(FUNCTION, CollectorFunction.BORDER));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FUNCTION);
    }

    /** Центр видим, в отличие от секций. */
    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new CollectorBlockEntity(pos, state);
    }

    /** Тикер только на сервере: вся работа сборщика в {@link CollectorBlockEntity#serverTick}. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                  final BlockEntityType<T> type) {
        if (level.isClientSide || type != ModBlockEntities.COLLECTOR.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                CollectorBlockEntity.serverTick(tickLevel, pos, tickState, (CollectorBlockEntity) blockEntity);
    }

    /** Правый клик по центру открывает GUI сборщика, если структура цела. */
    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof CollectorBlockEntity ctl
                && CollectorStructure.isValid(level, pos, state.getValue(FUNCTION))) {
            sp.openMenu(ctl);
        }
        // As for the parts, the click is consumed even when nothing opens.
        return InteractionResult.SUCCESS;
    }

    /** Слом центра разбирает весь сборщик через {@link CollectorStructure#destroy}. */
    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        if (!level.isClientSide) {
            CollectorStructure.destroy(level, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
