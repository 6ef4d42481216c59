/*
 * Registers the serializer for the gem ascension crafting recipe, which
 * GemAscensionRecipe.getSerializer returns.
 */
package dev.taldara.apothicascension.registry;

import dev.taldara.apothicascension.ApothicAscension;
import dev.taldara.apothicascension.recipe.GemAscensionRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, ApothicAscension.MODID);

    /**
     * The simple serializer carries only the crafting book category, so a recipe file of this type
     * names no ingredients; matches and assemble decide everything in code.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<GemAscensionRecipe>> GEM_ASCENSION =
            RECIPE_SERIALIZERS.register("gem_ascension", () -> new SimpleCraftingRecipeSerializer<>(GemAscensionRecipe::new));

    private ModRecipes() {}
}
