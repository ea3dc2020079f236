/*
 * Rewrites the angle passed into Create's ControlledContraptionEntity.setAngle before the method
 * body runs. The real angle's changes are scaled into a separate visual angle kept per entity. The
 * entity then stores that visual angle instead of the real one.
 */
package com.welvidex.mixin;

import com.welvidex.config.WelviDexConfig;
import com.welvidex.util.WelviDexAngles;
import com.welvidex.util.VisualAngleState;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(
        targets = "com.simibubi.create.content.contraptions.ControlledContraptionEntity",
        remap = false
)
public abstract class ControlledContraptionEntityMixin {
    /**
     * Weak keys drop an entity's state once it is garbage collected. In single player the server
     * and the client thread both set angles, so the map is synchronized.
     */
    private static final Map<Object, VisualAngleState> WELVIDEX$ENTITY_ANGLES = Collections.synchronizedMap(new WeakHashMap<>());

    @ModifyVariable(
            method = "setAngle",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 0
    )
    private float welvidex$scaleContraptionEntityAngle(float realAngleRaw) {
        // Clearing the entry whenever the value passes through unchanged means that re-enabling
        // scaling starts from the current real angle.
        if (!WelviDexConfig.slowBearingContraptions()) {
            WELVIDEX$ENTITY_ANGLES.remove(this);
            return realAngleRaw;
        }

        float multiplier = WelviDexConfig.visualMultiplier();

        // A multiplier of about 1.0 counts as no scaling. The threshold allows for float rounding
        // of 1.0D, so the raw angle is used.
        if (multiplier >= 0.9999F) {
            WELVIDEX$ENTITY_ANGLES.remove(this);
            return realAngleRaw;
        }

        float realAngle = WelviDexAngles.normalize(realAngleRaw);
        VisualAngleState state = WELVIDEX$ENTITY_ANGLES.get(this);

        if (state == null) {
            state = new VisualAngleState(realAngle, realAngle);
            WELVIDEX$ENTITY_ANGLES.put(this, state);
            // The first call returns the raw angle as given, not the normalized one. Both stored
            // angles start equal to the normalized real angle.
            return realAngleRaw;
        }

        // For example, real angles 10 then 18 at multiplier 0.25 move the visual angle from 10 to
        // 12.
        float delta = WelviDexAngles.shortestDelta(state.lastRealAngle, realAngle);

        state.visualAngle = WelviDexAngles.normalize(state.visualAngle + delta * multiplier);
        state.lastRealAngle = realAngle;

        return state.visualAngle;
    }
}
