/*
 * Cancels LevelRenderer.renderWorldBorder at its start whenever FogPass reports ready or
 * suppressed, so the vanilla world border is not drawn in either state. Otherwise rendering
 * continues unchanged.
 */
package com.dalrobex.fapindustry.mixin;

import com.dalrobex.fapindustry.client.fog.FogPass;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Не рисует границу мира, пока FogPass готов или подавлен.
 */
@Mixin(value = LevelRenderer.class, remap = false)
public abstract class LevelRendererMixin {

    @Inject(method = "renderWorldBorder", at = @At("HEAD"), cancellable = true, remap = false)
    private void fapindustry$hideWorldBorder(Camera camera, CallbackInfo ci) {
        // Checked on every border draw, so the check follows FogPass state as it changes.
        if (FogPass.isReady() || FogPass.isSuppressed()) ci.cancel();
    }
}
