package com.dalrobex.fapindustry.border;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;

/**
 * Pure math for the border fog zone — no Minecraft client-only classes,
 * safe on dedicated servers.
 *
 * Everything here is "inset" = distance from a position to the current border
 * edge, computed dynamically:
 *  - fog zone:  inside the border and inset <= {@link #TOTAL_WIDTH}
 */
public final class BorderFogZone {
    private BorderFogZone() {}

    /** Depth of the main fog band, measured from the border. */
    public static final double MAIN_WIDTH = 22.0;
    /** Gradient depth after the main band (inset 22..25): fog 95% → 0%. */
    public static final double GRADIENT_WIDTH = 3.0;
    /** Total fog-zone depth: main band + gradient. */
    public static final double TOTAL_WIDTH = MAIN_WIDTH + GRADIENT_WIDTH;

    public static final int EFFECT_DELAY_TICKS = 60;
    public static final int EFFECT_LINGER_TICKS = 40;
    public static final int EFFECT_DURATION_TICKS = 40;
    /** Inset up to which a position inside the border counts as main fog. */
    public static final double EFFECT_BAND = 10.0;

    /**
     * A null level counts as not the overworld.
     */
    public static boolean isOverworld(Level level) {
        return level != null && level.dimension().equals(Level.OVERWORLD);
    }

    /** Horizontal distance from (x,z) to the CURRENT border edge. Negative
     *  distances (outside the border) map to Double.MAX_VALUE. */
    public static double insetFromBorder(WorldBorder border, double x, double z) {
        double d = border.getDistanceToBorder(x, z);
        // Mapping outside positions to MAX_VALUE makes every "inset <= width" test false there, so
        // callers must check bounds themselves.
        return d >= 0 ? d : Double.MAX_VALUE;
    }

    /** Outside the border always counts as main fog; inside, only within
     *  {@link #EFFECT_BAND} of the border. */
    public static boolean isInMainFog(WorldBorder border, Vec3 p) {
        // The bounds check must come first, because the inset alone would report an outside
        // position as far from the fog.
        if (!border.isWithinBounds(p.x, p.z)) return true;
        return insetFromBorder(border, p.x, p.z) <= EFFECT_BAND;
    }

    /** Inside the border and within {@link #TOTAL_WIDTH} of it. Outside the
     *  border gives false. */
    public static boolean isInFog(WorldBorder border, Vec3 p) {
        return border.isWithinBounds(p.x, p.z)
                && insetFromBorder(border, p.x, p.z) <= TOTAL_WIDTH;
    }

    /**
     * Gradient alpha for a given inset (border depth/distance).
     * `inset <= MAIN_WIDTH + 0.5`: 95% opaque.
     * `inset >= TOTAL_WIDTH`: 0% opaque (no fog).
     * In between: 95% → 0% along a square-root falloff, never a hard cut.
     */
    public static double gradientAlpha(double inset) {
        // t is the depth past the main band, for example inset 23.75 gives t = 1.75.
        double t = inset - MAIN_WIDTH;
        if (t <= 0.5) return 0.95; // 95% until half a block past the main band
        if (t >= GRADIENT_WIDTH) return 0.0;
        // u runs 0..1 over the last 2.5 blocks. For t = 1.75, u = 0.5, sqrt(u) = 0.707 and alpha
        // is about 0.95 * 0.293 = 0.28.
        double u = (t - 0.5) / (GRADIENT_WIDTH - 0.5);
        return 0.95 * (1.0 - Math.sqrt(u));
    }

    /** Opacity for the main fog slice. */
    public static double mainSliceAlpha(double inset) {
        // At inset 20.5 this gives 0.75, at 21.25 it gives 0.575, and at 22 it gives 0.40, so it
        // joins the flat 0.75 without a jump.
        if (inset >= MAIN_WIDTH - 1.5) {
            // band edge: 0.75 → 0.40 over the last 1.5 blocks
            return 0.40 + 0.35 * ((MAIN_WIDTH - inset) / 1.5);
        }
        return 0.75;
    }
}
