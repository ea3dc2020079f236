/*
 * Enforces block protection. Placing a block from a marked item records its position in the
 * level's UnbreakableBlockData; that data then sets break speed to zero, cancels breaks by
 * non-creative players and removes protected positions from explosions. A creative break clears
 * the mark instead of being cancelled. Each mark change broadcasts the level's full position list
 * to players in that dimension, and login or a dimension change sends the list to that player
 * alone, so clients keep a snapshot of their current dimension.
 */
package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.data.UnbreakableBlockData;
import com.dalrobex.fapindustry.network.UnbreakableBlockSyncPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class UnbreakableBlockProtection {
    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Player player)) return;
        BlockState placedState = event.getPlacedBlock();
        // The placed block must match a marked item in either hand; a marked item of a different
        // block does not count.
        if (!holdsMarkedPlacementBlock(player, placedState)) return;
        UnbreakableBlockData.get(level).mark(event.getPos(), placedState);
        // Everyone in the dimension gets the whole position list, not just the new entry.
        broadcastSnapshot(level);
    }

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Non-creative players cannot make progress on protected blocks.
        if (event.getEntity().level().isClientSide
                || event.getPosition().isEmpty()
                || !(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        // Zero speed stops digging progress only; the break handler below is what actually blocks
        // removal.
        if (!event.getEntity().isCreative()
                && UnbreakableBlockData.get(level).protects(event.getPosition().get(), event.getState())) {
            event.setNewSpeed(0.0F);
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        UnbreakableBlockData data = UnbreakableBlockData.get(level);
        // Blocks the data does not protect break normally.
        if (!data.protects(event.getPos(), event.getState())) return;
        // A creative break removes the mark and resyncs, so clients drop the position.
        if (event.getPlayer().isCreative()) {
            data.clear(event.getPos());
            broadcastSnapshot(level);
            return;
        }
        // The break is cancelled, and the message appears on the action bar because the overlay
        // flag is true.
        event.setCanceled(true);
        event.getPlayer().displayClientMessage(Component.literal("[FAP Industry] Этот блок помечен как неразрушаемый."), true);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // sendSnapshot reads the data of the player's current level.
        if (event.getEntity() instanceof ServerPlayer player) sendSnapshot(player);
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // After a dimension change, the player needs the list for the new level.
        if (event.getEntity() instanceof ServerPlayer player) sendSnapshot(player);
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        UnbreakableBlockData data = UnbreakableBlockData.get(level);
        List<BlockPos> affected = event.getAffectedBlocks();
        // removeIf edits the event's own list, so protected positions are left out of the blast;
        // each position is checked with its live block state.
        affected.removeIf(pos -> shouldProtectAgainstExplosion(data, level, pos));
    }

    private static void sendSnapshot(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new UnbreakableBlockSyncPayload(UnbreakableBlockData.get(player.serverLevel()).positions()));
    }

    private static void broadcastSnapshot(ServerLevel level) {
        PacketDistributor.sendToPlayersInDimension(level, new UnbreakableBlockSyncPayload(UnbreakableBlockData.get(level).positions()));
    }

    private static boolean holdsMarkedPlacementBlock(Player player, BlockState state) {
        return isMatchingMarkedBlock(player.getMainHandItem(), state) || isMatchingMarkedBlock(player.getOffhandItem(), state);
    }

    private static boolean isMatchingMarkedBlock(ItemStack stack, BlockState state) {
        Item item = stack.getItem();
        // Requires a block item, the same block as the placed state, and the marker flag on the
        // stack.
        return item instanceof BlockItem blockItem
                && blockItem.getBlock() == state.getBlock()
                && UnbreakableItemMarker.isMarked(stack);
    }

    private static boolean shouldProtectAgainstExplosion(UnbreakableBlockData data, ServerLevel level, BlockPos pos) {
        return data.protects(pos, level.getBlockState(pos));
    }
}
