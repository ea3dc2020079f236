// Stand-in for Minecraft's MobEffect: a status effect kind (known by its id in BuiltInRegistries.MOB_EFFECT).
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;

public class MobEffect {
    protected MobEffect() {
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(this)); }
}
