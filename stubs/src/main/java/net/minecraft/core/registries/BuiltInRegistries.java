// Stand-in for Minecraft's BuiltInRegistries: blocks, items, block entity types, menus, recipe types, sounds, effects, particles.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /** Every built-in registry by its location (minecraft:block, minecraft:item, ...). */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = add(Registries.ITEM, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(Registries.RECIPE_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, null);

    private static boolean bootstrapped;

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, String defaultPath) {
        Registry<T> registry = new Registry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        return REGISTRY.register(key.location(), registry);
    }

    /**
     * Stand-in: makes the vanilla blocks and items exist (initialises Blocks, then Items) once.
     * Run by every registry lookup rather than by this class's static init: were it run there,
     * a Blocks-first start would make Items read Blocks' constants before they are set.
     */
    public static void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        init("net.minecraft.world.level.block.Blocks");
        init("net.minecraft.world.item.Items");
    }

    private static void init(String className) {
        try {
            Class.forName(className, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
