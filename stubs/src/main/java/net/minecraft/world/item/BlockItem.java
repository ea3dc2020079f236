// Stand-in for Minecraft's BlockItem: an item that places its block.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /**
     * Sets the block (with whatever placeBlock sets around it), then posts EntityPlaceEvent as NeoForge does;
     * a cancelled event restores every changed position and leaves the stack as it was.
     */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        level.capturedBlockSnapshots.clear();
        level.captureBlockSnapshots = true;
        boolean placed;
        try {
            placed = placeBlock(context, state);
        } finally {
            level.captureBlockSnapshots = false;
        }
        List<Map.Entry<BlockPos, BlockState>> changed = new ArrayList<>(level.capturedBlockSnapshots.entrySet());
        level.capturedBlockSnapshots.clear();
        if (!placed) return InteractionResult.FAIL;
        BlockState placedState = level.getBlockState(pos);
        // Vanilla also copies block entity and state data from the stack and plays the place sound
        // and game event here; this stub does none of that.
        if (placedState.is(state.getBlock())) placedState.getBlock().setPlacedBy(level, pos, placedState, player, stack);
        BlockState against = level.getBlockState(pos.relative(context.getClickedFace().getOpposite()));
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placedState, against, player)).isCanceled()) {
            Collections.reverse(changed);
            for (Map.Entry<BlockPos, BlockState> e : changed) level.setBlock(e.getKey(), e.getValue(), Block.UPDATE_CLIENTS);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.isCreative()) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The block's placement state if it may be placed there, else null. */
    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        return state != null && canPlace(context, state) ? state : null;
    }

    /**
     * Always true here; vanilla checks the state can survive there and that no entity blocks it.
     */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) { return true; }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }
}
