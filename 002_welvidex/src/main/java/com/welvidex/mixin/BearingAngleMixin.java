/*
 * Hooks Create's mechanical bearing block entity after getInterpolatedAngle returns and swaps the
 * result for a visual angle. Each bearing keeps its own running visual angle, which moves by the
 * multiplier times the change in the real angle. With require = 0, a missing target method skips
 * the injection.
 */
package com.welvidex.mixin;

import com.welvidex.config.WelviDexConfig;
import com.welvidex.util.WelviDexAngles;
import com.welvidex.util.VisualAngleState;

import java.util.WeakHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity",
        remap = false
)
public abstract class BearingAngleMixin {
    /**
     * Keyed by the bearing block entity itself, with weak keys, so unloaded bearings lose their
     * state.
     */
    private static final WeakHashMap<Object, VisualAngleState> WELVIDEX$ANGLES = new WeakHashMap<>();

    @Inject(
            method = "getInterpolatedAngle",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void welvidex$scaleBearingInterpolatedAngle(float partialTicks, CallbackInfoReturnable<Float> cir) {
        // A bearing only turns with its contraption, so it follows slowBearingContraptions: with
        // it off, the contraption shows the real angle and the bearing must too.
        if (!WelviDexConfig.slowBearingContraptions()) {
            // Dropping the state means that re-enabling the option starts again from the real
            // angle instead of a stale visual one.
            WELVIDEX$ANGLES.remove(this);
            return;
        }
        float realAngle = WelviDexAngles.normalize(cir.getReturnValueF());
        float multiplier = WelviDexConfig.visualMultiplier();

        VisualAngleState state = WELVIDEX$ANGLES.get(this);

        // The first call seeds both angles with the real angle, so the bearing first appears at
        // its true position.
        if (state == null) {
            state = new VisualAngleState(realAngle, realAngle);
            WELVIDEX$ANGLES.put(this, state);
            cir.setReturnValue(realAngle);
            return;
        }

        // Only the change since the last call is scaled, and it is added to the visual total. For
        // example, a delta of 8 with a multiplier of 0.25 moves the visual angle by 2.
        float delta = WelviDexAngles.shortestDelta(state.lastRealAngle, realAngle);

        state.visualAngle = WelviDexAngles.normalize(state.visualAngle + delta * multiplier);
        state.lastRealAngle = realAngle;

        cir.setReturnValue(state.visualAngle);
    }
}
