/*
 * Declares the two client-side settings and builds them into one ModConfigSpec in a static
 * initializer. The mod constructor registers this spec as welvidex-client.toml. The mixins then
 * read live values through the two static accessors.
 */
package com.welvidex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WelviDexConfig {
    /**
     * Assigned last, after both values are defined under the pushed section, so the built spec
     * contains them.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue VISUAL_SPEED_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SLOW_BEARING_CONTRAPTIONS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Both values live under the "client" section of welvidex-client.toml.
        builder.push("client");

        // Accepted range is 0.0 to 1.0 and the default is 0.25. The mixins scale angle changes or
        // speeds by this factor.
        VISUAL_SPEED_MULTIPLIER = builder
                .comment(
                        "Client-only visual multiplier for rendered Create rotation.",
                        "Does NOT change Create kinetic speed, stress, RPM, networks, or gameplay.",
                        "0.0 = visually frozen",
                        "0.25 = visual rotation speed divided by 4",
                        "1.0 = vanilla Create visuals")
                .translation("welvidex.config.visualSpeedMultiplier")
                .defineInRange("visualSpeedMultiplier", 0.25D, 0.0D, 1.0D);

        SLOW_BEARING_CONTRAPTIONS = builder
                .comment(
                        "If true, assembled contraption entities attached to Mechanical Bearings",
                        "are also slowed visually using visualSpeedMultiplier.",
                        "This is client-only and does not change server-side contraption logic.")
                .translation("welvidex.config.slowBearingContraptions")
                .define("slowBearingContraptions", true);

        // Closes the "client" section opened by push; push and pop must balance before build.
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Narrows the stored double to a float for render math, so 0.25D becomes 0.25F.
     */
    public static float visualMultiplier() {
        return VISUAL_SPEED_MULTIPLIER.get().floatValue();
    }

    public static boolean slowBearingContraptions() {
        return SLOW_BEARING_CONTRAPTIONS.get();
    }

    private WelviDexConfig() {
    }
}
