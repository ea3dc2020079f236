package com.dalrobex.fapindustry.block;

import com.dalrobex.fapindustry.network.FapStageClearPromptPayload;
import com.dalrobex.fapindustry.registry.ModBlocks;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** Cabeza del Legendary Anvil multibloque. Apunta al controlador (base).
 *
 *  Click derecho: si hay controlador debajo, envia al jugador un
 *  FapStageClearPromptPayload con la posicion de la cabeza y del controlador.
 *  Se elimina sola cuando el bloque de debajo deja de ser parte del Collector.
 */
public final class StageClearAnvilBlock extends Block {

    public static final MapCodec<? extends Block> CODEC = Block.simpleCodec(StageClearAnvilBlock::new);

    public StageClearAnvilBlock(Properties props) {
        super(props);
    }

    public static BlockState defaultState() {
        return ModBlocks.STAGE_ANVIL.get().defaultBlockState();
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client the click is just reported as handled; the prompt is only ever sent from
        // the server.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;

        CollectorBlockEntity ctrl = findController(sl, pos);
        // Without a controller the click is passed on so other interaction handling can still run.
        if (ctrl == null) return InteractionResult.PASS;

        // Siempre abrimos el modal.
        PacketDistributor.sendToPlayer(sp,
                new FapStageClearPromptPayload(pos, ctrl.getBlockPos()));
        // CONSUME marks the click as handled on the server once the prompt has been sent.
        return InteractionResult.CONSUME;
    }

    @Nullable
    private static CollectorBlockEntity findController(ServerLevel level, BlockPos pos) {
        // The block directly below is tried first, so it wins over any diagonal candidate.
        BlockPos below = pos.below();
        BlockEntity be = level.getBlockEntity(below);
        if (be instanceof CollectorBlockEntity ce) return ce;

        // Otherwise the whole 3x3 layer one block lower is searched, the centre included, and the
        // first controller found in iteration order is returned.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, -1, 1))) {
            BlockEntity be2 = level.getBlockEntity(p);
            if (be2 instanceof CollectorBlockEntity ce2) return ce2;
        }
        return null;
    }

    /** Si el bloque bajo la head desaparece (breakage de la base), elimina la head. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
        // This runs for a change on any side, but only the block directly below decides. The head
        // survives only while that block is a CollectorBlock or CollectorPartBlock, even though
        // findController also accepts diagonal controllers.
        if (!level.isClientSide && collectorStateAt(level, pos.below()).isEmpty()) {
            level.removeBlock(pos, false);
        }
    }

    /** Devuelve el state si en esa posición hay un CollectorBlock o CollectorPartBlock. */
    private java.util.Optional<BlockState> collectorStateAt(Level level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        if (s.getBlock() instanceof CollectorBlock) return java.util.Optional.of(s);
        if (s.getBlock() instanceof CollectorPartBlock) return java.util.Optional.of(s);
        return java.util.Optional.empty();
    }

    /** Helper para crear properties del Stage Anvil. */
    public static BlockBehaviour.Properties anvilProperties() {
        // Strength -1 makes it unbreakable by hand, and the huge second value makes it effectively
        // blast-proof. With no loot table it drops nothing.
        return BlockBehaviour.Properties.ofFullCopy(Blocks.ANVIL)
                .strength(-1.0f, 3_600_000.0f) // unbreakable
                .noLootTable()
                .noOcclusion();
    }
}
