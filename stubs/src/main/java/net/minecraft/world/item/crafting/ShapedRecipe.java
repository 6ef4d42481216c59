// Stand-in for Minecraft (the host game): a crafting recipe given by a pattern of items.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final List<Item> pattern;
    private final ItemStack result;

    public ShapedRecipe(int width, List<Item> pattern, ItemStack result) {
        this.width = width;
        this.pattern = pattern;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Exact cell-by-cell match; Minecraft also accepts the mirrored pattern.
        if (input.width() != width || input.size() != pattern.size()) return false;
        for (int i = 0; i < pattern.size(); i++) {
            if (!input.getItem(i).is(pattern.get(i))) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Gives EMPTY on a mismatch; Minecraft copies the result without matching again.
        return matches(input, null) ? result.copy() : ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    static final class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe fromJson(JsonObject json) {
            JsonObject key = json.getAsJsonObject("key");
            List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
            // Each key accepts only an item id, not a tag.
            List<Item> pattern = rows.stream().flatMap(row -> row.chars().mapToObj(symbol -> symbol == ' ' ? Items.AIR
                    : item(key.getAsJsonObject(Character.toString(symbol)).get("item").getAsString()))).toList();
            JsonObject result = json.getAsJsonObject("result");
            int count = result.has("count") ? result.get("count").getAsInt() : 1;
            return new ShapedRecipe(rows.get(0).length(), pattern, new ItemStack(item(result.get("id").getAsString()), count));
        }

        private static Item item(String id) {
            return Objects.requireNonNull(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), "unknown item " + id);
        }
    }
}
