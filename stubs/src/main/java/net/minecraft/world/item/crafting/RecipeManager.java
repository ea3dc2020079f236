// Stand-in for Minecraft's RecipeManager: the server's recipe list, by recipe id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public RecipeManager() {
    }

    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableCollection(byName.values()); }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        for (RecipeHolder<?> holder : recipes) addRecipe(holder);
    }

    /** Stand-in: adds (or replaces, by id) one recipe, as loading a data pack would. */
    public void addRecipe(RecipeHolder<?> holder) { byName.put(holder.id(), holder); }
}
