/*
 * Declares the client-side fog tuning values and bundles them into one NeoForge config spec under
 * a single "fog" section. The static block defines each entry on a shared builder with a key, a
 * default and an allowed minimum and maximum. It closes the section and builds SPEC only after all
 * eighteen entries exist. The public handles are read elsewhere through get(); for example,
 * FapFogParticles reads MIN_Y. register hands SPEC to the mod container as a CLIENT-type config
 * stored in its own file.
 */
package com.dalrobex.fapindustry.client.fog;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Locally stored fog parameters ({@code fapfog-client.toml}): every player
 * keeps their own values on the client.
 */
public final class BorderFogConfig {

    /**
     * Each handle is assigned exactly once, in the static block below, and stays bound to SPEC;
     * callers read the value currently held by the config through get().
     */
    public static final ModConfigSpec.DoubleValue INNER;
    public static final ModConfigSpec.DoubleValue HAZE;
    public static final ModConfigSpec.DoubleValue VISIBILITY;
    public static final ModConfigSpec.DoubleValue MAX_OPACITY;
    public static final ModConfigSpec.DoubleValue SMOKE_R;
    public static final ModConfigSpec.DoubleValue SMOKE_G;
    public static final ModConfigSpec.DoubleValue SMOKE_B;
    public static final ModConfigSpec.BooleanValue ADAPTIVE_SKY;
    public static final ModConfigSpec.DoubleValue MIN_Y;
    public static final ModConfigSpec.DoubleValue HEIGHT_UP;
    public static final ModConfigSpec.DoubleValue HEIGHT_FADE;
    public static final ModConfigSpec.DoubleValue NEAR_CLEAR;
    public static final ModConfigSpec.DoubleValue NEAR_FADE;
    public static final ModConfigSpec.DoubleValue NOISE_AMOUNT;
    public static final ModConfigSpec.DoubleValue NOISE_SCALE;
    public static final ModConfigSpec.DoubleValue LOADED_FADE;
    public static final ModConfigSpec.DoubleValue CORE_WIDTH;
    public static final ModConfigSpec.DoubleValue CORE_GAIN;

    /**
     * Assigned last in the static block, after every define call, so the built spec contains all
     * eighteen entries.
     */
    public static final ModConfigSpec SPEC;

    static {
        // One builder collects every entry in call order; the same instance is pushed, filled,
        // popped and finally built.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Opens the "fog" section, so each key defined until the matching pop is nested under it.
        // The push and pop must stay balanced before build is called.
        b.push("fog");
        INNER = b
            .comment("Opaque width inside the border, blocks (v2.2.2: 4 - thin core, the wall look is gone)")
            .defineInRange("innerWidth", 4.0, 1.0, 32.0);
        HAZE = b
            .comment("Smooth transition width into the fog, blocks (v2.2.2: 44 - long mist approach: light haze at 30 blocks, not a wall; 2.0.10: 20, was 2)")
            .defineInRange("hazeWidth", 44.0, 0.5, 64.0);
        VISIBILITY = b
            .comment("Distance to 95% density, blocks (v2.2.2: 22 - mist ~8x thinner so wisps stay visible; 2.0.12: 2.0 wall-like; 2.0.10-2.0.11: 4.0; untouched old defaults auto-migrate in-memory)")
            .defineInRange("visibility", 22.0, 0.2, 32.0);
        MAX_OPACITY = b
            .comment("Maximum wall opacity, 0.5..1.0 (v2.2.2: 0.99; 2.0.12: 0.995)")
            .defineInRange("maxOpacity", 0.99, 0.5, 1.0);
        SMOKE_R = b.comment("Smoke color, red (0..1) (v2.0.10: lighter, 0.80)").defineInRange("smokeColorR", 0.80, 0.0, 1.0);
        SMOKE_G = b.comment("Smoke color, green (0..1)").defineInRange("smokeColorG", 0.80, 0.0, 1.0);
        SMOKE_B = b.comment("Smoke color, blue (0..1)").defineInRange("smokeColorB", 0.79, 0.0, 1.0);
        // A plain define with no range check, because the value is a boolean; it defaults to
        // false.
        ADAPTIVE_SKY = b.comment("Tint the fog with the sky/time/rain instead of the fixed smoke color").define("adaptiveSkyColor", false);
        // The range extends well below zero so the floor can reach deep terrain. FapFogParticles
        // keeps smoke at least 2 blocks above this value.
        MIN_Y = b.comment("Bottom of the fog wall, world Y (unchanged downward reach)")
            .defineInRange("minY", -64.0, -512.0, 1024.0);
        HEIGHT_UP = b.comment("v2.2.2: fog height UP from the camera, blocks (server command /fapindustry fog height N overrides this for every player; local default 40)")
            .defineInRange("heightUp", 40.0, 16.0, 512.0);
        HEIGHT_FADE = b.comment("Soft top edge of the fog wall, blocks (v2.2.2: 26 - cloud-like canopy)")
            .defineInRange("heightFade", 26.0, 4.0, 256.0);
        NEAR_CLEAR = b.comment("Fully clear bubble around the camera, blocks (see the ground under you)")
            .defineInRange("nearClear", 1.2, 0.0, 16.0);
        NEAR_FADE = b.comment("Distance over which the fog ramps back after nearClear, blocks")
            .defineInRange("nearFade", 2.0, 0.5, 16.0);
        NOISE_AMOUNT = b.comment("Wisps/puffs strength: 0 = smooth wall, 1 = maximum (v2.2.2: 0.72)")
            .defineInRange("noiseAmount", 0.72, 0.0, 1.0);
        NOISE_SCALE = b.comment("Wisp feature size, blocks (v2.2.2: 14)")
            .defineInRange("noiseScale", 14.0, 4.0, 64.0);
        LOADED_FADE = b.comment("Soft dissolve at the loaded-chunk boundary, blocks")
            .defineInRange("loadedFade", 24.0, 0.0, 64.0);
        CORE_WIDTH = b
            .comment("v2.2.3: dense core width at the wall, blocks ('those 10 blocks' - inside the fog you see ~10 blocks; 0 = off)")
            .defineInRange("coreWidth", 10.0, 0.0, 32.0);
        CORE_GAIN = b
            .comment("v2.2.3: dense core strength multiplier (density boost of the core + everything behind the wall)")
            .defineInRange("coreGain", 2.2, 0.0, 8.0);
        // Closes the "fog" section opened above; entries defined after this line would land at the
        // root instead.
        b.pop();
        SPEC = b.build();
    }

    private BorderFogConfig() {}

    /**
     * Binds SPEC to the fixed file name as a CLIENT-type config. Until this registration runs, the
     * handles have no file backing them.
     */
    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, SPEC, "fapfog-client.toml");
    }
}
