/*
 * Replaces the getBlockState call inside CollectorBlockEntity.cleanupDisplays. If the chunk at a
 * position is not loaded, the call returns air instead of reading the state, which would load that
 * chunk. Each skip is logged through FapDiag under "save".
 */
package com.dalrobex.fapindustry.mixin;

import com.dalrobex.fapindustry.FapDiag;
import com.dalrobex.fapindustry.block.CollectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * With remap false, the target and method names are used exactly as written.
 */
@Mixin(value = CollectorBlockEntity.class, remap = false)
public abstract class CollectorBlockEntityMixin {

    /**
     * В {@code cleanupDisplays} не даёт {@code getBlockState} загружать чанк:
     * для незагруженной позиции возвращается воздух.
     */
    @Redirect(
        method = "cleanupDisplays",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"
        ),
        remap = false
    )
    private BlockState fapindustry$neverForceLoadDuringUnload(ServerLevel level, BlockPos pos) {
        // isLoaded checks without loading anything. Only then is the real state read.
        if (level.isLoaded(pos)) {
            return level.getBlockState(pos);
        }
        FapDiag.diag("save",
            "cleanupDisplays: skipped getBlockState(" + pos.toShortString()
            + ") - chunk not loaded (v1.4.18 infinite-save fix, was a load/unload loop)");
        // The caller sees air at positions whose chunk is not loaded.
        return Blocks.AIR.defaultBlockState();
    }
}
