// Stand-in for Minecraft's MobEffects: the vanilla effects the mods give, under their real ids.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these five, each a bare MobEffect with no category or colour.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness");
    public static final Holder<MobEffect> CONFUSION = register("nausea");
    public static final Holder<MobEffect> HUNGER = register("hunger");
    public static final Holder<MobEffect> WITHER = register("wither");
    public static final Holder<MobEffect> DARKNESS = register("darkness");

    private MobEffects() {}

    private static Holder<MobEffect> register(String id) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), new MobEffect());
    }
}
