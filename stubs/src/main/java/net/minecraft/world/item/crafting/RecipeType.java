// Stand-in for Minecraft's RecipeType: a recipe kind, registered in BuiltInRegistries.RECIPE_TYPE.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /** Registers a recipe type under minecraft:id (or ns:id). */
    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        return BuiltInRegistries.RECIPE_TYPE.register(ResourceLocation.parse(id), new RecipeType<T>() {
            @Override
            public String toString() { return id; }
        });
    }
}
