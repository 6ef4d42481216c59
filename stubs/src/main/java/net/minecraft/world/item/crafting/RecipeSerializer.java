// Stand-in for Minecraft (the host game): decodes a recipe of one type from its data file.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = BuiltInRegistries.RECIPE_SERIALIZER.register(
            ResourceLocation.withDefaultNamespace("crafting_shaped"), new ShapedRecipe.Serializer());

    T fromJson(JsonObject json);
}
