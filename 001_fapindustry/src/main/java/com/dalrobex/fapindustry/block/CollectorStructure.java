package com.dalrobex.fapindustry.block;

import com.dalrobex.fapindustry.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Геометрия и сборка/разборка многоблока сборщика 3×3×1.
 *
 * <p>Центр ({@link CollectorBlock}) стоит в кликнутой клетке; вокруг него по XZ — 8 невидимых
 * секций {@link CollectorPartBlock}, каждая хранит своё положение в {@code PART}.</p>
 */
public final class CollectorStructure {

    /** Радиус фундамента 3×3 вокруг центра. */
    public static final int RADIUS = 1;
    /** Сторона фундамента. */
    public static final int FOOTPRINT_SIZE = 3;

    private CollectorStructure() {
    }

    /** Ровно 9 абсолютных клеток 3×3 вокруг центра, центр включён. */
    public static List<BlockPos> footprint(final BlockPos center) {
        // dz is the outer loop and dx the inner, so the north-west cell comes first and the center
        // sits at index 4. For example, center (10,64,10) gives (9,64,9) first and (11,64,11)
        // last.
        final List<BlockPos> out = new ArrayList<>(9);
        for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                out.add(center.offset(dx, 0, dz));
            }
        }
        return out;
    }

    /** Клетка контроллера по клетке секции и её {@link CollectorPart}: {@code C = P - part.offset}. */
    public static BlockPos controllerPos(final BlockPos partPos, final CollectorPart part) {
        // For example, a part at (11,64,10) with offset (1, 0) leads back to (10,64,10).
        return partPos.offset(-part.offsetX(), 0, -part.offsetZ());
    }

    /** {@code true} ровно когда все 9 клеток сборки 3×3 можно замещать, чтобы установка началась. */
    public static boolean canPlace(final Level level, final BlockPos center) {
        for (final BlockPos p : footprint(center)) {
            // A single non-replaceable cell blocks the whole placement.
            if (!level.getBlockState(p).canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Поставить 8 секций-запчастей вокруг уже поставленного центра. {@code true} при полном успехе.
     * При неудаче откатывает поставленные секции; центр убирает вызывающий.
     */
    public static boolean placeParts(final Level level, final BlockPos center, final CollectorFunction function) {
        final List<BlockPos> placed = new ArrayList<>(8);
        for (final CollectorPart part : CollectorPart.values()) {
            final BlockPos partPos = center.offset(part.offsetX(), 0, part.offsetZ());
            final BlockState state = ModBlocks.COLLECTOR_PART.get().defaultBlockState()
                    .setValue(CollectorPartBlock.PART, part)
                    .setValue(CollectorPartBlock.FUNCTION, function);
            // UPDATE_ALL notifies neighbours and sends the change to clients. A refused set rolls
            // back the parts placed so far.
            if (!level.setBlock(partPos, state, Block.UPDATE_ALL)) {
                rollbackParts(level, placed);
                return false;
            }
            // Stored immutable so the rollback list keeps exact cells.
            placed.add(partPos.immutable());
        }
        // Проверка, что вся структура действительно встала.
        if (!isValid(level, center, function)) {
            rollbackParts(level, placed);
            return false;
        }
        return true;
    }

    /** Снос 8 секций; вызывать при сносе сборщика (обычно через {@link #destroy}). */
    public static void removeParts(final Level level, final BlockPos center) {
        for (final CollectorPart part : CollectorPart.values()) {
            final BlockPos partPos = center.offset(part.offsetX(), 0, part.offsetZ());
            final BlockState st = level.getBlockState(partPos);
            // Only cells holding the matching part are cleared, so other blocks, including another
            // collector's parts, stay.
            if (st.getBlock() instanceof CollectorPartBlock && st.getValue(CollectorPartBlock.PART) == part) {
                level.removeBlock(partPos, false);
            }
        }
    }

    /**
     * Разобрать сборщик целиком: выбросить инвентарь, убрать отображения, снести секции и центр.
     * Сборщик base выпадает предметом, если игрок не в креативе.
     */
    public static void destroy(final Level level, final BlockPos controllerPos, @Nullable final Player player) {
        final BlockState state = level.getBlockState(controllerPos);
        if (!(state.getBlock() instanceof CollectorBlock)) {
            return;
        }
        // Read before removal; the base drop below needs it.
        final CollectorFunction function = state.getValue(CollectorBlock.FUNCTION);
        final CollectorBlockEntity ctl = level.getBlockEntity(controllerPos) instanceof CollectorBlockEntity c ? c : null;

        // Inventory and displays are handled before removeBlock, while the block entity still
        // exists.
        if (!level.isClientSide && ctl != null) {
            ctl.dropInventory(level);
            ctl.cleanupDisplays();
        }

        // Parts are removed before the center.
        removeParts(level, controllerPos);
        level.removeBlock(controllerPos, false);

        // Предметом возвращается только base, и только не в креативе.
        if (!level.isClientSide && (player == null || !player.isCreative()) && function == CollectorFunction.BASE) {
            Block.popResource(level, controllerPos, new ItemStack(ModBlocks.BASE_COLLECTOR_ITEM.get()));
        }
    }

    /** Контроллер для секции или {@code null}, если его нет. */
    @Nullable
    public static CollectorBlockEntity findController(final Level level, final BlockPos partPos, final BlockState aimedState) {
        if (!(aimedState.getBlock() instanceof CollectorPartBlock)) {
            return null;
        }
        final BlockPos controllerPos = controllerPos(partPos, aimedState.getValue(CollectorPartBlock.PART));
        final BlockEntity be = level.getBlockEntity(controllerPos);
        // The found controller's function is not checked here.
        return be instanceof CollectorBlockEntity ctl ? ctl : null;
    }

    /**
     * Доставить недостающие секции к существующему центру. {@code true} только если что-то
     * восстановлено и структура цела; {@code false}, если чинить нечего или мешает чужой блок.
     */
    public static boolean repairMissingParts(final Level level, final BlockPos controllerPos,
                                             final CollectorFunction function) {
        boolean added = false;
        for (final CollectorPart part : CollectorPart.values()) {
            final BlockPos cell = controllerPos.offset(part.offsetX(), 0, part.offsetZ());
            final BlockState state = level.getBlockState(cell);
            if (state.getBlock() instanceof CollectorPartBlock
                    && state.getValue(CollectorPartBlock.PART) == part
                    && state.getValue(CollectorPartBlock.FUNCTION) == function) {
                continue; // Секция уже на месте.
            }
            // Parts set earlier in this call stay in place on this early return.
            if (!state.canBeReplaced()) {
                return false; // Чужой блок, не трогать.
            }
            if (!level.setBlock(cell, ModBlocks.COLLECTOR_PART.get().defaultBlockState()
                    .setValue(CollectorPartBlock.PART, part)
                    .setValue(CollectorPartBlock.FUNCTION, function), 3)) {
                return false;
            }
            added = true;
        }
        // Also false when nothing was missing, even if the structure is intact.
        return added && isValid(level, controllerPos, function);
    }

    /**
     * {@code true} ровно когда в центре сборщик нужной функции и все 8 секций на месте
     * с верными {@code PART} и {@code FUNCTION}.
     */
    public static boolean isValid(final Level level, final BlockPos center, final CollectorFunction function) {
        // A wrong center block or function fails before any part is checked.
        final BlockState centre = level.getBlockState(center);
        if (!(centre.getBlock() instanceof CollectorBlock)
                || centre.getValue(CollectorBlock.FUNCTION) != function) {
            return false;
        }
        for (final CollectorPart part : CollectorPart.values()) {
            final BlockState st = level.getBlockState(center.offset(part.offsetX(), 0, part.offsetZ()));
            if (!(st.getBlock() instanceof CollectorPartBlock)
                    || st.getValue(CollectorPartBlock.PART) != part
                    || st.getValue(CollectorPartBlock.FUNCTION) != function) {
                return false;
            }
        }
        return true;
    }

    private static void rollbackParts(final Level level, final List<BlockPos> placed) {
        for (final BlockPos p : placed) {
            // Only cells still holding a part block are cleared.
            if (level.getBlockState(p).getBlock() instanceof CollectorPartBlock) {
                level.removeBlock(p, false);
            }
        }
    }
}
