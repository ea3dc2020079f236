/*
 * Makes getMaximumFlyingTicks on the server packet listener return Integer.MAX_VALUE for every
 * entity. The floating-time limit that the listener compares against is then never reached, and
 * the original method body never runs.
 */
package com.dalrobex.fapindustry.mixin;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Отключает кик «Flying is not enabled»: допустимое время парения становится максимальным.
 */
@Mixin(value = ServerGamePacketListenerImpl.class, remap = false)
public abstract class NoFlyKickMixin {

    @Inject(method = "getMaximumFlyingTicks", at = @At("HEAD"), cancellable = true, remap = false)
    private void fapindustry$neverKickForFloating(Entity entity, CallbackInfoReturnable<Integer> cir) {
        // Setting a return value in a cancellable HEAD inject ends the method with that value.
        cir.setReturnValue(Integer.MAX_VALUE);
    }
}
