// Stand-in for Apotheosis (not served by any registry): reads the rarity and affixes on a stack.
package dev.shadowsoffire.apotheosis.affix;

import dev.shadowsoffire.apotheosis.loot.LootRarity;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AffixHelper {
    public static final DataComponentType<LootRarity> RARITY = DataComponentType.<LootRarity>builder().build();
    public static final DataComponentType<List<ResourceLocation>> AFFIXES =
            DataComponentType.<List<ResourceLocation>>builder().build();

    private AffixHelper() {}

    /** @return the stack's rarity, or null when it has none */
    public static LootRarity getRarity(ItemStack stack) {
        return stack.get(RARITY);
    }

    public static List<ResourceLocation> getAffixes(ItemStack stack) {
        List<ResourceLocation> affixes = stack.get(AFFIXES);
        return affixes == null ? List.of() : affixes;
    }
}
