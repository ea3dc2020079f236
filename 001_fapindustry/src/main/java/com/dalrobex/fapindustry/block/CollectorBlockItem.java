package com.dalrobex.fapindustry.block;

import com.dalrobex.fapindustry.beta.BetaService;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockItem сборщика: ставит центральный блок своей функции и все 8 слейв-секций 3×3.
 *
 * <p>{@link #canPlace} требует свободны (можно заменить) все 9 клеток фундамента, иначе
 * установка не начнётся вовсе → никогда не возникает «частичный» сборщик. {@link #placeBlock}
 * ставит секции, при ошибке откатывает установленное, вернув «неуспех», стак тогда не потратится.</p>
 */
public final class CollectorBlockItem extends BlockItem {

    private final CollectorFunction function;

    public CollectorBlockItem(final Block block, final Item.Properties properties,
                              final CollectorFunction function) {
        super(block, properties);
        this.function = Objects.requireNonNull(function, "function");
    }

    /** Центр встанет в кликнутую клетку, задав ему функцию через состояние-свойство. */
    @Override
    @Nullable
    protected BlockState getPlacementState(final BlockPlaceContext context) {
        final BlockState base = super.getPlacementState(context);
        // The item's function is written into the center state, so one block serves all three
        // functions.
        return base == null ? null : base.setValue(CollectorBlock.FUNCTION, this.function);
    }

    /**
     * Разрешить только если свободен весь фундамент 3×3 и (для base, на сервере)
     * {@link BetaService#canPlaceBase} разрешает установку.
     */
    @Override
    protected boolean canPlace(final BlockPlaceContext context, final BlockState state) {
        // Both the vanilla check for the clicked cell and the check of the whole 3×3 footprint
        // must pass.
        if (!super.canPlace(context, state)
                || !CollectorStructure.canPlace(context.getLevel(), context.getClickedPos())) {
            return false;
        }
        // BetaService is consulted only on the server and only for base collectors; the client
        // side does not veto base placement.
        if (this.function == CollectorFunction.BASE && !context.getLevel().isClientSide) {
            return BetaService.canPlaceBase(context.getLevel(), context.getClickedPos(), context.getPlayer());
        }
        return true;
    }

    @Override
    protected boolean placeBlock(final BlockPlaceContext context, final BlockState state) {
        // The center goes first; parts are placed only once it stands.
        if (!super.placeBlock(context, state)) {
            return false;
        }
        final BlockPos center = context.getClickedPos();
        if (!CollectorStructure.placeParts(context.getLevel(), center, this.function)) {
            // Секции не встали → откат центра, стак не тратим (вернём «неуспех»).
            context.getLevel().removeBlock(center, false);
            return false;
        }
        // Without a player, or on the client, there is no notice and no base callback.
        if (context.getPlayer() == null || context.getLevel().isClientSide) {
            return true;
        }
        if (this.function == CollectorFunction.BASE) {
            BetaService.onBaseCollectorPlaced(context.getLevel(), center, context.getPlayer());
        } else {
            // Passing true shows the text in the action bar rather than in chat.
            context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "[FAP Industry] Установлен сборщик 3×3: "
                            + (this.function == CollectorFunction.BORDER
                            ? "РАСШИРЕНИЕ ГРАНИЦЫ" : "РАЗБЛОКИРОВКА КРАФТОВ")
                            + " (центр " + center.getX() + ", " + center.getY() + ", " + center.getZ() + ")"), true);
        }
        return true;
    }

    public CollectorFunction function() {
        return this.function;
    }
}
