// Stand-in for Apotheosis (not served by any registry): turns a base item into loot of a rarity.
package dev.shadowsoffire.apotheosis.loot;

import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.tiers.GenContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class LootController {
    private LootController() {}

    /** Copies the base, sets the rarity and draws min(rarity affixes, pool) distinct affixes. */
    public static ItemStack createLootItem(ItemStack stack, LootRarity rarity, GenContext ctx) {
        LootCategory category = LootCategory.forItem(stack);
        if (category == null) throw new IllegalArgumentException(stack.getHoverName().getString() + " takes no affixes");
        List<ResourceLocation> pool = new ArrayList<>(category.getAffixPool());
        List<ResourceLocation> affixes = new ArrayList<>();
        while (affixes.size() < rarity.affixes() && !pool.isEmpty()) {
            affixes.add(pool.remove(ctx.rand().nextInt(pool.size())));
        }
        ItemStack loot = stack.copy();
        loot.set(AffixHelper.RARITY, rarity);
        loot.set(AffixHelper.AFFIXES, List.copyOf(affixes));
        String rarityName = rarity.id().getPath();
        // Names the loot rarity plus base name; Apotheosis builds the name from the rolled affixes
        // instead.
        loot.set(DataComponents.CUSTOM_NAME, Component.literal(rarityName.substring(0, 1).toUpperCase(Locale.ROOT)
                + rarityName.substring(1) + " " + stack.getHoverName().getString()));
        return loot;
    }
}
