// Stand-in for Minecraft's ParticleTypes: the particle kinds the mods spawn, under their real ids.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /**
     * Only three of Minecraft's particle kinds exist here, with vanilla's limiter flags.
     */
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", true);
    public static final SimpleParticleType WHITE_ASH = register("white_ash", false);

    private ParticleTypes() {}

    private static SimpleParticleType register(String id, boolean overrideLimiter) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(id), new SimpleParticleType(overrideLimiter));
    }
}
