package dev.taldara.apothicascension.recipe;

import dev.shadowsoffire.apotheosis.socket.gem.GemItem;
import dev.shadowsoffire.apotheosis.socket.gem.Purity;
import dev.taldara.apothicascension.GemTier;
import dev.taldara.apothicascension.GemTierData;
import dev.taldara.apothicascension.registry.ModItems;
import dev.taldara.apothicascension.registry.ModRecipes;
import dev.taldara.apothicascension.registry.ModTags;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Raises a perfect gem one grade: the gem, one gem ascension matrix and one upgrade material of the
 * next grade, in any slots.
 */
public class GemAscensionRecipe extends CustomRecipe {
    public GemAscensionRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return findGem(input) != null;
    }

    /** A copy of the gem, count 1, one grade higher; the inputs are left as they are. */
    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack gem = findGem(input);
        if (gem == null) return ItemStack.EMPTY;
        ItemStack result = gem.copy();
        result.setCount(1);
        GemTierData.set(result, GemTierData.tier(gem).next().id());
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.GEM_ASCENSION.get();
    }

    /** @return the gem when the grid holds exactly an ascendable gem, a matrix and its material; else null */
    private static ItemStack findGem(CraftingInput input) {
        ItemStack gem = null;
        ItemStack matrix = null;
        ItemStack material = null;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) continue;
            if (gem == null && stack.getItem() instanceof GemItem) gem = stack;
            else if (matrix == null && stack.is(ModItems.GEM_ASCENSION_MATRIX.get())) matrix = stack;
            else if (material == null) material = stack;
            else return null;
        }
        if (gem == null || matrix == null || material == null || GemItem.getPurity(gem) != Purity.PERFECT) return null;
        GemTier grade = GemTierData.tier(gem);
        boolean ascendable = grade.next() != grade && material.is(ModTags.gemUpgradeMaterial(grade.next()));
        return ascendable ? gem : null;
    }
}
