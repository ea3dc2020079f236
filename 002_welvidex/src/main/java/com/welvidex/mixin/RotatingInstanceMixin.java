package com.welvidex.mixin;

import com.simibubi.create.content.kinetics.base.RotatingInstance;
import com.welvidex.config.WelviDexConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@OnlyIn(Dist.CLIENT)
@Mixin(value = RotatingInstance.class, remap = false)
public abstract class RotatingInstanceMixin {

    /**
     * Scales the rotational speed given to rotating render instances by the visual multiplier.
     * This only affects client rendering.
     */
    @ModifyVariable(
            method = "setRotationalSpeed",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 0
    )
    private float welvidex$scaleFlywheelRotationalSpeed(float originalSpeed) {
        // The speed is scaled on each call with no per-instance state. At 0.0, instances get speed
        // 0.
        return originalSpeed * WelviDexConfig.visualMultiplier();
    }
}
