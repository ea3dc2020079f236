// Stand-in for Minecraft's ServerPlayerGameMode: a player's block breaking and right-clicks, with game type.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameMode(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        return true;
    }

    /**
     * BreakEvent (cancelled: nothing happens), then the block's playerWillDestroy, then the block
     * is removed. No drops here.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        // No game-mode or adventure-mode check comes first, and no tool wear or experience
        // follows, unlike Minecraft.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.removeBlock(pos, false);
    }

    /**
     * RightClickBlock (cancelled: FAIL), then the block's use (main hand), then the item's useOn;
     * in creative the stack keeps its count.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        // Sneaking is ignored here, while in Minecraft a sneaking player holding an item skips the
        // block's use.
        if (hand == InteractionHand.MAIN_HAND) {
            InteractionResult result = level.getBlockState(pos).useWithoutItem(level, player, hit);
            if (result.consumesAction()) return result;
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.getItem().useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative() && stack.getCount() < count) stack.grow(count - stack.getCount());
        return result;
    }
}
